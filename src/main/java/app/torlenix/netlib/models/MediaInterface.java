package app.torlenix.netlib.models;

/**
 * Interface of unique field for a Media SQL table 
 *
 */
public interface MediaInterface {
	/**
	 * Both methods return SQL column names of the media table.
	 */
	public String uniqueField();
	public String getFileField();
}
