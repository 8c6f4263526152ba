/*
 * Simple XML mapping of an RSS channel element: five optional text children, and the inline item
 * elements collected as RSSItem objects in the item list.
 */
package app.torlenix.netlib.models;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name="channel") 
public class RSSChannel {
	public final static String TAG = RSSChannel.class.getSimpleName();

	@Element(required=false)
	public String title;
	
	@Element(required=false)
	public String pubDate;
	
	@Element(required=false)
	public String description;
	
	@Element(required=false)
	public String generator;
	
	@Element(required=false)
	public String link;

	@ElementList(inline=true, entry="item")
	public List<RSSItem> item;
}
