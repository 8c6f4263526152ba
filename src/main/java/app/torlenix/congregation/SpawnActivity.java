/*
 * Hosts a single fragment chosen from a FragmentInfo passed as the "info" extra. onCreate sets the
 * layout and hands the info to initLayout, which switches on its tab type. It fills an argument
 * Bundle from info.bundle or CongregationManager and replaces the contents of main_content with
 * the matching feed, directory, web, weather, pager or email-list fragment. Audio, video and
 * directory tabs also register a column mapping with Feed under the feed name they pass on.
 * BUTTONS, unlisted types and a disabled weather feature leave the container empty.
 */
package app.torlenix.congregation;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import app.torlenix.congregation.adapters.AudioFeedItemAdapter;
import app.torlenix.congregation.adapters.DirectoryAdapter;
import app.torlenix.congregation.adapters.VideoFeedItemAdapter;
import app.torlenix.congregation.controllers.CongregationInterface;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.FragmentInfo;
import app.torlenix.congregation.fragments.DirectoryFeedFragment;
import app.torlenix.congregation.fragments.EmailListFragment;
import app.torlenix.congregation.fragments.FeedFragment;
import app.torlenix.congregation.fragments.PagerFragment;
import app.torlenix.congregation.fragments.WebFragment;
import app.torlenix.netlib.models.Feed;
import app.torlenix.utils.WorldWeatherFragment;

import com.google.android.gms.maps.model.LatLng;

public class SpawnActivity extends ActionBarActivity {
	protected static final String TAG = SpawnActivity.class.getSimpleName();
	
	/**
	 * Container the chosen fragment is placed in; initLayout targets it by the same id,
	 * R.id.main_content.
	 */
	protected FrameLayout mMainContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bar_background));
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_spawn);

        mMainContent = (FrameLayout)findViewById(R.id.main_content);

        FragmentInfo info = getIntent().getParcelableExtra("info");

		// initLayout replaces the content, so a fragment the system restored is not stacked under
		// the new one.
		initLayout(info);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home navigates up to the parent activity; other items are left to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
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

	private void initLayout(FragmentInfo info) {
		FragmentManager mgr = getSupportFragmentManager();
		
		Bundle b = new Bundle();
		
		// Read once for all cases; tab types that carry no url get null here, and only the cases
		// that need it pass it on.
		String url = info.bundle.getString("url");
		
		switch (info.tabType) {
			case FEED_URL:
			case AUDIO_FEED:
			case VIDEO_FEED:
				// The name comes from the tab type, e.g. AUDIO_FEED gives "SPAWN_AUDIO_FEED", so
				// spawned feeds of one type share a name. FEED_URL registers no user mapping.
				String feedName = "SPAWN_" + info.tabType.toString();
				
				if (info.tabType == CongregationInterface.TabType.AUDIO_FEED)
					Feed.setUserMapping(feedName, AudioFeedItemAdapter.getUserMapping());
				else if (info.tabType == CongregationInterface.TabType.VIDEO_FEED)
					Feed.setUserMapping(feedName, VideoFeedItemAdapter.getUserMapping());
				 
				// Tab type, feed name, feed format and url reach FeedFragment only through these
				// arguments.
				b.putSerializable("tabType", info.tabType);
				b.putString("feed", feedName);
				b.putSerializable("feedFormat", info.bundle.getSerializable("feedFormat"));
				b.putString("url", url);
				
				FeedFragment feed = new FeedFragment();
				feed.setArguments(b);
				mgr.beginTransaction().replace(R.id.main_content, feed).commit();
				
				break;
			case DIRECTORY_FEED:
				// Directory feeds are keyed by their url, e.g. a url U gives "dir_" followed by U,
				// so each directory url gets its own feed name and mapping.
				feedName = "dir_" + url;					
				Feed.setUserMapping(feedName, DirectoryAdapter.getUserMapping());

				b.putString("feed", feedName);
				b.putString("url", url);

				DirectoryFeedFragment dirFeed = new DirectoryFeedFragment();
				dirFeed.setArguments(b);
				mgr.beginTransaction().replace(R.id.main_content, dirFeed).commit();

				break;
			case PDF:
				b.putString("url", url);
				b.putBoolean("isPDF", true);
				
				WebFragment web = new WebFragment();
				web.setArguments(b);
				mgr.beginTransaction().replace(R.id.main_content, web).commit();

				break;
			case WEATHER:
				// Without the WEATHER feature no fragment is added. Otherwise the congregation
				// location supplies lat and lng, and the weather data pair supplies the query
				// (first) and the key (second).
				if (CongregationManager.get().hasFeature(CongregationInterface.CongregationFeatures.WEATHER)) {
					Pair<String, LatLng> location = CongregationManager.get().getCongregationLocation();					
					b.putDouble("lat", location.second.latitude);
					b.putDouble("lng", location.second.longitude);
					Pair<String, String> wwData = CongregationManager.get().getWorldWeatherData();
					b.putString("query", wwData.first);
					b.putString("key", wwData.second);
					b.putString("userAgent", CongregationManager.get().getUserAgent());
					
			        WorldWeatherFragment weather = new WorldWeatherFragment();
					weather.setArguments(b);
					mgr.beginTransaction().replace(R.id.main_content, weather).commit();
				}
				
				break;
			case WEB_URL:
				b.putString("url", url);
				
				web = new WebFragment();
				web.setArguments(b);
				mgr.beginTransaction().replace(R.id.main_content, web).commit();

				break;
			case BUTTONS:
				break;
			case PAGER:
				// The adapter is looked up by info.tag and built on this activity's fragment
				// manager. It is then handed to PagerFragment through its constructor rather than
				// through arguments.
				FragmentPagerAdapter adapter = CongregationManager.get().getFragmentPagerAdapterByName(getSupportFragmentManager(), info.tag);
				
				PagerFragment pager = new PagerFragment(adapter);
				mgr.beginTransaction().replace(R.id.main_content, pager).commit();
				
				break;
			case EMAIL_LIST:
				// The list name selects the adapter, and info.bundle itself, not b, becomes the
				// fragment's arguments.
				String listName = info.bundle.getString("list_name");
				BaseAdapter emailListAdapter = CongregationManager.get().getAdapterByName(this, listName);
				
				EmailListFragment listFragment = new EmailListFragment();
				listFragment.setListAdapter(emailListAdapter);
				listFragment.setArguments(info.bundle);
				mgr.beginTransaction().replace(R.id.main_content, listFragment).commit();
				
				break;
			default:
				// Unsupported types are only logged at debug level and nothing is shown.
				Log.d(TAG, "Spawn: " + info.tabType.toString() + " is not supported");
				break;
		}
		
	}
	
}
