/*
 * Shows one stored feed, either as a list for FEED_URL or as a two-column grid for AUDIO_FEED and
 * VIDEO_FEED, choosing the layout and adapter from the "tabType" argument. The view is first
 * filled from items the provider already holds for the "feed" name. onActivityCreated then
 * downloads from "url" when the network is up, and onDoneDownloading rebuilds the adapter over a
 * fresh query.
 */
package app.torlenix.congregation.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.adapters.AudioFeedItemAdapter;
import app.torlenix.congregation.adapters.BaseItemAdapter;
import app.torlenix.congregation.adapters.VideoFeedItemAdapter;
import app.torlenix.congregation.controllers.CongregationInterface;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.providers.MediaFeed;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.Feed;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.DownloadInterface;

public class FeedFragment extends Fragment implements DownloadInterface {

	public static final String TAG = FeedFragment.class.getSimpleName();

	private CongregationInterface.TabType mTabType;
	private String mFeedName;
	private String mFeedUrl;
	private NetLibController mNetController;
	/**
	 * For the three tab types handled in onCreateView, exactly one of these two is set.
	 * updateAdapter uses whichever one is non-null to find the adapter it replaces.
	 */
	private ListView mListView = null;
	private GridView mGridView = null;

	@Override
	@SuppressLint("CutPasteId")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mFeedName = getArguments().getString("feed");
		mFeedUrl = getArguments().getString("url");
		// The argument must be present, because a switch on a null enum throws
		// NullPointerException.
		mTabType = (CongregationInterface.TabType) getArguments().getSerializable("tabType");
		
		Activity activity = getActivity();

		View view = null;
		// Both layouts give their list the feedList id but it is cast to different types; the
		// CutPasteId suppression above is there for that.
		switch (mTabType)
		{
			case FEED_URL:
				view = inflater.inflate(R.layout.fragment_feed, container, false);
				mListView = (ListView) view.findViewById(R.id.feedList);
				break;

			case AUDIO_FEED:
			case VIDEO_FEED:
				view = inflater.inflate(R.layout.fragment_media, container, false);
				mGridView = (GridView) view.findViewById(R.id.feedList);
				mGridView.setNumColumns(2);
				break;
		}

		// Filled here, before any download, so stored items appear at once.
		updateAdapter(mTabType);

        // we need *some* view to manage the context menu. Just make an empty one
        View viewMenu = new View(activity);
        registerForContextMenu(viewMenu);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mNetController = NetLibController.getInstance(getActivity());
		
		// When offline nothing is downloaded, and the view keeps whatever the provider already
		// held.
		if (mNetController.isNetworkAvailable())
		{
			// This toast is the only sign that loading has started, because the progress callback
			// below does nothing.
			Toast.makeText(getActivity(), R.string.loadingContent, Toast.LENGTH_SHORT).show();

			String userAgent = CongregationManager.get().getUserAgent();
            // Downloaded items are stored in the provider under mFeedName; onDoneDownloading then
            // queries again.
            // A FEED_URL section's items are told apart by link, audio and video by enclosure.
            mNetController.getFeedItems(mFeedName, mFeedUrl, userAgent, this,
                    mTabType == CongregationInterface.TabType.FEED_URL ? new Feed() : new MediaFeed());
		}
	}

	//----------------------------------------------------------------------------------------------
	// DownloadInterface implementation
	//----------------------------------------------------------------------------------------------

	@Override
	public void onDownloadProgressUpdate(double fractionProgress)
	{

	}

	@Override
	public void onDoneDownloadingFeed(String feedName, Boolean wasUpdated, int itemsSaved)
	{
		// note: this is here to meet interface requirements but *only* implement
		// onDoneDownloading
	}

	@Override
	public void onDoneDownloading(String feedName, Boolean wasUpdated)
	{
		// the fragment may already be gone from its screen when the download finishes
		if (wasUpdated && getActivity() != null)
		{
			// since a provider is the thing that's updated, updating our list
			// only requires that we make a new adaptor
			updateAdapter(mTabType);
		}

	}

	// ---------------------------------------------------------------------------------------------

	private void updateAdapter(CongregationInterface.TabType tabType)
	{
		// Needs an attached activity. onCreateView always has one, and onDoneDownloading checks
		// getActivity before calling.
		ContentResolver cr = getActivity().getContentResolver();
		Uri uriFeed = ProviderManager.get().getItemsUri();
		String whereClause = "feedname=?";
		String[] whereArgs = new String[]{mFeedName};
		Cursor items = cr.query(uriFeed, null, whereClause, whereArgs, null);

		// the adapter being replaced closes its cursor
		AbsListView list = (mListView != null) ? mListView : mGridView;
		// On the first call no adapter is set yet. Later calls detach the previous cursor first,
		// so each refresh leaves only the newest query's cursor in use.
		if (list.getAdapter() != null)
			((CursorAdapter) list.getAdapter()).changeCursor(null);

		switch (tabType)
		{
			case FEED_URL:
				BaseItemAdapter mainAdapter = new BaseItemAdapter(getActivity(), items, true);
				mListView.setAdapter(mainAdapter);
				break;

			case AUDIO_FEED:
				AudioFeedItemAdapter audioAdapter = new AudioFeedItemAdapter(getActivity(), items);
				mGridView.setAdapter(audioAdapter);
				break;

			case VIDEO_FEED:
				VideoFeedItemAdapter videoAdapter = new VideoFeedItemAdapter(getActivity(), items);
				mGridView.setAdapter(videoAdapter);
				break;
		}

	}
}
