/*
 * Lists the items of one named feed from the local content provider and refreshes them from the
 * network. onCreateView reads the "feed" and "url" arguments, fills the list from the stored rows
 * and wires the send button. onActivityCreated then starts a download with this fragment as the
 * DownloadInterface callback, and a successful onDoneDownloading re-queries the table so new rows
 * appear. The send button opens iPrayed4URequestFragment with the IPRAYED4U_PUT address from
 * CongregationManager.
 */
package app.torlenix.congregation.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.adapters.iPrayed4UAdapter;
import app.torlenix.congregation.controllers.CongregationInterface;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.providers.iPrayed4UFeed;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.DownloadInterface;

public class iPrayed4UFragment extends Fragment implements DownloadInterface {
    private ListView mListView = null;
    private Button mSendRequest = null;
    private NetLibController mNetController = null;
    private String mFeedName = null;
    private String mFeedUrl = null;

    @Override
    @SuppressLint("CutPasteId")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both values must be set before updateAdapter below, which filters rows by mFeedName.
        mFeedName = getArguments().getString("feed");
        mFeedUrl = getArguments().getString("url");
        Activity activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_iprayed4u, container, false);
        mListView = (ListView) view.findViewById(R.id.feedList);
        mSendRequest = (Button) view.findViewById(R.id.sendRequest);
        mSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<String, NetLibController.FeedFormat> info = CongregationManager.get().getFeedUrl(
                        CongregationInterface.CongregationFeeds.IPRAYED4U_PUT);
                Bundle args = new Bundle();
                args.putString("url", info.first);
                iPrayed4URequestFragment requestFragment = new iPrayed4URequestFragment();
                requestFragment.setArguments(args);
                // The request dialog is a framework DialogFragment, so it is shown with the
                // activity's framework fragment manager rather than this support fragment's
                // manager.
                requestFragment.show(getActivity().getFragmentManager(), "iPrayed4URequestFragment");
            }
        });

        // make first list call from db table
        updateAdapter();

        // create a dumb view for the Context menu.  We need something to show the context menu from
        View viewMenu = new View(activity);
        registerForContextMenu(viewMenu);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // connect feed to Url
        mNetController = NetLibController.getInstance(getActivity());
        // Without a network nothing is fetched and no message is shown; the list keeps whatever
        // rows the table already holds.
        if (mNetController.isNetworkAvailable()) {
            Toast.makeText(getActivity(), R.string.loadingContent, Toast.LENGTH_SHORT)
                .show();
            // The iPrayed4UFeed instance is passed to the controller for this download; completion
            // comes back through onDoneDownloading.
            mNetController.getFeedItems(mFeedName, mFeedUrl,
                    CongregationManager.get().getUserAgent(), this, new iPrayed4UFeed());
        }
    }

    private void updateAdapter() {
        ContentResolver cr = getActivity().getContentResolver();
        // Rows are restricted to this fragment's feed through the bound selection argument, so the
        // feed name is never spliced into the SQL text.
        Cursor itemCursor = cr.query(ProviderManager.get().getItemsUri(),
            null, "feedname=?",
            new String[] { mFeedName }, null);
        // the adapter being replaced closes its cursor
        if (mListView.getAdapter() != null)
            ((CursorAdapter) mListView.getAdapter()).changeCursor(null);
        mListView.setAdapter(new iPrayed4UAdapter(getActivity(), itemCursor, true));
    }

    // implement DownloadInterface
    @Override
    public void onDownloadProgressUpdate(double progress) { }
    /**
     * Progress and per-feed totals are ignored; only onDoneDownloading refreshes the list.
     */
    @Override public void onDoneDownloadingFeed(String title, Boolean success, int numNewRecords) { }

    // implement DownloadInterface
    @Override
    public void onDoneDownloading(String feedTitle, Boolean successful) {
        // the fragment may already be detached when the download finishes
        if (successful && getActivity() != null) {
            updateAdapter();
        }
    }
}
