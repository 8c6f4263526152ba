/*
 * Turns an XML-RPC methodResponse document, read from a Reader, into an XmlRpcResponseObject that
 * holds a flat list of ResponseValue entries. parse sets up a pull parser and hands it to
 * readResponse, which goes into params or fault. Each level then calls the next reader down: param
 * or fault value, then readField, readStruct, readMember and readValue. Each reader loops until
 * the end tag of its own element, so the caller's loop stays in step. Elements a reader does not
 * expect are passed over with skip, and a fault response is the same list with its fault flag set.
 */
package app.torlenix.netlib.models;

import android.util.Log;
import android.util.Pair;
import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.torlenix.netlib.models.XmlRpcResponseObject.ResponseValue;

public class XmlRpcResponseParser {
	
	protected static final String TAG = "XmlRpcResponseParser";
	
	/**
	 * Passed as the namespace to require(), where null means the namespace is not checked.
	 */
    // We don't use namespaces
    private static final String ns = null;
    
	public XmlRpcResponseParser() {
		
	}
	
	/**
	 * The reader is closed in the finally block whether parsing succeeds or throws, so the caller
	 * gives up ownership of it. With namespace processing off, require() matches on the plain tag
	 * name. nextTag moves past the prolog to the root element, which readResponse then requires to
	 * be methodResponse.
	 */
	public XmlRpcResponseObject parse(Reader in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in);
            parser.nextTag();
            return readResponse(parser);
        } finally {
            if (in != null) { in.close(); }
        }
	}
	
	/**
	 * Returns null when methodResponse has neither a params child nor a fault child. If both
	 * appear, the later one replaces the earlier. The loop stops at methodResponse's own end tag
	 * because every child start tag is consumed through its end, either by a reader or by skip.
	 */
	private XmlRpcResponseObject readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {

		XmlRpcResponseObject response = null;
		
		parser.require(XmlPullParser.START_TAG, ns, "methodResponse");

	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
			}
			    
	        String name = parser.getName();
			
	        if (name.equals("params")) {
	            response = readParams(parser);
			} else if (name.equals("fault")) {
	            response = readFault(parser);
				if (response != null) {
					response.fault = true;
				}
			} else {
	            skip(parser);
			}
		}

	    return response;
	}
	
	/**
	 * Each param adds its entries in document order, and all of them go into one response. A
	 * params element with no param gives a response whose values list is empty.
	 */
	private XmlRpcResponseObject readParams(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		XmlRpcResponseObject response = new XmlRpcResponseObject();
		
		parser.require(XmlPullParser.START_TAG, ns, "params");

	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
			}
			    
	        String name = parser.getName();
			
	        if (name.equals("param")) {
                ArrayList<XmlRpcResponseObject.ResponseValue> value = readParamValue(parser);
                response.values.addAll(value);
			} else {
	            skip(parser);
			}
		}

	    return response;
	}
	
	/**
	 * Only value children are read. A struct inside the value yields one entry per member,
	 * appended in document order.
	 */
	private XmlRpcResponseObject readFault(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		XmlRpcResponseObject response = new XmlRpcResponseObject();
		
		parser.require(XmlPullParser.START_TAG, ns, "fault");

	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
			}
			    
	        String name = parser.getName();
			
	        if (name.equals("value")) {
                ArrayList<ResponseValue> value = readFaultValue(parser);
                response.values.addAll(value);
			} else {
	            skip(parser);
			}
		}

	    return response;
	}
	
	/**
	 * Each child start tag inside param goes to readField, and the list is replaced rather than
	 * extended, so only the last child's entries are returned. For the usual value child,
	 * readField passes its own list to readValue, so a struct inside the value comes back as one
	 * entry per member.
	 */
	private ArrayList<ResponseValue> readParamValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		parser.require(XmlPullParser.START_TAG, ns, "param");
		ArrayList<ResponseValue> value = new ArrayList<ResponseValue>();

		Log.d(TAG,"Param value");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {			
				continue;
			}
			String field = parser.getName();
			Log.d(TAG,"Param value = " + field);
			value = readField(parser, field);
		}
		
		return value;
	}
	
	/**
	 * Reads the children of a fault's value element. A struct child goes through readField to
	 * readStruct and becomes one entry per member.
	 */
	private ArrayList<XmlRpcResponseObject.ResponseValue> readFaultValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		parser.require(XmlPullParser.START_TAG, ns, "value");

        ArrayList<XmlRpcResponseObject.ResponseValue> value = new ArrayList<XmlRpcResponseObject.ResponseValue>();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String field = parser.getName();
			value = readField(parser, field);
		}
		
		return value;
	}

    /**
     * A struct, or a value holding one, gives one entry per member. Any other element gives a
     * single entry named "<value>", with its type and text taken from readValue.
     */
    private ArrayList<ResponseValue> readField(XmlPullParser parser, String fieldName) throws
            IOException, XmlPullParserException {

        ArrayList<ResponseValue> result = new ArrayList<ResponseValue>();
        if (fieldName.equals("struct")) {
            result.addAll(readStruct(parser, fieldName));
        } else {
            // Passing result as the members list lets readValue add a nested struct's members
            // directly to it. If the list is non-empty afterwards, a struct was found and the
            // plain value pair is dropped.
            Pair<String, String> value = readValue(parser, fieldName, result);
            if (!result.isEmpty()) {
                return result;
            }
            // ResponseValue is an inner class, so it needs an enclosing XmlRpcResponseObject; temp
            // exists only to provide one.
            XmlRpcResponseObject temp = new XmlRpcResponseObject();
            XmlRpcResponseObject.ResponseValue rv = temp.new ResponseValue();
            rv.name = "<value>";
            rv.valueType = value.first;
            rv.value = value.second;
            result.add(rv);
        }
        return result;
    }

    /**
     * Each child start tag of struct is read as a member, and readMember requires it to be named
     * member. An empty struct gives an empty list.
     */
    private ArrayList<ResponseValue> readStruct(XmlPullParser parser, String fieldName) throws
            IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, ns, "struct");
        ArrayList<ResponseValue> result = new ArrayList<ResponseValue>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
			String member = parser.getName();
            result.add(readMember(parser, member));
        }
        return result;
    }

    /**
     * Fills the name from the name child, and the type and text from the value child. A missing
     * child leaves that field unset here. Because null is passed as members, a struct nested in a
     * member's value is not flattened: it is skipped and recorded as type "struct" with empty
     * text.
     */
    private XmlRpcResponseObject.ResponseValue readMember(XmlPullParser parser, String fieldName) throws
            IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "member");

        XmlRpcResponseObject temp = new XmlRpcResponseObject();
        XmlRpcResponseObject.ResponseValue result = temp.new ResponseValue();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String member = parser.getName();
            if (member.equals("name")) {
                result.name = readName(parser, member);
            } else if (member.equals("value")) {
                Pair<String, String> value = readValue(parser, member, null);
                result.valueType = value.first;
                result.value = value.second;
            }
        }

        return result;
    }

    /**
     * Used both for member names and for typed scalar values. It reads one text event and then
     * moves to the end tag. For an empty element such as <string/>, next() lands on the end tag at
     * once and null is returned.
     */
    private String readName(XmlPullParser parser, String fieldName) throws
            IOException, XmlPullParserException {
        String result = null;

        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        // remove <![CDATA[]]> tags around values if needed.
        if ((result != null) && (result.contains("<![CDATA["))) {
            // For example, the text "<![CDATA[ abc ]]>" becomes "abc". Text without the opening
            // marker is returned untrimmed.
            result = result.replace("<![CDATA[", "").replace("]]>", "").trim();
        }

        return result;
    }

    private Pair<String, String> readValue(XmlPullParser parser, String fieldName,
            ArrayList<ResponseValue> members) throws IOException, XmlPullParserException {
        // An empty value element yields ("", ""). The type is the child tag name, so
        // <value><int>4</int></value> gives ("int", "4"), and text with no type child is a
        // string. With several typed children, the last one wins. A struct's members go to
        // members when that is given; otherwise a struct or an array is skipped whole.
        Pair<String, String> result = Pair.create("", "");
        parser.require(XmlPullParser.START_TAG, ns, "value");

        while (parser.next() != XmlPullParser.END_TAG) {
            // Text is kept as a string only while no type has been set. Whitespace between <value>
            // and a typed child first sets ("string", whitespace), and the typed child then
            // overwrites it. Text that follows a typed child is ignored.
            if (parser.getEventType() == XmlPullParser.TEXT && result.first.length() == 0) {
                result = Pair.create("string", parser.getText());
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

			String field = parser.getName();
			// The struct's members go into the caller's list and result stays as it was, so
			// readField sees a non-empty list and ignores the pair.
			if (field.equals("struct") && members != null) {
				members.addAll(readStruct(parser, field));
			} else if (field.equals("struct") || field.equals("array")) {
				skip(parser);
				result = Pair.create(field, "");
			} else {
				// getFieldValue returns null for an empty typed element, so <string/> gives
				// ("string", null).
				result = Pair.create(field, getFieldValue(parser, field));
			}
        }

        return result;
    }

	private String getFieldValue(XmlPullParser parser, String fieldName) throws IOException, XmlPullParserException {
		
		return readName(parser, fieldName);
	}
    
    /**
     * Consumes the current element and all of its descendants, leaving the parser on that
     * element's end tag. depth counts the open tags: for <a><b/></a> it goes 1, 2, 1, 0. Throws
     * when the parser is not on a start tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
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
