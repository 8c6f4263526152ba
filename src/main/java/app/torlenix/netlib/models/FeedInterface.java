package app.torlenix.netlib.models;

/**
 * Interface of unique field for a Feed's SQL table 
 *
 */
public interface FeedInterface {
	/**
	 * Each method deals in SQL column names of the feed table.
	 */
	public String uniqueField();
	public String whichField(String feedname, String key);
	public String getFeedNameField();
	public boolean isDateField(String fieldName);
	public boolean isUpdateField(String fieldName);
}
