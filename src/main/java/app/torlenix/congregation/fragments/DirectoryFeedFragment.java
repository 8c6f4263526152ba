/*
 * Directory list kept behind a password lock. onCreateView reads the feed name and URL, wires the
 * lock button and fills the list from items the provider already holds for that feed.
 * onActivityCreated restores the lock flag, applies it to the button and list, and starts a
 * download, adding basic credentials when they are configured. When that download reports an
 * update, the adapter is rebuilt. Unlocking checks the typed text against the password half of the
 * directory credentials; relocking needs no password, and the flag survives recreation through the
 * saved state.
 */
package app.torlenix.congregation.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.adapters.DirectoryAdapter;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.providers.DirectoryFeed;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.DownloadInterface;

public class DirectoryFeedFragment extends Fragment implements DownloadInterface {

	// debug
	protected static final String TAG = DirectoryFeedFragment.class.getSimpleName();
	private static final String KEY_DIR_LOCKED = "dir_locked";
	private static final int DIALOG_UNLOCK = 100;

	private String mFeedName;
	private String mFeedUrl;
	private NetLibController mNetController = null;
	private ListView mFeedList;
	private Button mLockBtn;
	/**
	 * Starts true, so a new screen hides the list until the right password is entered.
	 */
	private boolean mIsLocked = true;

	private DirectoryAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	    View view = inflater.inflate(R.layout.fragment_directory_feed, container, false);
		mFeedName = getArguments().getString("feed");
		mFeedUrl = getArguments().getString("url");
		Activity activity = getActivity();
				
		mLockBtn = (Button) view.findViewById(R.id.lockDirectory);
		mLockBtn.setOnClickListener
		(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When locked, the tap asks for the password; when unlocked, it relocks at once
				// with no prompt.
				if (mIsLocked)
					getDialog(getActivity(), DIALOG_UNLOCK, new Bundle()).show();
				else
				{
					mIsLocked = !mIsLocked;
					updateFromLockState();
				}
			}
		});

		mFeedList = (ListView) view.findViewById(R.id.feedList);

		// Runs before any download starts, so items already stored for this feed are in the list
		// straight away, though hidden while the screen is locked.
		doRefresh();

        // we need *some* view to manage the context menu. Just make an empty one
        View viewMenu = new View(activity);
        registerForContextMenu(viewMenu);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null)
		{
			// The current value is the default, so a bundle without the key leaves the directory
			// locked.
			mIsLocked = savedInstanceState.getBoolean(KEY_DIR_LOCKED, mIsLocked);
		}

		// Must come after the restore above, so the button text and list visibility match the
		// restored flag.
		updateFromLockState();

		mNetController = NetLibController.getInstance(getActivity());
		
		if (mNetController.isNetworkAvailable())
		{
			Toast.makeText(getActivity(), R.string.loadingContent, Toast.LENGTH_SHORT).show();

			// get any auth info we need
			Pair<String, String> basicCreds = CongregationManager.get().getBasicCredentials(R.string.directory);
			// A null pair means no directory credentials are configured, and the shorter call
			// downloads without them. Otherwise the user name and password go into the longer
			// call.
			if (basicCreds == null)
                mNetController.getFeedItems(mFeedName, mFeedUrl, null, this, new DirectoryFeed());
            else
                mNetController.getFeedItems(mFeedName, mFeedUrl, null, null, basicCreds.first, basicCreds.second, this, new DirectoryFeed());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Read back in onActivityCreated, so the directory stays locked or unlocked across
		// recreation.
		outState.putBoolean(KEY_DIR_LOCKED, mIsLocked);
	}

	@Override
	public void onDownloadProgressUpdate(double fractionProgress)
	{
		// required by the interface; progress isn't shown for directories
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
		// The provider rows changed, so build a fresh cursor and adapter, unless the fragment is
		// already gone from its screen.
		if (wasUpdated && getActivity() != null)
		{
			// since a provider is the thing that's updated, updating our list
			// only requires that we make a new adaptor
			// and refresh
			doRefresh();
		}
	}

	// ---------------------------------------------------------------------------------------------
	
	private void doRefresh()
    {
    	// Needs an attached activity. One caller is onCreateView, and the other is
    	// onDoneDownloading, which first checks getActivity.
    	ContentResolver cr = getActivity().getContentResolver();
		Uri uriFeed = ProviderManager.get().getItemsUri();
		String whereClause = "feedname=?";
		String[] whereArgs = new String[]{mFeedName};
        // Selects every stored item whose feedname equals this fragment's feed name, with the name
        // bound as an argument rather than written into the SQL text.
        Cursor items = cr.query(uriFeed, null, whereClause, whereArgs, null);
        
        // the adapter being replaced closes its cursor
        if (mAdapter != null)
            mAdapter.changeCursor(null);
        mAdapter = new DirectoryAdapter(getActivity(), items, false);
        mFeedList.setAdapter(mAdapter);
    }

	private void updateFromLockState()
	{
		if (mIsLocked)
		{
			mLockBtn.setText(R.string.unlock);
			mFeedList.setVisibility(View.GONE);
		}
		else
		{
			mLockBtn.setText(R.string.lock);
			mFeedList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * For DIALOG_UNLOCK the builder's show() already displays the dialog before it is returned.
	 * Any other id matches no case and returns null.
	 */
	public Dialog getDialog(Context ctx, int id, Bundle args)
	{
		AlertDialog dialog = null;
		switch (id)
		{
			case DIALOG_UNLOCK:
				// password prompt for unlocking the directory
				final EditText input = new EditText(getActivity());
				// The password variation on a text input hides the typed characters.
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.unlockPassword)
						.setView(input)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Pair<String, String> creds = CongregationManager.get().getBasicCredentials(R.string.directory);
								String pass = input.getText().toString();
								// The credentials are read at tap time, and with none configured
								// every password is refused. The comparison is exact and
								// case-sensitive: with a stored password "abc", typing "abc"
								// unlocks, but "ABC" shows the error toast.
								if (creds != null && pass.equals(creds.second))
								{
									mIsLocked = !mIsLocked;
									updateFromLockState();
								}
								else
									Toast.makeText(getActivity(), R.string.badUnlockPassword, Toast.LENGTH_SHORT).show();

								// The dialog closes in both outcomes, so after a wrong password
								// the user taps the lock button again to retry.
								dialog.dismiss();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
						}).show();

				break;
		}

		return dialog;
	}

}
