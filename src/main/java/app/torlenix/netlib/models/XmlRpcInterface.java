/*
 * Supplies what an XML-RPC call needs: endpoint URL, method name, a credential pair and string
 * parameters.
 */
package app.torlenix.netlib.models;

import android.util.Pair;

import java.util.List;

/**
 * Interface for passing XMLRPC values
 *
 */
public interface XmlRpcInterface {
	public String getUrl();
	public String getMethodCall();
	public Pair<String,String> getBasicCreds();
	public List<String> getParams();
}
