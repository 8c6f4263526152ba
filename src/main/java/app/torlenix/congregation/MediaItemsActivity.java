/*
 * Lists the stored items of one media feed, named by the "feedname" extra. Rows come from a
 * content provider query filtered on the feedname column and are wrapped in a video or audio
 * cursor adapter. onDestroy releases the media player and detaches the cursor.
 */
package app.torlenix.congregation;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.CursorAdapter;
import android.widget.ListView;

import app.torlenix.congregation.adapters.AudioFeedItemAdapter;
import app.torlenix.congregation.adapters.VideoFeedItemAdapter;
import app.torlenix.congregation.controllers.MediaItemController;
import app.torlenix.congregation.providers.CongregationProviderManager;

public class MediaItemsActivity extends ActionBarActivity {
	protected static final String TAG = MediaItemsActivity.class.getSimpleName();
	private MediaItemController mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bar_background));
		
		setContentView(R.layout.main);
		
		mController = MediaItemController.getInstance(this);
		String feedName = getIntent().getStringExtra("feedname");
		
	    // The selection "feedname=?" binds the extra as its argument, so only rows of that feed
	    // are returned; the null projection asks for all columns.
	    ContentResolver cr = getContentResolver();
	    
	    // Query the items belonging to this feed
	    Cursor c = cr.query(CongregationProviderManager.get().getFeedContentUri(), null, "feedname=?", new String[] {feedName}, null);
	    
	    // Only the exact name "Videos" gets the video adapter; every other feed name is shown with
	    // the audio adapter.
	    if (feedName.equals("Videos")) {
			VideoFeedItemAdapter listAdapter = new VideoFeedItemAdapter(this, c);
	        ListView feedList = (ListView)findViewById(R.id.feedList);
	        feedList.setAdapter(listAdapter);
	    } else {
			AudioFeedItemAdapter listAdapter = new AudioFeedItemAdapter(this, c);
	        ListView feedList = (ListView)findViewById(R.id.feedList);
	        feedList.setAdapter(listAdapter);
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the player held by the MediaItemController obtained in onCreate, before the
		// list's cursor is dropped.
		mController.releasePlayer();
		// the list's adapter closes its cursor
		((CursorAdapter) ((ListView) findViewById(R.id.feedList)).getAdapter()).changeCursor(null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home navigates up to the parent activity; other items are left to the superclass.
		boolean rc = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			rc = true;
			break;
		default:
			rc = super.onOptionsItemSelected(item);
			break;
		}

		return rc;
	}

}
