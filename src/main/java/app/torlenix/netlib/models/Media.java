package app.torlenix.netlib.models;

import android.provider.BaseColumns;

/**
 * 
 * Class for holding Media table constants. Implements MediaInterface
 * 
 * 
 */
public class Media implements MediaInterface {

    /**
     * Media table
     */
    public static final class MediaColumns implements BaseColumns {
        // This class cannot be instantiated
        private MediaColumns() {
        }

        public static final String ID = "_id";
        public static final String LINK = "link";
        public static final String FILE = "filename";


        public static final String CONTENT_TYPE_ROWS = "vnd.android.cursor.dir/rows";

        /**
         * DEFAULT
         */
        // By default, sorted by LINK in descending order
        public static final String DEFAULT_SORT_ORDER = "link DESC";
    }
    
    
    public static final String AUTHORITY = "app.torlenix.netlib.providers.MediaProvider";
    

	/**
	 * The link column is the one reported as unique for media rows.
	 */
	@Override
	public String uniqueField() {
		return MediaColumns.LINK;
	}


	@Override
	public String getFileField() {
		// The column is named "filename", not "file".
		return MediaColumns.FILE;
	}

}
