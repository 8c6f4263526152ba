package app.torlenix.netlib.controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Pair;

import app.torlenix.netlib.models.FeedInterface;
import app.torlenix.netlib.models.MediaInterface;
import app.torlenix.netlib.models.XmlRpcInterface;
import app.torlenix.netlib.tasks.DownloadInterface;
import app.torlenix.netlib.tasks.GeocodeListener;
import app.torlenix.netlib.tasks.GeocodeTask;
import app.torlenix.netlib.tasks.GetFileTask;
import app.torlenix.netlib.tasks.GetUrlContentTask;
import app.torlenix.netlib.tasks.OpenWeatherInterface;
import app.torlenix.netlib.tasks.OpenWeatherTask;
import app.torlenix.netlib.tasks.RunScriptInterface;
import app.torlenix.netlib.tasks.RunScriptTask;
import app.torlenix.netlib.tasks.UrlContentInterface;
import app.torlenix.netlib.tasks.WorldWeatherInterface;
import app.torlenix.netlib.tasks.WorldWeatherTask;
import app.torlenix.netlib.tasks.XMLDownloadTask;
import app.torlenix.netlib.tasks.XmlRpcResultInterface;
import app.torlenix.netlib.tasks.XmlRpcTask;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Interfaces with the network library to allow downloading and uploading
 * to anywhere on the internet. This class serves to hide the complexity
 * of telling the phone to hit the internet.
 */
public class NetLibController {
    
    /**
     * Passed to XMLDownloadTask. The shorter overloads pass null when no format is given.
     */
    public enum FeedFormat {
        RSS,
        ATOM
    }
    
    public enum Registration {
        NONE,
        EXPIRED,
        ACTIVE
    }
    
    public enum RequestType {
        GET,
        POST
    }
    
    /**
     * The singleton keeps the Context from the first getInstance call. Contexts passed to later
     * calls are ignored.
     */
    private static NetLibController mInstance = null;
    private Context mContext;
    
    private NetLibController(Context context) {
        mContext = context;
    }
    
    /**
     * Instantiate a network library connection
     * @param context
     * @return the shared controller
     */
    public static NetLibController getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new NetLibController(context);
        }
        return mInstance;
    }
    
    /**
     * Check to if any network connection exists
     * @return true if connected
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
        (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. That case counts as
        // offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    
    /**
     * Check to if a network connection of the given type exists
     * @return true if connected
     */
    public boolean isNetworkTypeAvailable(int netType) {
    	ConnectivityManager cm =
    			(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);    	
    	// netType is a ConnectivityManager network type constant. A null result, for example an
    	// unsupported type, counts as not connected.
    	NetworkInfo networkInfo = cm.getNetworkInfo(netType);
    	if(networkInfo != null && networkInfo.isConnected()) {
    		return true;
    	}
    	return false;
    }
   
    /**
     * Check to see if the specified list Uri has any rows
     * @param listUri
     * @return true if the list has no rows
     */
    public boolean isItemListEmpty(Uri listUri) {
    	// A null cursor from a failed query is reported as empty.
    	boolean isEmpty = true;
    	ContentResolver cr = mContext.getContentResolver();
    	Cursor cursor = cr.query(listUri, null, null, null, null);
    	if(cursor != null) {
    		// moveToFirst returns false when there are no rows, so the count check only runs on a
    		// non-empty cursor.
    		if(cursor.moveToFirst()) {
    			if(cursor.getCount() > 0) {
    				isEmpty = false;
    			}
    		}
    		cursor.close();
    	}
    	return isEmpty;
    }
    
    /**
     * Make a network call to get the rss/atom feed at the specified url
     * @param name the name of the feed
     * @param url the url to access the feed
     * @param listener called at the end of the download transactions
     */
    public boolean getFeedItems(String name, String url, String userAgent, DownloadInterface listener) {
    	// All the URL overloads chain down to the eight-argument version. Any argument they don't
    	// take is filled with null.
    	return getFeedItems(name, url, userAgent, listener, null);
    }
    
    /**
     * Make a network call to get the rss/atom feed at the specified url
     * @param name the name of the feed
     * @param url the url to access the feed
     * @param listener called at the end of the download transactions
     */
    public boolean getFeedItems(String name, String url, FeedFormat format, String userAgent, DownloadInterface listener) {
    	return getFeedItems(name, url, format, userAgent, listener, null);
    }
    
    /**
     * Make a network call to get the rss/atom feed at the specified url
     * @param name the name of the feed
     * @param url the url to access the feed
     * @param listener called at the end of the download transactions
     */
    public boolean getFeedItems(String name, String url, String userAgent, DownloadInterface listener, FeedInterface intf) {
    	return getFeedItems(name, url, null, userAgent, listener, intf);
    }
    
    /**
     * Make a network call to get the rss/atom feed at the specified url
     * @param name the name of the feed
     * @param url the url to access the feed
     * @param listener called at the end of the download transactions
     */
    public boolean getFeedItems(String name, String url, FeedFormat format, String userAgent,
    		DownloadInterface listener, FeedInterface intf) {
    	return getFeedItems(name, url, format, userAgent, null, null, listener, intf);
    }
    
    /**
     * Make a network call to get the rss/atom feed at the specified url
     * @param name the name of the feed
     * @param url the url to access the feed
     * @param listener called at the end of the download transactions
     */
    public boolean getFeedItems(String name, String url, FeedFormat format, String userAgent,
    		String basicAuthUser, String basicAuthPass, DownloadInterface listener,
    		FeedInterface intf) {
        
        // When offline, this returns false and starts no task, so the listener is never called.
        if(isNetworkAvailable()) {
        	
            XMLDownloadTask feedTask = new XMLDownloadTask(mContext.getApplicationContext(),
            		name, url, format, intf, listener);
            // The shorter overloads pass null for both credentials.
            feedTask.setBasicAuthCreds(basicAuthUser, basicAuthPass);
            // The user agent goes in as the task's execute argument.
            feedTask.execute(userAgent);
            return true;
        }
        return false;
    }
    
    /**
     * Parse the xml data in the given file
     * @param name name of the feed
     * @param xmlFile input stream data
     * @param listener
     * @return true
     */
    public boolean getFeedItems(String name, InputStream xmlFile, DownloadInterface listener) {
    	return getFeedItems(name, xmlFile, listener, null);
    }
    
    /**
     * Parse the xml data in the given file
     * @param name name of the feed
     * @param xmlFile input stream data
     * @param listener
     * @param intf customizations
     * @return true
     */
    public boolean getFeedItems(String name, InputStream xmlFile, DownloadInterface listener,
    		FeedInterface intf) {
    	
        // Parsing a local stream needs no network check, so this always returns true.
        XMLDownloadTask feedTask = new XMLDownloadTask(mContext.getApplicationContext(),
        		name, xmlFile, intf, listener);
        feedTask.execute();
        return true;
    }
    
    
    
    /**
     * Make a network call to get a file / image from the specified url.
     * @param url the url to access the file
     * @param listener called at the end of the download transactions
     */
    public boolean getMediaFile(String url, MediaInterface intf, DownloadInterface listener) {
        
        if(isNetworkAvailable()) {
        	
            // Tasks get the application context, so a running task does not hold on to an
            // activity.
            GetFileTask fileTask = new GetFileTask(mContext.getApplicationContext(), url, intf, listener);
            fileTask.execute();
            return true;
        }
        return false;
    }
    
    /**
     * Send a url request to download the content at that page
     * @param url
     * @param listener
     * @return true if the task was created, false otherwise
     */
    public boolean getUrlContent(String url, String userAgent, UrlContentInterface listener) {
    	
    	if(isNetworkAvailable()) {
    		GetUrlContentTask contentTask = new GetUrlContentTask(mContext.getApplicationContext(),
    				url, listener);
    		contentTask.execute(userAgent);
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Geocode a string address.
	 * @param address the string address
	 * @param listener the interface to notify of response
	 */
	public void getAddressLocation(String address, GeocodeListener listener) {
		// When offline, nothing runs and the listener is never notified. The same holds for the
		// other void request methods below.
		if(isNetworkAvailable()) {
			GeocodeTask geocodeTask = new GeocodeTask(mContext.getApplicationContext(),
					listener);
			geocodeTask.execute(address);
		}
	}

	/**
	 * Use the given gps location to get weather data.
	 * @param pair the latitude, longitude of the location
	 * @param userAgent user agent string
	 * @param intf interface that responds when a weather result is received
	 */
	public void getWeather(Pair<Double, Double> pair, String userAgent, OpenWeatherInterface intf) {
		if(isNetworkAvailable()) {
			// This task gets no context, unlike the others.
			OpenWeatherTask weatherTask = new OpenWeatherTask(pair, userAgent, intf);
			weatherTask.execute();
		}
	}

	/**
	 * Request weather using the world weather api. Must provide a key.
	 * @param location the location as string
	 * @param numOfDays how many days?
	 * @param key api key
	 * @param listener response listener
	 */
	public void getWorldWeather(String location, String numOfDays, String key, String userAgent,
			WorldWeatherInterface listener) {
		if(isNetworkAvailable()) {
			WorldWeatherTask weatherTask = new WorldWeatherTask(location, numOfDays, key, userAgent, listener);
			weatherTask.execute();
		}
	}

	/**
	 * Run an XML-RPC call described by the given interface.
	 * @param url
	 * @param userAgent
	 * @param intf
	 * @param listener
	 */
	public void runXmlRpc(String url, String userAgent, XmlRpcInterface intf,
			XmlRpcResultInterface listener) {
		if(isNetworkAvailable()) {
			XmlRpcTask xmlRpcTask = new XmlRpcTask(mContext.getApplicationContext(), url, intf, listener);
			xmlRpcTask.execute(userAgent);
		}
	}

	/**
	 * Run a server script. The params contains the values to pass to the server.
	 * @param url
	 * @param userAgent
	 * @param params
	 * @param listener
	 */
	public void runScript(String url, String userAgent, RequestType reqType, HashMap<String, String> params, RunScriptInterface listener) {
		// Unlike the other requests, this one does no network check and always starts the task.
		RunScriptTask runScriptTask = new RunScriptTask(mContext.getApplicationContext(), url, reqType, params, listener);
		runScriptTask.execute(userAgent);
	}
}
