package app.torlenix.netlib.controllers;

import android.util.Log;

import app.torlenix.netlib.models.RSSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Receives the document element callbacks on a xml document to be parsed.
 * All the information is kept in a RSSObject.
 * @see RSSObject
 */
public class RSSFeedHandler extends DefaultHandler {

    public static final String TAG = RSSFeedHandler.class.getSimpleName();
    private RSSObject mRssObject = null;
    /**
     * Text for the current element is collected here across characters() calls. It is reset at
     * item and field start tags.
     */
    private StringBuilder builder = new StringBuilder();
    private boolean mInRss = false;
    private boolean mInChannel = false;
    private boolean mInItem = false;
    /**
     * Holds the fields of the item being parsed. It is null until the first item starts.
     */
    HashMap<String, String> itemMap = null;
    private Attributes mAttributes = null;
    private HashMap<String, Boolean> mInSubField = new HashMap<String, Boolean>();
    
    /**
     * Matched against qName, so prefixes such as dc: and content: must appear in the document
     * exactly as written here.
     */
    private List<String> itemFields;
    private List<String> itemCompoundFields;

    public RSSFeedHandler() {
        mRssObject = new RSSObject();
        
        itemFields = new ArrayList<String>();
        itemFields.add("title");
        itemFields.add("pubDate");
        itemFields.add("link");
        itemFields.add("dc:creator");
        itemFields.add("description");
        itemFields.add("guid");
        itemFields.add("content:encoded");
        itemFields.add("comments");
        itemFields.add("enclosure");
        
        itemFields.add("media:thumbnail");
        
        // For compound fields only the open or closed state is tracked in mInSubField. Their text
        // is not stored in the item.
        itemCompoundFields = new ArrayList<String>();
        itemCompoundFields.add("media:content");
    }

    /**
     * Parsing started
     */
    @Override
    public void startDocument() throws SAXException {
    }

    /**
     * Parsing stopped
     */
    @Override
    public void endDocument() throws SAXException {
    }

    /**
     * Parser has opened an element tag
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // qName includes any namespace prefix, for example media:content. localName is not used.
        if (qName.equals("rss")) {
            startRss();
        } else if (qName.equals("channel")) {
            startChannel();
        } else if (qName.equals("item")) {
            startItem(attributes);
        } else if(itemFields.contains(qName)) {
            startItemField(qName, attributes);
        } else if(itemCompoundFields.contains(qName)) {
        	startItemCompoundField(qName);
        }
    }
    
    /**
     * Parser has closed an element tag
     */
    @Override
    public void endElement(String uri, String localName,
            String qName) throws SAXException {
        if (qName.equalsIgnoreCase("rss")) {
            mInRss = false;
        } else if (qName.equalsIgnoreCase("channel")) {
            mInChannel = false;
        } else if (qName.equalsIgnoreCase("item")) {
            endItem();
        } else if(itemFields.contains(qName)) {
            readItemField(qName);
        } else if(itemCompoundFields.contains(qName)) {
        	readItemCompoundField(qName);
        }
    }

    /**
     * Receives element text content
     */
    @Override
    public void characters(char[] ch, int start,
            int length) throws SAXException {
        // One text node may arrive in several characters() calls. Appending joins the pieces.
        builder.append(ch, start, length);
    }
    
    private void startRss() {
        mInRss = true;
    }
    
    private void startChannel() {
        mInChannel = true;
    }
    
    private void startItem(Attributes attributes) {
        mInItem = true;
        builder = new StringBuilder();
        itemMap = new HashMap<String, String>();
        mAttributes = attributes;
    }
    
    /**
     * Start reading an item field. Clear values in the
     * string StringBuilder and keep a copy of the field's attributes, which
     * the parser reuses for the next element
     * @param field
     */
    private void startItemField(String field, Attributes attributes) {
        builder = new StringBuilder();
        mAttributes = new AttributesImpl(attributes);
    }
    
    /**
     * Start reading a compound item field. Clear values in the
     * string StringBuilder
     * @param field
     */
    private void startItemCompoundField(String field) {
        builder = new StringBuilder();
        mInSubField.put(field, true);
    }
    
    private void endItem() {
        mInItem = false;
        // The item is added on its end tag. An item with no tracked fields adds an empty map.
        mRssObject.items.add(itemMap);
    }
    
    /**
     * Read field data into an item in mRssObject
     * @param field
     */
    private void readItemField(String field) {
        // Tracked fields outside an item, such as a channel-level title, are logged and dropped.
        if(!mInItem) {
            Log.d(TAG, "Not in an item for field: " + field);
        } else {
        	// The value is all text since the last reset, including surrounding whitespace and the
        	// text of any untracked child elements.
        	String value = builder.toString();
        	if(mAttributes != null) {
        		if(field.equals("enclosure")) {
        			value = mAttributes.getValue("url");
        		} else if(field.equals("itunes:image")) {
        			value = mAttributes.getValue("href");
        		} else if(field.equals("media:thumbnail")) {
        			value = mAttributes.getValue("url");
        		}
        	}
        	
        	Log.d(TAG, "Item " + field + " -> " + value);
        	itemMap.put(field, value);
        }
    }
    
    /**
     * Mark a compound field as finished if inside an item
     * @param field
     */
    private void readItemCompoundField(String field) {
        if(!mInItem) {
            Log.d(TAG, "Not in an item for field: " + field);
        } else {
            mInSubField.put(field, false);
            Log.d(TAG, "Item Compound " + field);
        }
    }

    /**
     * Returns the RSSObject java representation of an rss feed
     * @return this object
     */
    public RSSObject getRSSObject() {
        return mRssObject;
    }
    
}
