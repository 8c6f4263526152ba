/*
 * Resolves the content-provider authorities and content URIs for the app's feed, media and cache
 * providers. Each authority method returns a fixed default unless a delegate has been installed
 * with set(), in which case the delegate's value is used instead. The URI getters build on those
 * methods, so a delegate changes the URIs too.
 */
package app.torlenix.congregation.providers;

import android.net.Uri;

import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.providers.ProviderManagerInterface;

/**
 * Override the provider function to center providers etc
 */
public class CongregationProviderManager extends ProviderManager implements ProviderManagerInterface {

    /**
     * Created lazily by get(); the private constructor leaves get() as the only way to obtain an
     * instance.
     */
    private static CongregationProviderManager mSelf = null;
    /**
     * Static, so a delegate installed once applies to every caller; no authority is cached, so
     * set() affects all later calls.
     */
    private static ProviderManagerInterface mMgr = null;

    private CongregationProviderManager() {
        // avoid instantiation
    }

    /**
     * Get singleton for providers
     */
    public static CongregationProviderManager get() {
        if (mSelf == null) {
            mSelf = new CongregationProviderManager();
        }

        return mSelf;
    }

    /**
     * Set parent class
     * @param mgr
     */
    public static void set(ProviderManagerInterface mgr) {
        // Passing null restores the built-in default authorities.
        mMgr = mgr;
    }

    @Override
    public String feedProviderAuthority() {
        String authority = "app.torlenix.congregation.providers.FeedProvider";

        if (mMgr != null) {
            authority = mMgr.feedProviderAuthority();
        }

        return authority;
    }

    @Override
    public String mediaProviderAuthority() {
        String authority = "app.torlenix.congregation.providers.MediaProvider";

        if (mMgr != null) {
            authority = mMgr.mediaProviderAuthority();
        }

        return authority;
    }

    @Override
    public String simpleCacheProviderAuthority() {
        String authority = "app.torlenix.congregation.providers.SimpleCacheProvider";

        if (mMgr != null) {
            authority = mMgr.simpleCacheProviderAuthority();
        }

        return authority;
    }

    /**
     * Feed items content URI
     */
    public Uri getFeedContentUri() {
        return Uri.parse("content://" + feedProviderAuthority() + "/items");
    }

    /**
     * Media content URI
     */
    public Uri getMediaContentUri() {
        return Uri.parse("content://" + mediaProviderAuthority() + "/media");
    }

    /**
     * Override simple cache provider URI
     */
    @Override
    public Uri getSimpleCacheUri() {
        return Uri.parse("content://" + simpleCacheProviderAuthority() + "/cache");
    }

}
