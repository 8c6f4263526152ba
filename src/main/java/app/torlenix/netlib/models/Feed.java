package app.torlenix.netlib.models;

import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 
 * Class for holding Feed table constants. Implements FeedInterface
 * 
 * 
 */
public class Feed implements FeedInterface {

    /**
     * Feed table
     */
    public static final class FeedColumns implements BaseColumns {
        // This class cannot be instantiated
        private FeedColumns() {
        }

        /**
         * Same value as BaseColumns._ID.
         */
        public static final String ID = "_id";
        public static final String FEEDNAME = "feedname";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String LINK = "link";
        public static final String PUBDATE = "pubDate";
        public static final String AUTHOR = "author";
        public static final String CREATOR = "creator";
        public static final String COMMENTS = "comments";
        public static final String CATEGORY = "category";
        public static final String CONTENT = "content";
        public static final String CONTENT_ENCODED = "contentEncoded";
        public static final String COMMENTRSS = "commentRss";
        public static final String COMMENTCOUNT = "commentCount";
        public static final String MEDIAID = "mediaId";
        public static final String MEDIA_THUMBNAIL = "mediaThumbnail";
        public static final String ENCLOSURE = "enclosure";
        public static final String GUID = "guid";
        public static final String EXTRA1 = "extra1";
        public static final String EXTRA2 = "extra2";
        public static final String EXTRA3 = "extra3";
        public static final String EXTRA4 = "extra4";
        public static final String EXTRA5 = "extra5";
        public static final String EXTRA6 = "extra6";
        public static final String EXTRA7 = "extra7";
        public static final String EXTRA8 = "extra8";
        public static final String EXTRA9 = "extra9";
        public static final String EXTRA10 = "extra10";


        /**
         * Directory MIME type, as used for a cursor over several rows.
         */
        public static final String CONTENT_TYPE_ROWS = "vnd.android.cursor.dir/rows";

        /**
         * DEFAULT
         */
        // By default, sorted by DATE in descending order
        public static final String DEFAULT_SORT_ORDER = "pubDate DESC";
    }
    
    
    public static final String AUTHORITY = "app.torlenix.netlib.providers.FeedProvider";
    
    /**
     * userMapping allows a user to use his own custom fields.
     * The key maps to another HashMap, and its keys are the field they want to use.
     * The value of that key is SQL field name of the specific field.
     * Note that if custom field exists then the standard field is NOT included.
     * To map more then one custom field to, say, pubDate:
     * HashMap<String,String> map1 = new HashMap<String, String>();
     * map1.put("foo1", "pubDate");
     * map1.put("foo2", "pubDate");
     * command: setUserMapping("feedname_or_url", map1);
     */
    private static HashMap<String, HashMap<String,String>> userMapping = null;
    /**
     * Mappings are static, so they apply to every Feed instance. Calling again for the same feed
     * name replaces that feed's whole map.
     */
    public static void setUserMapping(String feedName, HashMap<String,String> fields) {
    	if (userMapping == null) {
    		userMapping = new HashMap<String, HashMap<String,String>>();
    	}
    	userMapping.put(feedName, fields);
    }
    
    @Override
    public String whichField(String feedName, String key) {
    	// The custom mapping is checked first, so it overrides the built-in names below; keys that
    	// feed does not map still fall through to them.
    	if (userMapping != null && userMapping.containsKey(feedName) && userMapping.get(feedName).containsKey(key) ) {
    		return userMapping.get(feedName).get(key);
    	}
    	else if ( key.equals("guid")) {
    		return FeedColumns.GUID;
    	}
    	else if (key.equals("title")) {
    		return FeedColumns.TITLE;
    	}
    	else if (key.equals("link")) {
    		return FeedColumns.LINK;
    	}
    	else if (key.equals("description")) {
    		return FeedColumns.DESCRIPTION;
    	}
    	else if (key.equals("pubdate") || key.equals("pubDate")) {
    		// Both "pubdate" and "pubDate" land here; every other key is matched case-sensitively.
    		return FeedColumns.PUBDATE;
    	}
    	else if (key.equals("author"))  {
    		return FeedColumns.AUTHOR;
    	}
    	else if (key.equals("dc:creator"))  {
    		// Prefixed names such as "dc:creator" are matched with their prefix.
    		return FeedColumns.CREATOR;
    	}
    	else if (key.equals("comments"))  {
    		return FeedColumns.COMMENTS;
    	}
    	else if (key.equals("category")) {
    		return FeedColumns.CATEGORY;
    	}
    	else if (key.equals("content")) {
    		return FeedColumns.CONTENT;
    	}
    	else if (key.equals("commentRss"))  {
    		return FeedColumns.COMMENTRSS;
    	}
    	else if (key.equals("commentCount"))  {
    		return FeedColumns.COMMENTCOUNT;
    	}
    	else if (key.equals("mediaId"))  {
    		return FeedColumns.MEDIAID;
    	}
    	else if (key.equals("enclosure"))  {
    		return FeedColumns.ENCLOSURE;
    	}
    	else if (key.equals("content:encoded"))  {
    		return FeedColumns.CONTENT_ENCODED;
    	}
    	else if (key.equals("media:thumbnail"))  {
    		return FeedColumns.MEDIA_THUMBNAIL;
    	}
    	else {
    		// Any key not listed above gives null.
    		return null;
    	}
    }


	/**
	 * The link column is the one reported as unique for feed rows.
	 */
	@Override
	public String uniqueField() {
		return FeedColumns.LINK;
	}


	@Override
	public String getFeedNameField() {
		return FeedColumns.FEEDNAME;
	}

	@Override
	/**
	 * Returns whether this field is considered a "date"-field.
	 */
	public boolean isDateField(String fieldName) {
		// Case-insensitive, so "pubdate" also counts as a date field.
		return fieldName.equalsIgnoreCase(FeedColumns.PUBDATE);
	}
	
	/**
	 * Columns that count as update fields. Guid, link, pubDate, mediaId, feedname and the extra
	 * columns are left out.
	 */
	private static HashSet<String> allowedKeys = new HashSet<String>();
	
	static {
		allowedKeys.add(FeedColumns.TITLE);
		allowedKeys.add(FeedColumns.DESCRIPTION);
		allowedKeys.add(FeedColumns.AUTHOR);
		allowedKeys.add(FeedColumns.CREATOR);
		allowedKeys.add(FeedColumns.COMMENTS);
		allowedKeys.add(FeedColumns.CATEGORY);
		allowedKeys.add(FeedColumns.CONTENT);
		allowedKeys.add(FeedColumns.COMMENTRSS);
		allowedKeys.add(FeedColumns.COMMENTCOUNT);
		allowedKeys.add(FeedColumns.ENCLOSURE);
		allowedKeys.add(FeedColumns.CONTENT_ENCODED);
		allowedKeys.add(FeedColumns.MEDIA_THUMBNAIL);
	}
	
	@Override
	/**
	 * Returns whether this field is considered "appendable"
	 */
	public boolean isUpdateField(String fieldName) {
		// Case-sensitive match against the column names above.
		return allowedKeys.contains(fieldName);
	}
}
