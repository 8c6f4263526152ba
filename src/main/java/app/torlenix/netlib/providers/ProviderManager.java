/*
 * Gives the content authorities and base URIs for the feed, media and simple-cache providers
 * through one lazily created shared instance. Each authority comes from the manager installed with
 * set when there is one, and from a built-in default otherwise. The URI methods build on those
 * authorities, so a set call changes what later calls return.
 */
package app.torlenix.netlib.providers;

import android.net.Uri;

public class ProviderManager implements ProviderManagerInterface {
	private static ProviderManagerInterface mMgr = null;
	private static ProviderManager mSelf = null;

	protected ProviderManager() { super(); }

	public static ProviderManager get() {
		if (mSelf == null) {
			mSelf = new ProviderManager();
		}
		return mSelf;
	}

	/**
	 * Passing null makes every later call use the built-in defaults again.
	 */
	public static void set(ProviderManagerInterface mgr) {
		mMgr = mgr;
	}

	public String feedProviderAuthority() {
		if (mMgr != null)
			return mMgr.feedProviderAuthority();
		else
			return "app.torlenix.netlib.providers.FeedProvider";
	}

	public String mediaProviderAuthority() {
		if (mMgr != null)
			return mMgr.mediaProviderAuthority();
		else
			return "app.torlenix.netlib.providers.MediaProvider";
	}

	public String simpleCacheProviderAuthority() {
		if (mMgr != null)
			return mMgr.simpleCacheProviderAuthority();
		else
			return "app.torlenix.netlib.providers.SimpleCacheProvider";
	}

	public Uri getItemsUri() {
		return Uri.parse(
			"content://" +
			feedProviderAuthority() +
			"/items");
	}

	public Uri getMediaItemsUri() {
		return Uri.parse(
			"content://" +
			mediaProviderAuthority() +
			"/media");
	}

	public Uri getSimpleCacheUri() {
		return Uri.parse(
			"content://" +
			simpleCacheProviderAuthority() +
			"/cache");
	}
}
