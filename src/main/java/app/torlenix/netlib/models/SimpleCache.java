package app.torlenix.netlib.models;

import android.provider.BaseColumns;

/**
 * Constants for the simple cache table, with url and content columns.
 */
public class SimpleCache {

    /**
     * Simple cache table
     */
    public static final class SimpleCacheColumns implements BaseColumns {
        // This class cannot be instantiated
        private SimpleCacheColumns() {
        }

        /**
         * Same value as BaseColumns._ID.
         */
        public static final String ID = "_id";
        public static final String URL = "url";
        public static final String CONTENT = "content";

        /**
         * Directory MIME type for a cursor over several rows.
         */
        public static final String CONTENT_TYPE_ROWS = "vnd.android.cursor.dir/rows";

        /**
         * DEFAULT
         */
        // By default, sorted by URL in descending order
        public static final String DEFAULT_SORT_ORDER = "url DESC";
    }
    
    
    public static final String AUTHORITY = "app.torlenix.netlib.providers.SimpleCacheProvider";
}
