/*
 * Simple XML root mapping for an rss document: its version attribute and its inline channel
 * elements. strict=false lets unmapped elements through.
 */
package app.torlenix.netlib.models;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="rss",strict=false)
public class RSSFeedObject {
	
	public final static String TAG = RSSFeedObject.class.getSimpleName();
	
	@Attribute
	public String version;
	
	@ElementList(inline=true, entry="channel")
	public List<RSSChannel> channel;
	
	
}
