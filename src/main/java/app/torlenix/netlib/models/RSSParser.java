package app.torlenix.netlib.models;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RSSParser {
	protected static final String TAG = RSSParser.class.getSimpleName();
	private static final String ns = null;

	/**
	 * Parses an RSS document from the reader. The reader is always closed afterwards, even when
	 * parsing throws.
	 */
	public RSSObject parse(Reader stream) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();

			// Prefixes stay part of tag names (for example "media:content" and "dc:creator"), and
			// the name checks below rely on that.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream);
			// Moves past the prolog to the root element, which readFeed requires to be <rss>.
			parser.nextTag();

			return readFeed(parser);
		} 
		finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	// Returns the first channel (null if it could not be read), or an empty object if there is none.
	private RSSObject readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
		RSSObject ret = null;
		parser.require(XmlPullParser.START_TAG, ns, "rss");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("channel")) {
				try {
					// Any exception while reading the channel leaves ret null, and that null is
					// what gets returned.
					ret = readChannel(parser);
				} catch (Exception e) {
					Log.d(TAG, "Could not read the channel", e);
				}
				return ret;
			} else {
				skip(parser);
			} 
		}
		if (ret == null) {
			ret = new RSSObject();
		}
		return ret;
	}

	
	private RSSObject readChannel(XmlPullParser parser) throws XmlPullParserException, IOException {
		RSSObject retObj = new RSSObject();
		parser.require(XmlPullParser.START_TAG, ns, "channel");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("item")) {
				HashMap<String, String> item = null;
				try {
					// A failed item is logged and left out; reading goes on with the following
					// tags.
					item = readItem(parser);
				} catch (XmlPullParserException e) {
					Log.d(TAG, "Could not get item: " + name + " (probably nested tags or missing </item>).");
					e.printStackTrace();
				}
				if (item != null) {
					retObj.items.add(item);
				}
			} else { 
				try {
					// A repeated channel tag overwrites the earlier value.
					retObj.channelInfo.put(name, readChannelTag(parser, name));
				} catch (XmlPullParserException e) {
					Log.d(TAG, "Could not get channel tag: " + name + " (probably nested tags).");
				}
			}
		}
		Log.d(TAG,"Object items found: " + retObj.items.size());
		return retObj;
	}
	
	/**
	 * Gets channel tags (stuff before <item>s).
	 * @param parser
	 * @param fieldName - this is the field name we're looking for.
	 * @return The value of the field.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private String readChannelTag(XmlPullParser parser, String fieldName) throws XmlPullParserException, IOException {
 		parser.require(XmlPullParser.START_TAG, ns, fieldName);
 		String value = "";
		// The value is the tag's own text, or the text of its last child element; it stays empty if
		// there is neither.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.TEXT && TextUtils.isEmpty(value)) {
				value = parser.getText();
			}
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			Pair<String, String> readData = readField(parser, name);
            value = readData.second;
		}
		return value;
	}

	// Parses the contents of an item, reading each child tag as a field.
	// <item>
	//     <title>
	//     <link>
	//     <description>
	//     <pubDate>
	//     <comments>
	//     <category domain=
	//     <guid>
	private HashMap<String,String> readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "item");
		HashMap<String,String> item = new HashMap<String,String>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
            Pair<String, String> itemPair = readField(parser, name);
            // A repeated field name overwrites the earlier value in the map.
            item.put(itemPair.first, itemPair.second);
		}
		return item;
	}

	// Processes subtags in the feed.
	private Pair<String,String> readField(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		String value = "";
        // The key is the tag name, except that media:content holding a thumbnail is keyed
        // "media:thumbnail".
        String key = tag;
		if (tag.equals("media:content")) {
			parser.require(XmlPullParser.START_TAG, ns, "media:content");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("media:thumbnail")) {
					// The url attribute becomes the value; if there are several thumbnails, the
					// last one wins.
					key = name;
					value = getAttributeValue(parser, "url");
				}
				// Consumes each child so that the loop ends on </media:content>.
				readField(parser, name);
			}
		} 
		else if (tag.equals("enclosure")) {
			value = getAttributeValue(parser,"url");
			// skip() leaves the parser on the element's own end tag, as the require below expects.
			skip(parser);
		}
		else if (tag.equals("itunes:image")) {
			value = getAttributeValue(parser, "href");
			skip(parser);
		}
		else {
			// Null for an empty element. An element holding child elements is read past its
			// children to its own end tag.
			value = readText(parser);
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					skip(parser);
				}
				parser.next();
			}
			// Strip literal CDATA markers from the text, if any.
			if ( value != null && value.contains("<![CDATA[")) {
				value = value.replace("<![CDATA[","").replace("]]>","").trim();
			}
		}
		parser.require(XmlPullParser.END_TAG, ns, tag);
		return Pair.create(key,value);
	}

	// Extracts the text value of the current tag, or null if it has none.
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = null;
		// After the text, nextTag() moves onto the end tag; otherwise the parser already stands on
		// the following event.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}
	
	// Gets attribute value by name
	private String getAttributeValue(XmlPullParser parser, String attrName) throws IOException, XmlPullParserException {
		// Null when the attribute is absent.
		String result = parser.getAttributeValue(null,attrName);
		if ( result != null && result.contains("<![CDATA[")) {
			return result.replace("<![CDATA[","").replace("]]>","").trim();
		}
		return result;
	}
	
	/**
	 * Consumes the current element and all its children, ending on its matching end tag. Example:
	 * for <a><b/></a> the depth goes 1, 2, 1, 0.
	 */
	static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
