/*
 * Builds an XML-RPC request that creates a post through the wp.newPost method, handing URL, basic
 * credentials, method name and serialized params to the XmlRpcInterface consumer. The constructor
 * seeds the content map with post type and publish status; setPostStatus and addParam add or
 * overwrite entries before getParams serializes them. getParams lays out blog id, username,
 * password and the content struct in that fixed order.
 */
package app.torlenix.utils.models;

import android.text.TextUtils;
import android.util.Pair;

import app.torlenix.netlib.models.XmlRpcInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordpressPost implements XmlRpcInterface{
	public static final String TITLE = "post_title";
	public static final String CONTENT = "post_content";
	
	public String url;
	public String basicUser;
	public String basicPassword;
	public String username;
	public String password;
	public String method;
	/**
	 * Maps each struct member name to a pair of XML-RPC type tag and raw value; putting an
	 * existing key replaces its entry.
	 */
	public HashMap<String, Pair<String, String>> content;
	
	public WordpressPost(String url, String username, String password){
		this.url = url;
		this.username = username;
		this.password = password;
		
		this.method = "wp.newPost";
		
		this.content = new HashMap<String, Pair<String, String>>();
		this.content.put("post_type", new Pair<String, String>("string", "post"));
		this.content.put("post_status", new Pair<String, String>("string", "publish"));
	}
	
	/**
	 * Overwrites the publish status seeded by the constructor.
	 */
	public void setPostStatus(String status){
		this.content.put("post_status", new Pair<String, String>("string", status));
	}
	
	public void addParam(String key, String type, String value){
		if(this.content != null){
			this.content.put(key, new Pair<String, String>(type, value));
		}
	}
	
	@Override
	public String getUrl() {
		return this.url;
	}
	
	public void setBasicCreds(String username, String password){
		this.basicUser = username;
		this.basicPassword = password;
	}
	
	@Override
	public Pair<String, String> getBasicCreds() {
		// Both halves stay null until setBasicCreds is called.
		return new Pair<String, String>(this.basicUser, this.basicPassword);
	}
	
	@Override
	public String getMethodCall() {
		return this.method;
	}
	
	/**
	 * Emits one member per map entry in HashMap iteration order, e.g. TITLE with type string and
	 * value Hi becomes <member><name>post_title</name><value><string>Hi</string></value></member>;
	 * only the value text is HTML-escaped, the key and type tag are inserted as given.
	 */
	private String getContentString(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("<struct>");
		for(Map.Entry<String, Pair<String, String>> entry : this.content.entrySet()){
			Pair<String, String> value = entry.getValue();
			buffer.append("<member>");
			buffer.append("<name>");
			buffer.append(entry.getKey());
			buffer.append("</name>");
			buffer.append("<value>");
				buffer.append("<" + value.first + ">");
				buffer.append(TextUtils.htmlEncode(value.second));
				buffer.append("</" + value.first + ">");
			buffer.append("</value>");
			buffer.append("</member>");
		}
		buffer.append("</struct>");
		
		return buffer.toString();
	}
	
	@Override
	public List<String> getParams() {
		// Appends four params by position: blog id 0, then username, then password, then the
		// content struct, so reordering changes which value is read as which.
		ArrayList<String> params = new ArrayList<String>();
		String cellStart = "<param><value>";
		String cellEnd = "</value></param>";
		
		//Blog ID
		params.add("<param><value><int>0</int></value></param>");
		
		//WordPress Credentials
		params.add(cellStart + "<string>" + TextUtils.htmlEncode(this.username) + "</string>" + cellEnd);
		params.add(cellStart + "<string>" + TextUtils.htmlEncode(this.password) + "</string>" + cellEnd);
		
		//Content WP structure
		params.add(cellStart + getContentString() + cellEnd);
		
		return params;
	}
}
