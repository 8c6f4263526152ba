/*
 * Result of an RSS parse: channel-level tags map tag name to text, items holds one tag-to-value
 * map per item, and updateItems starts empty.
 */
package app.torlenix.netlib.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RSSObject {
    public HashMap<String,String> channelInfo = new HashMap<String, String>();
	public List<HashMap<String,String>> items = new ArrayList<HashMap<String, String>>();
	public List<HashMap<String,String>> updateItems = new ArrayList<HashMap<String,String>>();
}
