/*
 * Simple XML mapping of one RSS item. Every text element here is required, because required
 * defaults to true. Title and description are marked data=true, so they are written as CDATA when
 * serialized.
 */
package app.torlenix.netlib.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Element(name="item")
public class RSSItem {
	
	public final static String TAG = RSSItem.class.getSimpleName();
	
	@Element(data=true)
	public String title;
	
	@Element
	public String pubDate;
	
	@Element
	public String link;
	
	@Element
	public String guid;
	
	@Element(name="creator")
	public String dcCreator;
	
	@Element(data=true)
	public String description;
	
	@Root(name="media:content")
	public class mediaContent {
		
		@Element(name="media:title")
		public String mediaTitle;
		
		@Element(name="media:thumbnail")
		public class mediaThumbnail {
			
			@Attribute
			public int height;
			
			@Attribute
			public String url;
			
			@Attribute
			public int width;
		}
		
		@Element(name="media:player")
		public class mediaPlayer {
			@Attribute
			public String url;
		}
	}
	
	@Element
	public class enclosure {
		@Attribute
		public String type;
		
		@Attribute
		public String url;
		
		@Attribute
		public int length;
	}
	
	/**
	 * Looks up a value by its raw feed tag name; for example, get("dc:creator") returns dcCreator.
	 * Matching is case-sensitive, so "pubdate" or any unlisted key gives null, and a null key
	 * throws NullPointerException.
	 */
	public String get(String key) {
		if ( key.equals("title")) {
			return title;
		}
		else if ( key.equals("pubDate")) {
			return pubDate;
		}
		else if ( key.equals("link")) {
			return link;
		}
		else if ( key.equals("dc:creator")) {
			return dcCreator;
		}
		else if ( key.equals("description")) {
			return description;
		}
		else if ( key.equals("guid")) {
			return guid;
		}
		else {
			return null;
		}
	}
}
