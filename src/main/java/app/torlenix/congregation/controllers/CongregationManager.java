/*
 * Forwards each CongregationInterface call to an implementation registered through the static set,
 * and answers with a fixed fallback when none is registered. get lazily creates one shared
 * instance, while mMgr is a separate static field, so set may be called before or after get and
 * the instance always sees the current delegate. Most fallbacks are null, but the two content
 * URIs, the user agent, getImageUrl, hasFeature and getNavigationMode return usable defaults.
 */
package app.torlenix.congregation.controllers;

import android.app.ActionBar;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.BaseAdapter;

import app.torlenix.netlib.controllers.NetLibController;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class CongregationManager implements CongregationInterface {
	
	private static CongregationManager mSelf = null;
	private static CongregationInterface mMgr = null;
	
	protected CongregationManager() {
		
	}
	
	/**
	 * Not synchronized; the instance holds no state of its own, all behaviour coming from the
	 * static mMgr.
	 */
	public static CongregationManager get() {
		if(mSelf == null) {
			mSelf = new CongregationManager();
		}
		return(mSelf);
	}
	
	/**
	 * Passing null restores the built-in fallbacks for every method.
	 */
	public static void set(CongregationInterface mgr) {
		mMgr = mgr;
	}

	@Override
	public Uri getFeedContentUri() {
		Uri uri = null;
		if(mMgr != null) {
			uri = mMgr.getFeedContentUri();
		} else {
			// Default content URI for the feed provider authority, with the items path appended.
			String authority = "app.torlenix.congregation.providers.FeedProvider";
			uri = Uri.parse("content://" + authority + "/items");
		}
		return uri;
	}

	@Override
	public Uri getMediaContentUri() {
		Uri uri = null;
		if(mMgr != null) {
			uri = mMgr.getMediaContentUri();
		} else {
			// Same pattern as the feed URI, on the media provider authority with the media path.
			String authority = "app.torlenix.congregation.providers.MediaProvider";
			uri = Uri.parse("content://" + authority + "/media");
		}
		return uri;
	}

	@Override
	public Pair<String,NetLibController.FeedFormat> getFeedUrl(CongregationFeeds which) {
		// Null here means no URL is known for that feed, so callers must check before use.
		return mMgr != null ? mMgr.getFeedUrl(which) : null;
	}

	@Override
	public String getInvite() {
		return mMgr != null ? mMgr.getInvite() : null;
	}

	@Override
	public ArrayList<String> getFormTypes() {
		return mMgr != null ? mMgr.getFormTypes() : null;
	}

	@Override
	public ArrayList<CongregationFormField> getFormFields(String which) {
		return mMgr != null ? mMgr.getFormFields(which) : null;
	}

	@Override
	public String getServiceTimes() {
		return mMgr != null ? mMgr.getServiceTimes() : null;
	}

	@Override
	public Pair<String,LatLng> getCongregationLocation() {
		return mMgr != null ? mMgr.getCongregationLocation() : null;
	}

	@Override
	public String getYouthUrl() {
		return mMgr != null ? mMgr.getYouthUrl() : null;
	}

	@Override
	public HashMap<String, String> getRalnevanValues() {
		return mMgr != null ? mMgr.getRalnevanValues() : null;
	}

	@Override
	public CongregationQuickContact getQuickContactDetails() {
		return mMgr != null ? mMgr.getQuickContactDetails() : null;
	}

	@Override
	public String getUserAgent() {
		String userAgent = (mMgr != null ? mMgr.getUserAgent() : null);
		// TextUtils.isEmpty covers both no delegate and a delegate returning null or an empty
		// string, so the fixed agent is the fallback in each of those cases.
		if(TextUtils.isEmpty(userAgent)) {
			userAgent = "Android; CongregationApp/1.1";
		}
		return userAgent;
	}

	@Override
	public ArrayList<Integer> getAvailableTabs() {
		return mMgr != null ? mMgr.getAvailableTabs() : null;
	}

	@Override
	public Pair<String,TabType> getTabContent(Integer which) {
		return mMgr != null ? mMgr.getTabContent(which) : null;
	}

	@Override
	public CongregationButtonsTab getViewsForButtonTab(Integer which, Context ctx) {
		return mMgr != null ? mMgr.getViewsForButtonTab(which, ctx) : null;
	}

	@Override
	public HashMap<String, String> getPushWooshValues() {
		return mMgr != null ? mMgr.getPushWooshValues() : null;
	}

	@Override
	public String getImageUrl(String type, String base) {
		// Without a delegate the base URL comes back unchanged, so callers can use the result
		// directly whatever the type.
		return mMgr != null ? mMgr.getImageUrl(type, base) : base;
	}

	@Override
	public Pair<String, String> getBasicCredentials(Integer which) {
		return mMgr != null ? mMgr.getBasicCredentials(which) : null;
	}

	@Override
	public boolean hasFeature(CongregationFeatures which) {
		// With no delegate, no optional feature, such as WEATHER, is reported as present.
		return mMgr != null ? mMgr.hasFeature(which) : false;
	}

	@Override
	public String getPhone(PhoneType which) {
		return mMgr != null ? mMgr.getPhone(which) : null;
	}

	@Override
	public Pair<String, String> getWorldWeatherData() {
		return mMgr != null ? mMgr.getWorldWeatherData() : null;
	}

	@Override
	public int getNavigationMode() {
		// Falls back to tab navigation when nothing is registered.
		return mMgr != null ? mMgr.getNavigationMode() : ActionBar.NAVIGATION_MODE_TABS;
	}

	@Override
	public BaseAdapter getAdapterByName(Context ctx, String resource) {
		return mMgr != null ? mMgr.getAdapterByName(ctx, resource) : null;
	}

	@Override
	public FragmentPagerAdapter getFragmentPagerAdapterByName(FragmentManager manager, String resource) {
		return mMgr != null ? mMgr.getFragmentPagerAdapterByName(manager, resource) : null;
	}
}
