/*
 * Shows one feed's stored items from the items content provider, then asks NetLibController to
 * download that feed. When the download reports success, the list is queried again so that new
 * rows appear. refresh() runs once with whatever is already cached, before the network request
 * starts, and again from onDoneDownloading. It needs mFeedName and mList to be set first.
 */
package app.torlenix.congregation;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import app.torlenix.congregation.adapters.BaseItemAdapter;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.DownloadInterface;

/**
 * Lists one feed's items (extras feedName, url, feedFormat), newest first; a row opens its text.
 */
public class BaseItemActivity extends ActionBarActivity implements DownloadInterface {
	protected static final String TAG = BaseItemActivity.class.getSimpleName();
	/**
	 * Selection argument for every items query. It is read from the intent before the first
	 * refresh.
	 */
	private String mFeedName;
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bar_background));

		setContentView(R.layout.main);
		mList = (ListView) findViewById(R.id.feedList);

		mFeedName = getIntent().getStringExtra("feedName");
		// Shows the cached rows at once instead of waiting for the download. It must come after
		// mList and mFeedName are assigned.
		refresh();

		NetLibController.getInstance(this).getFeedItems(mFeedName, getIntent().getStringExtra("url"),
				(NetLibController.FeedFormat) getIntent().getSerializableExtra("feedFormat"),
				CongregationManager.get().getUserAgent(), this);
	}

	private void refresh() {
		// Filters on the feedname column with a bound argument. The null sort order lets the
		// provider apply its default order. Each call wraps a fresh cursor in a new adapter.
		Cursor items = getContentResolver().query(ProviderManager.get().getItemsUri(), null,
				"feedname=?", new String[] { mFeedName }, null);
		mList.setAdapter(new BaseItemAdapter(this, items, true));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDownloadProgressUpdate(double percent) { }

	@Override
	public void onDoneDownloadingFeed(String feed, Boolean result, int itemSaved) { }

	@Override
	public void onDoneDownloading(String feed, Boolean result) {
		// When the download fails, the list keeps showing the rows from the last refresh.
		if (result) {
			refresh();
		}
	}
}
