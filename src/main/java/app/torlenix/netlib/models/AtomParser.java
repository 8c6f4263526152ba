/*
 * Pull-parses an Atom document. parse positions the parser on the root element, and readFeed walks
 * the root's children, storing the feed title and subtitle and turning each entry into a string
 * map through readEntry. Every reader method consumes exactly its own element and ends on its
 * END_TAG, so the enclosing loop's next() moves on to the sibling. Elements it does not handle go
 * to RSSParser.skip. Namespace processing is off, so a prefixed tag keeps its prefix in the name
 * and matches none of the cases.
 */
package app.torlenix.netlib.models;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an Atom feed into one map per <entry>, under the keys that Feed.whichField knows.
 */
public class AtomParser {
	protected static final String TAG = AtomParser.class.getSimpleName();
	/**
	 * A null namespace in require matches an element in any namespace.
	 */
	private static final String ns = null;

	/**
	 * Parses an Atom document from the reader, which is always closed afterwards.
	 */
	public AtomObject parse(Reader stream) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream);
			// Moves past the prolog and whitespace to the root start tag, which require then
			// insists is <feed>.
			parser.nextTag();

			return readFeed(parser);
		}
		finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	private AtomObject readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
		AtomObject ret = new AtomObject();
		parser.require(XmlPullParser.START_TAG, ns, "feed");
		// Stops at the first END_TAG on this level, which is </feed> because every child is
		// consumed completely.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("entry")) {
				ret.entries.add(readEntry(parser));
			} else if (name.equals("title")) {
				ret.title = readText(parser);
			} else if (name.equals("subtitle")) {
				ret.summary = readText(parser);
			} else {
				RSSParser.skip(parser);
			}
		}
		return ret;
	}

	// <entry>: id, title, link href, summary, content, published/updated, author name, category term
	private HashMap<String, String> readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "entry");
		HashMap<String, String> entry = new HashMap<String, String>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Atom names map onto the keys RSS items use: id becomes guid, summary becomes
			// description, published or updated becomes pubDate.
			if (name.equals("id")) {
				entry.put("guid", readText(parser));
			} else if (name.equals("title")) {
				entry.put("title", readText(parser));
			} else if (name.equals("link")) {
				// The alternate link (or one with no rel) is the entry's page.
				String rel = parser.getAttributeValue(null, "rel");
				if (rel == null || rel.equals("alternate")) {
					// The href is read before skipping because attributes belong only to the start
					// tag.
					entry.put("link", parser.getAttributeValue(null, "href"));
				}
				// Consumes the link through its end tag, whether or not it had text.
				RSSParser.skip(parser);
			} else if (name.equals("summary")) {
				entry.put("description", readText(parser));
			} else if (name.equals("content")) {
				entry.put("content", readText(parser));
			} else if (name.equals("published") || (name.equals("updated") && !entry.containsKey("pubDate"))) {
				entry.put("pubDate", readText(parser));
			} else if (name.equals("author")) {
				entry.put("author", readAuthor(parser));
			} else if (name.equals("category")) {
				entry.put("category", parser.getAttributeValue(null, "term"));
				RSSParser.skip(parser);
			} else {
				RSSParser.skip(parser);
			}
		}
		// An entry with content and no summary shows its content.
		if (!entry.containsKey("description")) {
			// When there is neither summary nor content, description is stored as null.
			entry.put("description", entry.get("content"));
		}
		return entry;
	}

	private String readAuthor(XmlPullParser parser) throws XmlPullParserException, IOException {
		String author = null;
		// Runs until </author>, keeping the last <name> found.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("name")) {
				author = readText(parser);
			} else {
				RSSParser.skip(parser);
			}
		}
		return author;
	}

	// The text of the current element; an empty element gives "".
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		// Example: for <title>Hi</title>, next gives TEXT "Hi" and nextTag lands on </title>. For
		// <title/>, next is already the END_TAG, so no extra step is taken.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}
}
