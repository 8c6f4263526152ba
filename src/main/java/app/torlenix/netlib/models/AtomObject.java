/*
 * Plain holder for a feed's title, summary, content and author, plus two public lists of
 * string-keyed maps, entries and updateEntries.
 */
package app.torlenix.netlib.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtomObject {

	String title;

	String summary;

	String content;

	String authorEmail;

	String authorName;
	
	public List<HashMap<String,String>> entries = new ArrayList<HashMap<String, String>>();
	public List<HashMap<String,String>> updateEntries = new ArrayList<HashMap<String,String>>();
}
