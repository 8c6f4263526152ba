/*
 * Holds a parsed XML-RPC reply: a fault flag that is false at construction, plus named values.
 */
package app.torlenix.netlib.models;

import java.util.ArrayList;

public class XmlRpcResponseObject {

    public boolean fault;
    public ArrayList<ResponseValue> values = new ArrayList<ResponseValue>();

    public XmlRpcResponseObject() {
        fault = false;
    }
    
    /**
     * Returns the first match in list order, or null; a null name argument throws
     * NullPointerException.
     */
    public ResponseValue findValue(String name) {
        for (int i=0; i < values.size(); i++) {
            if (name.equals(values.get(i).name)) {
                return values.get(i);
            }
        }
        return null;
    }
    
    public class ResponseValue {
        //For <member>
        public String name;
        public String valueType;
        public String value;
    }
}
