package app.torlenix.netlib.providers;

/**
 * Content provider over the "cache" table of downloaded content (url, content). It serves "cache"
 * for the whole list and "cache/#" for one row, under the authority from ProviderManager.
 */
public class SimpleCacheProvider extends MediaProvider {

    @Override
    public boolean onCreate() {
        init(ProviderManager.get().simpleCacheProviderAuthority(), "cache",
            "CREATE TABLE cache (_id INTEGER PRIMARY KEY, url VARCHAR, content VARCHAR);", "url DESC");
        return true;
    }
}
