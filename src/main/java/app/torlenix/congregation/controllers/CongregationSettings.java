/*
 * Implements CongregationInterface by reading the app's resources: single strings, parallel string
 * arrays indexed by enum ordinal or tab position, and pipe-delimited rows parsed into form fields,
 * buttons and named lists. It holds only the application context and its Resources, so it can
 * outlive any activity. CongregationApplication installs one instance through
 * CongregationManager.set. Content URIs come from CongregationProviderManager rather than from
 * resources. Several lookups pair entries of two arrays by index, so those arrays must keep the
 * same length and order.
 */
package app.torlenix.congregation.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;

import app.torlenix.congregation.R;
import app.torlenix.congregation.SpawnActivity;
import app.torlenix.congregation.fragments.WebFragment;
import app.torlenix.congregation.providers.CongregationProviderManager;
import app.torlenix.netlib.controllers.NetLibController;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The congregation's settings, read from res/values/settings.xml.
 */
public class CongregationSettings implements CongregationInterface {
	/**
	 * Application context, so keeping this object alive never keeps an activity alive.
	 */
	private final Context mContext;
	private final Resources mRes;

	public CongregationSettings(Context context) {
		mContext = context.getApplicationContext();
		mRes = mContext.getResources();
	}

	@Override
	public Uri getFeedContentUri() {
		return CongregationProviderManager.get().getFeedContentUri();
	}

	@Override
	public Uri getMediaContentUri() {
		return CongregationProviderManager.get().getMediaContentUri();
	}

	@Override
	public Pair<String, NetLibController.FeedFormat> getFeedUrl(CongregationFeeds which) {
		// feedUrls and feedFormats are parallel arrays indexed by the enum's ordinal. Reordering
		// the CongregationFeeds constants, or either array, changes which URL goes with which
		// format. valueOf throws IllegalArgumentException when the name in feedFormats is not a
		// FeedFormat constant.
		return new Pair<String, NetLibController.FeedFormat>(
				mRes.getStringArray(R.array.feedUrls)[which.ordinal()],
				NetLibController.FeedFormat.valueOf(mRes.getStringArray(R.array.feedFormats)[which.ordinal()]));
	}

	@Override
	public String getInvite() {
		return mRes.getString(R.string.invite);
	}

	@Override
	public ArrayList<String> getFormTypes() {
		// Returns a fresh list on every call, so a caller may change it freely.
		return new ArrayList<String>(Arrays.asList(mRes.getStringArray(R.array.formTypes)));
	}

	/**
	 * Each field is TYPE|name|required, and a SELECT field adds |choice;choice;...
	 */
	@Override
	public ArrayList<CongregationFormField> getFormFields(String which) {
		// A form's index is the position of its name in formTypes, and its fields live in the
		// array "formFields" plus that index; for example, the third type reads formFields2.
		int form = getFormTypes().indexOf(which);
		int id = mRes.getIdentifier("formFields" + form, "array", mContext.getPackageName());
		// An unknown type gives index -1. Its lookup name formFields-1 also finds nothing, and the
		// method returns null.
		if (form < 0 || id == 0) {
			return null;
		}
		ArrayList<CongregationFormField> fields = new ArrayList<CongregationFormField>();
		for (String line : mRes.getStringArray(id)) {
			// Example: "SELECT|Reason|true|Prayer;Visit" splits into four parts: type SELECT, name
			// Reason, required true, and the choices Prayer and Visit. A row with fewer than three
			// parts throws ArrayIndexOutOfBoundsException at parts[2].
			String[] parts = line.split("\\|");
			CongregationFormField.CongregationFieldTypes type = CongregationFormField.CongregationFieldTypes.valueOf(parts[0]);
			// parseBoolean is true only for "true" in any letter case; any other text means not
			// required.
			boolean required = Boolean.parseBoolean(parts[2]);
			if (parts.length > 3) {
				// The LinkedHashMap keeps the choices in their written order. Each choice is both
				// key and value, so a repeated choice collapses into one entry.
				LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
				for (String choice : parts[3].split(";")) {
					values.put(choice, choice);
				}
				fields.add(new CongregationFormField(type, parts[1], InputType.TYPE_NULL, "", values, required));
			} else {
				// Only TEXT and TEXTAREA get a keyboard class; every other type keeps TYPE_NULL.
				int input = InputType.TYPE_NULL;
				if (type == CongregationFormField.CongregationFieldTypes.TEXT) {
					input = InputType.TYPE_CLASS_TEXT;
				} else if (type == CongregationFormField.CongregationFieldTypes.TEXTAREA) {
					input = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				}
				fields.add(new CongregationFormField(type, parts[1], input, required));
			}
		}
		return fields;
	}

	@Override
	public String getServiceTimes() {
		return mRes.getString(R.string.serviceTimes);
	}

	@Override
	public Pair<String, LatLng> getCongregationLocation() {
		// Latitude and longitude are stored as decimal strings; a non-numeric value throws
		// NumberFormatException.
		return new Pair<String, LatLng>(mRes.getString(R.string.locationAddress),
				new LatLng(Double.parseDouble(mRes.getString(R.string.locationLat)),
						Double.parseDouble(mRes.getString(R.string.locationLng))));
	}

	@Override
	public String getYouthUrl() {
		return mRes.getString(R.string.youthUrl);
	}

	/**
	 * The settings hold no values for this service, so it stays off.
	 */
	@Override
	public HashMap<String, String> getRalnevanValues() {
		return null;
	}

	@Override
	public HashMap<String, String> getPushWooshValues() {
		String appId = mRes.getString(R.string.pushAppId);
		// An empty push app id disables the service by returning null. When an id is set, the
		// sender id is always added beside it.
		if (TextUtils.isEmpty(appId)) {
			return null;
		}
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("APP_ID", appId);
		values.put("SENDER_ID", mRes.getString(R.string.pushSenderId));
		return values;
	}

	@Override
	public CongregationQuickContact getQuickContactDetails() {
		CongregationQuickContact details = new CongregationQuickContact();
		details.email = mRes.getString(R.string.quickContactEmail);
		details.subject = mRes.getString(R.string.quickContactSubject);
		details.message = mRes.getString(R.string.quickContactMessage);
		details.password = mRes.getString(R.string.quickContactPassword);
		// Each quickContactLists row is name|address, and namedValues keeps the rows in their
		// written order.
		details.availableLists = namedValues(R.array.quickContactLists);
		return details;
	}

	@Override
	public String getUserAgent() {
		return mRes.getString(R.string.userAgent);
	}

	@Override
	public String getPhone(PhoneType which) {
		// phones is indexed by PhoneType ordinal, under the same ordering rule as the feed URLs.
		return mRes.getStringArray(R.array.phones)[which.ordinal()];
	}

	/**
	 * Tab titles are string resources; their ids name the tabs.
	 */
	@Override
	public ArrayList<Integer> getAvailableTabs() {
		// Each item of tabs is a reference to a string resource. getResourceId gives 0 for an item
		// that is not a reference.
		TypedArray tabs = mRes.obtainTypedArray(R.array.tabs);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < tabs.length(); i++) {
			ids.add(tabs.getResourceId(i, 0));
		}
		// Hands the TypedArray back to the resource system, so it must come after the last read.
		tabs.recycle();
		return ids;
	}

	@Override
	public Pair<String, TabType> getTabContent(Integer which) {
		// A tab's position in tabs selects the matching entries in tabUrls and tabTypes, so those
		// arrays must line up with it.
		int i = getAvailableTabs().indexOf(which);
		if (i < 0) {
			return null;
		}
		return new Pair<String, TabType>(mRes.getStringArray(R.array.tabUrls)[i],
				TabType.valueOf(mRes.getStringArray(R.array.tabTypes)[i]));
	}

	/**
	 * The settings hold one button set. Each button, title|type|value, opens its section in
	 * SpawnActivity.
	 */
	@Override
	public CongregationButtonsTab getViewsForButtonTab(Integer which, final Context ctx) {
		CongregationButtonsTab tab = new CongregationButtonsTab();
		tab.mainDrawable = R.drawable.buttonsImage;
		tab.buttons = new ArrayList<View>();
		for (String line : mRes.getStringArray(R.array.buttons)) {
			// The -1 limit keeps trailing empty fields, so "Give|WEB|" still yields three parts.
			// The third part serves as url, list_name and tag at once, so each section type can
			// read the key it needs.
			String[] parts = line.split("\\|", -1);
			// Declared final so the click listener can capture it; each button gets its own
			// FragmentInfo.
			final FragmentInfo info = new FragmentInfo();
			info.tabType = TabType.valueOf(parts[1]);
			info.tag = parts[2];
			info.bundle = new Bundle();
			info.bundle.putString("url", parts[2]);
			info.bundle.putString("list_name", parts[2]);
			// Buttons use the caller's context, not the stored application context, so they take
			// the activity's theme.
			Button button = new Button(ctx);
			button.setText(parts[0]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// FragmentInfo is Parcelable, which lets it travel as the "info" extra.
					ctx.startActivity(new Intent(ctx, SpawnActivity.class).putExtra("info", info));
				}
			});
			tab.buttons.add(button);
		}
		return tab;
	}

	/**
	 * An audio item shows the configured artwork, if any.
	 */
	@Override
	public String getImageUrl(String type, String base) {
		return "audio_feed".equals(type) ? mRes.getString(R.string.audioFeedImage) : base;
	}

	@Override
	public Pair<String, String> getBasicCredentials(Integer which) {
		// Only the tab whose title id is R.string.directory has credentials; any other id gets
		// null.
		if (which != R.string.directory) {
			return null;
		}
		return new Pair<String, String>(mRes.getString(R.string.directoryUser), mRes.getString(R.string.directoryPassword));
	}

	@Override
	public boolean hasFeature(CongregationFeatures which) {
		return mRes.getBoolean(R.bool.weatherFeature);
	}

	@Override
	public Pair<String, String> getWorldWeatherData() {
		return new Pair<String, String>(mRes.getString(R.string.weatherQuery), mRes.getString(R.string.weatherKey));
	}

	@Override
	public int getNavigationMode() {
		return mRes.getInteger(R.integer.navigationMode);
	}

	/**
	 * An e-mail list: the addresses of the string array with that name.
	 */
	@Override
	public BaseAdapter getAdapterByName(Context ctx, String resource) {
		// arrayId returns 0 when no array has that name, and getStringArray then throws
		// Resources.NotFoundException.
		return new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, mRes.getStringArray(arrayId(resource)));
	}

	/**
	 * A pager: one web page for each address of the string array with that name.
	 */
	@Override
	public FragmentPagerAdapter getFragmentPagerAdapterByName(FragmentManager manager, String resource) {
		// Read once when the adapter is built; getCount and getItem both rely on this one array.
		final String[] pages = mRes.getStringArray(arrayId(resource));
		return new FragmentPagerAdapter(manager) {
			@Override
			public Fragment getItem(int position) {
				// Each page's address goes to its WebFragment as the "url" argument. The pager
				// asks for pages by position as it needs them.
				Bundle args = new Bundle();
				args.putString("url", pages[position]);
				WebFragment page = new WebFragment();
				page.setArguments(args);
				return page;
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		};
	}

	private int arrayId(String name) {
		return mRes.getIdentifier(name, "array", mContext.getPackageName());
	}

	private HashMap<String, String> namedValues(int arrayId) {
		// Keeps the written order, which pickList shows to the user. The limit of 2 keeps an
		// address that contains | whole, while a row with no | throws at parts[1]. A repeated name
		// keeps its last address.
		HashMap<String, String> values = new LinkedHashMap<String, String>();
		for (String line : mRes.getStringArray(arrayId)) {
			String[] parts = line.split("\\|", 2);
			values.put(parts[0], parts[1]);
		}
		return values;
	}
}
