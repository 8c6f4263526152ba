/*
 * Contract for the app-specific configuration source: feeds, contact details, forms, tab layout
 * and adapters. CongregationManager implements it by forwarding every call to a registered
 * implementation and supplies fallbacks when none is set, so callers normally go through
 * CongregationManager.get() rather than an implementation directly.
 */
package app.torlenix.congregation.controllers;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Pair;
import android.widget.BaseAdapter;

import app.torlenix.netlib.controllers.NetLibController;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public interface CongregationInterface {
	public enum CongregationFeatures { WEATHER };
	public enum CongregationFeeds { NEWS, CALENDAR, YOUTH_CALENDAR, SERMON, MEMBERSHIP, IPRAYED4U_GET, IPRAYED4U_PUT };
	public enum TabType { TEXT, HTML, FEED_URL, AUDIO_FEED, VIDEO_FEED, WEB_URL, DIRECTORY_FEED, PDF, PPT, CUSTOM, WEATHER, BUTTONS, PAGER, WORDPRESS, EMAIL_LIST, IPRAYED4U };
	public enum PhoneType { PRIMARY, PREACHER, ELDERS, FAX, TEXTING, OTHER };
	Uri getFeedContentUri();
	Uri getMediaContentUri();
	
	/**
	 * Pairs a feed's URL string with the NetLibController format to parse it with.
	 */
	Pair<String,NetLibController.FeedFormat> getFeedUrl(CongregationFeeds which);
	
	String getInvite();
	ArrayList<String> getFormTypes();
	ArrayList<CongregationFormField> getFormFields(String which);
	String getServiceTimes();
	Pair<String,LatLng> getCongregationLocation();
	String getYouthUrl();
	HashMap<String,String> getRalnevanValues();
	HashMap<String,String> getPushWooshValues();
	CongregationQuickContact getQuickContactDetails();
	String getUserAgent();
	String getPhone(PhoneType which);
	
	ArrayList<Integer> getAvailableTabs();
	Pair<String,TabType> getTabContent(Integer which);
	CongregationButtonsTab getViewsForButtonTab(Integer which, Context ctx);
	String getImageUrl(String type, String base);
	Pair<String,String> getBasicCredentials(Integer which);
	boolean hasFeature(CongregationFeatures which);
	Pair<String,String> getWorldWeatherData();
	
	/**
	 * CongregationManager's fallback here is ActionBar.NAVIGATION_MODE_TABS, so implementations
	 * return an ActionBar navigation mode value.
	 */
	int getNavigationMode();
	
	/**
	 * Both adapter lookups take a resource name string; CongregationManager returns null for them
	 * when no implementation is set, so callers must handle null.
	 */
	BaseAdapter getAdapterByName(Context ctx, String resource);
	FragmentPagerAdapter getFragmentPagerAdapterByName(FragmentManager manager, String resource);
}
