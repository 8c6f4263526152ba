/*
 * Downloads an RSS or Atom feed from a URL, or reads RSS XML from a supplied stream, on a
 * background thread, and stores its items through the content resolver at the items URI.
 * doInBackground picks the source. A parse method turns the XML into item maps and sets mCount. A
 * filterExistingItems overload splits those maps into new ones and already-stored ones by the
 * unique field, and putItemsInDatabase applies the updates as one batch and then bulk-inserts the
 * new rows. Date fields become epoch milliseconds through getDateMillis before storing, and
 * onPostExecute reports the name, the success flag and the parsed count to the listener on the UI
 * thread.
 */
package app.torlenix.netlib.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.controllers.RSSFeedHandler;
import app.torlenix.netlib.models.AtomObject;
import app.torlenix.netlib.models.AtomParser;
import app.torlenix.netlib.models.Feed;
import app.torlenix.netlib.models.FeedInterface;
import app.torlenix.netlib.models.RSSFeedObject;
import app.torlenix.netlib.models.RSSItem;
import app.torlenix.netlib.models.RSSObject;
import app.torlenix.netlib.models.RSSParser;
import app.torlenix.netlib.providers.ProviderManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The first execute parameter, when given, is read as the User-Agent string. publishProgress is
 * never called, and the Boolean result is true only when a feed was parsed and stored without a
 * caught exception.
 */
public class XMLDownloadTask extends AsyncTask<Object, Integer, Boolean> {

    private static final String TAG = "XMLDownloadTask";

    /**
     * Every content resolver call goes through this; when it is null, doInBackground returns false
     * before touching any source.
     */
    private Context mContext = null;

    /**
     * Written into each inserted row's feed-name column and used to select this feed's existing
     * and updated rows, so items of different feeds stay apart.
     */
    private String mName = null;

    /**
     * When non-empty, the network source takes precedence over mXmlInputStream, even if both are
     * set.
     */
    private String mUrl = null;

    /**
     * On the URL path, any non-null value other than RSS selects the Atom parser. The stream path
     * parses RSS whatever this holds.
     */
    private NetLibController.FeedFormat mFeedFormat = NetLibController.FeedFormat.RSS;

    private InputStream mXmlInputStream = null;

    /**
     * Supplies the per-feed column mapping and the unique, date, update and feed-name fields. The
     * constructors replace null with a default Feed, so it is never null afterwards.
     */
    private FeedInterface mRssInterface = null;

    /**
     * Sent as the request header and also placed in the process-wide http.agent property for the
     * duration of the download.
     */
    private String mUserAgent = "Android";

    private DownloadInterface mListener = null;

    /**
     * Counts the items or entries as parsed, before filtering, so it includes ones already stored.
     * Each parse resets it to 0 first, and it stays 0 when parsing fails.
     */
    private int mCount = 0;

    /**
     * Each task has its own formatters, so no SimpleDateFormat is shared between tasks on
     * different threads. Feeds write their dates in English, and the Atom form's Z is UTC.
     */
    private SimpleDateFormat feedDateFormat;

    private SimpleDateFormat feedDateFormat2;

    private SimpleDateFormat feedDateFormat3;

    private SimpleDateFormat feedDateFormatAtom;

    /**
     * The Authorization header is added only when both the user and the password are non-null.
     */
    private String mBasicAuthUser = null;

    private String mBasicAuthPass = null;

    /**
     * With no URL set, doInBackground reads this stream and always parses it as RSS.
     */
    public XMLDownloadTask(Context ctx, String name, InputStream xmlInputStream, FeedInterface rssInterface, DownloadInterface listener) {
        this.feedDateFormat = new SimpleDateFormat("EEE, dd MMM yyyyy HH:mm:ss z", Locale.US);
        this.feedDateFormat2 = new SimpleDateFormat("MMM dd yyyy HH:mm:ss z", Locale.US);
        this.feedDateFormat3 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        this.feedDateFormatAtom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        this.feedDateFormatAtom.setTimeZone(TimeZone.getTimeZone("UTC"));
        mContext = ctx;
        mName = name;
        mXmlInputStream = xmlInputStream;
        mRssInterface = rssInterface;
        mListener = listener;

        // Later code calls the feed interface without null checks, so a default Feed stands in
        // when none is given.
        if (mRssInterface == null)
            mRssInterface = new Feed();

    }

    /**
     * A null format also leads to the RSS path in getItems, because only a non-null, non-RSS value
     * selects Atom.
     */
    public XMLDownloadTask(Context ctx, String name, String url, NetLibController.FeedFormat format, FeedInterface rssInterface, DownloadInterface listener) {
        this.feedDateFormat = new SimpleDateFormat("EEE, dd MMM yyyyy HH:mm:ss z", Locale.US);
        this.feedDateFormat2 = new SimpleDateFormat("MMM dd yyyy HH:mm:ss z", Locale.US);
        this.feedDateFormat3 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        this.feedDateFormatAtom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        this.feedDateFormatAtom.setTimeZone(TimeZone.getTimeZone("UTC"));
        mContext = ctx;
        mName = name;
        mUrl = url;
        mRssInterface = rssInterface;
        mListener = listener;

        if (mRssInterface == null)
            mRssInterface = new Feed();

        mFeedFormat = format;
    }

    /**
     * Keeps the field's RSS default, so this URL download is always parsed as RSS.
     */
    public XMLDownloadTask(Context ctx, String name, String url, FeedInterface rssInterface, DownloadInterface listener) {
        this.feedDateFormat = new SimpleDateFormat("EEE, dd MMM yyyyy HH:mm:ss z", Locale.US);
        this.feedDateFormat2 = new SimpleDateFormat("MMM dd yyyy HH:mm:ss z", Locale.US);
        this.feedDateFormat3 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        this.feedDateFormatAtom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        this.feedDateFormatAtom.setTimeZone(TimeZone.getTimeZone("UTC"));
        mContext = ctx;
        mName = name;
        mUrl = url;
        mRssInterface = rssInterface;
        mListener = listener;

        if (mRssInterface == null)
            mRssInterface = new Feed();
    }

    /**
     * Takes effect only if called before execute, since getItems reads these fields on the
     * background thread.
     */
    public void setBasicAuthCreds(String user, String pass) {
        this.mBasicAuthUser = user;
        this.mBasicAuthPass = pass;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Boolean result = false;

        if (mContext == null)
            return result;

        // If we have params, get the user agent string
        // from the first param
        if (!TextUtils.isEmpty(mUrl)) {
            Log.d(TAG, "XML URL: " + mUrl);
            // Only the URL path reads the user agent, and params[0] must be a String or the cast
            // throws.
            if (params.length > 0)
                mUserAgent = (String) params[0];

            result = getItems();
        } else if (mXmlInputStream != null) {
            Log.d(TAG, "Input stream XML");
            result = getItemsFromFile();
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Both callbacks get the same name and result; only the first also gets mCount.
        mListener.onDoneDownloadingFeed(mName, result, mCount);
        mListener.onDoneDownloading(mName, result);
    }

    /**
     * Passes no selection, so rows of every feed at the items URI are deleted, not just this
     * feed's.
     */
    private void clearItems() {

        ContentResolver cr = mContext.getContentResolver();

        // Delete all items
        cr.delete(ProviderManager.get().getItemsUri(), null, null);
    }

    private boolean getItems() {
        // Download the feed from the URL
        // and put these objects in the database

        if (TextUtils.isEmpty(mUrl)) {
            Log.d(TAG, "Empty items url");
            return false;
        }

        boolean success = true;
        // Saves the process-wide property so it can be restored after the request. It is
        // overwritten only when mUserAgent is non-empty.
        String sysAgent = System.getProperty("http.agent");
        if (!TextUtils.isEmpty(mUserAgent))
            System.setProperty("http.agent", mUserAgent);
        try {

            Log.d( TAG, "(URL) Items Trying: " + mUrl );

            URL url = new URL(this.mUrl);

            BufferedReader r = null;

            // The protocol decides the connection class because the HTTPS cast only holds for
            // https URLs; both branches set the same headers.
            if (url.getProtocol().equalsIgnoreCase("https")) {
            	HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
            	conn.addRequestProperty("User-Agent", mUserAgent);

                if (mBasicAuthUser != null && mBasicAuthPass != null) {
                    final String userPass = mBasicAuthUser + ":" + mBasicAuthPass;
                    // NO_WRAP keeps the encoded "user:pass" on one line, as a header value must
                    // be. getBytes uses the platform default charset.
                    final String base64 = Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);

                    conn.addRequestProperty("Authorization", "Basic " + base64);
                }

            	// getInputStream sends the request. An error status or network failure throws, and
            	// the catch below turns that into a false result.
            	r = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.addRequestProperty("User-Agent", mUserAgent);

                if (mBasicAuthUser != null && mBasicAuthPass != null) {
                    final String userPass = mBasicAuthUser + ":" + mBasicAuthPass;
                    final String base64 = Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);

                    conn.addRequestProperty("Authorization", "Basic " + base64);
                }

            	r = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            }

            // Parse, filter and store must run in this order, because putItemsInDatabase reads the
            // update list that filterExistingItems fills in.
            if (mFeedFormat != null && mFeedFormat != NetLibController.FeedFormat.RSS) {
                // Get the object
                AtomObject object = parseAtom(r);

                // Filter the entries
                object = filterExistingItems(object, ProviderManager.get().getItemsUri(), mRssInterface.uniqueField());

                // Put them in the db
                putItemsInDatabase(object);
                // a feed that could not be parsed is a failure
                success = (object != null);
            } else {
                // Get the object
                RSSObject object = parseRSS(r);

                // Filter the entries
                object = filterExistingItems(object, ProviderManager.get().getItemsUri(), mRssInterface.uniqueField());

                // Put them in the db
                putItemsInDatabase(object);
                // a feed that could not be parsed is a failure
                success = (object != null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d( TAG, "(URL) Problem retrieving item data: " + e.toString() );
            success = false;
        }

        // Runs after success and after a caught exception alike, since the catch falls through to
        // here.
        System.setProperty("http.agent", sysAgent);

        return success;
    }

    private boolean getItemsFromFile() {

        // Parse the XML input stream
        // and put these objects in the database
        boolean success = true;

        if (mXmlInputStream == null) {
            Log.d(TAG, "Invalid XML input stream");
            return false;
        }

        try {

            Log.d( TAG, "(FILE) Items Trying" );

            // Decodes with the platform default charset, and the whole stream goes to the RSS
            // parser whatever mFeedFormat is.
            BufferedReader r = new BufferedReader(new InputStreamReader(this.mXmlInputStream));

            // Get the object
            RSSObject object = parseRSS(r);

            // Filter the entries
            object = filterExistingItems(object, ProviderManager.get().getItemsUri(), mRssInterface.uniqueField());

            // Put them in the db
            putItemsInDatabase(object);
            // a feed that could not be parsed is a failure
            success = (object != null);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d( TAG, "(FILE) Problem retrieving item data: " + e.toString() );
            success = false;
        }

        return success;
    }

    /**
     * SAX-based RSS parse through RSSFeedHandler. Configuration, SAX and I/O exceptions are only
     * printed, so the caller then gets null and mCount stays 0.
     */
    private RSSObject parseRSS2(Reader reader) {

        RSSObject obj = null;

        if (reader == null) {
            Log.d(TAG, "Reader is NULL.  Cannot parse feed");
            return null;
        }

        // Clear the item count
        mCount = 0;

        try {
            InputSource source = new InputSource(reader);

            // Get a SAXParser from the SAXParserFactory
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            // Get the XMLReader of the SAXParser we created
            XMLReader xr = sp.getXMLReader();
            // Create a new ContentHandler and apply it to the XML-Reader
            RSSFeedHandler myRSSFeedHandler = new RSSFeedHandler();
            xr.setContentHandler(myRSSFeedHandler);

            // Parse the xml-data from the reader
            xr.parse(source);
            // Parsing has finished.

            obj = myRSSFeedHandler.getRSSObject();

            // Update the count
            mCount = obj.items.size();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Downloaded item list count: " + mCount);

        return obj;

    }

    /**
     * Pull-parser RSS parse. Returns null when the reader is null or on a parse or read failure,
     * and sets mCount to the parsed item count, or to 0 when the parser gives null.
     */
    private RSSObject parseRSS(Reader reader) {
        RSSObject obj = null;

        if (reader == null) {
            Log.d(TAG, "Reader is NULL.  Cannot parse feed");
            return null;
        }

        // Clear the item count
        mCount = 0;

        try {

            RSSParser parser = new RSSParser();

            obj = parser.parse(reader);

            // Counted before filtering, so a feed whose items are all stored still reports its
            // full size.
            mCount = (obj != null) ? obj.items.size() : 0;

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.d(TAG, "No items object with items array.");
            obj = null;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Problem reading item data from XML.");
            obj = null;
        }

        Log.d(TAG, "Downloaded item list count: " + mCount);

        return obj;
    }

    /**
     * Same flow as parseRSS, but counts Atom entries rather than items.
     */
    private AtomObject parseAtom(Reader reader) {
        AtomObject obj = null;

        if (reader == null) {
            Log.d(TAG, "Reader is NULL.  Cannot parse feed");
            return null;
        }

        // Clear the item count
        mCount = 0;

        try {

            AtomParser parser = new AtomParser();

            obj = parser.parse(reader);

            mCount = (obj != null) ? obj.entries.size() : 0;

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.d(TAG, "No items object with items array.");
            obj = null;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Problem reading item data from XML.");
            obj = null;
        }

        Log.d(TAG, "Downloaded item list count: " + mCount);

        return obj;
    }

    /**
     * The column queried, among this feed's rows, is the feed-specific mapping of uniqueField, or
     * uniqueField itself when no mapping exists. A null cursor yields an empty list, so every
     * entry then counts as new.
     */
    private ArrayList<String> getExistingList(Uri uri, String uniqueField) {
        ContentResolver cr = mContext.getContentResolver();

        String trueField = mRssInterface.whichField(mName, uniqueField);
        if (TextUtils.isEmpty(trueField)) {
            trueField = uniqueField;
        }

        // Rows are limited to this feed's name, so two feeds sharing a unique value do not filter
        // out each other's items.
        Cursor c = cr.query(uri, new String[]{trueField}, mRssInterface.getFeedNameField() + "=?",
                new String[]{mName}, null);

        ArrayList<String> existing = new ArrayList<String>();

        if (c != null) {
            while (c.moveToNext()) {
                // Later lookups use List.contains, a linear scan for each incoming item.
                existing.add(c.getString(0));
            }

            c.close();
        }

        return existing;
    }

    /**
     * Replaces entries with the new ones and fills updateEntries. With stored values a and b,
     * entries whose unique values are a, c and missing give c and the missing one as new; a goes
     * to updateEntries only if isUpdateField allows it. Null or empty input is returned unchanged.
     */
    private AtomObject filterExistingItems(AtomObject obj, Uri uri, String field) {
        if (obj == null || obj.entries == null || obj.entries.size() < 1) {
            Log.d(TAG, "(ATOM) Item filter list is empty");
            return obj;
        }

        ArrayList<HashMap<String,String>> newList = new ArrayList<HashMap<String,String>>();
        ArrayList<HashMap<String,String>> updateList = new ArrayList<HashMap<String,String>>();

        // Get a list of existing items
        ArrayList<String> existing = getExistingList(uri, field);
        Log.d(TAG, "(ATOM) Beginning filter on " + field + " for " + uri.toString());

        for (int i = 0; i < obj.entries.size(); i++) {
            HashMap<String,String> item = obj.entries.get(i);

            // An entry without the unique field can never match a stored row, so it is always
            // inserted as new.
            if (item.get(field) != null && existing.contains(item.get(field))) {

                // Make sure we should update this field
                if (mRssInterface.isUpdateField(mRssInterface.whichField(mName, field))) {
                    updateList.add(item);
                }
            } else {
                newList.add(item);
            }
        }

        obj.entries = newList;
        obj.updateEntries = updateList;

        Log.d(TAG, "(ATOM) Inserting: " + obj.entries.size() + ", Updating: " + obj.updateEntries.size() + " for " + uri.toString());

        return obj;
    }

    /**
     * For channel-based objects, trims each channel's items to those whose unique value is missing
     * or not yet stored. No update list is built, so stored items are simply dropped. For example,
     * channels of 3 and 2 items with one stored item each leave a total of 3.
     */
    private RSSFeedObject filterExistingItems(RSSFeedObject obj, Uri uri, String field) {
        if (obj == null || obj.channel == null || obj.channel.size() < 1) {
            Log.d(TAG, "(RSS) Item filter list is empty");
            return obj;
        }

        List<RSSItem> newList = new ArrayList<RSSItem>();

        // Get a list of existing items
        ArrayList<String> existing = getExistingList(uri, field);
        Log.d(TAG, "(RSS) Beginning filter on " + field + " for " + uri.toString());

        int total = 0;

        for (int i = 0; i < obj.channel.size(); i++) {
            List<RSSItem> items = obj.channel.get(i).item;

            for (int j = 0; j < items.size(); j++) {
                RSSItem item = items.get(j);

                if (item.get(field) == null || !existing.contains(item.get(field))) {
                    newList.add(item);
                }
            }

            // Copy the list, since it is reused for the next channel
            obj.channel.get(i).item = new ArrayList<RSSItem>(newList);

            total += newList.size();
            newList.clear();
        }

        Log.d(TAG, "(RSS) Inserting: " + total + " for " + uri.toString());

        return obj;
    }

    /**
     * Same split as the Atom overload, over items and updateItems.
     */
    private RSSObject filterExistingItems(RSSObject obj, Uri uri, String field) {
        if (obj == null || obj.items == null || obj.items.size() < 1) {
            Log.d(TAG, "(RSS) Item filter list is empty");
            return obj;
        }

        ArrayList<HashMap<String,String>> newList = new ArrayList<HashMap<String,String>>();
        ArrayList<HashMap<String,String>> updateList = new ArrayList<HashMap<String,String>>();

        // Get a list of existing items
        ArrayList<String> existing = getExistingList(uri, field);
        Log.d(TAG, "(RSS) Beginning filter on " + field + " for " + uri.toString());

        for (int i = 0; i < obj.items.size(); i++) {
            HashMap<String,String> item = obj.items.get(i);

            if (item.get(field) != null && existing.contains(item.get(field))) {

                // Make sure we should update this field
                if (mRssInterface.isUpdateField(mRssInterface.whichField(mName, field))) {
                    updateList.add(item);
                }
            } else {
                newList.add(item);
            }
        }

        obj.items = newList;
        obj.updateItems = updateList;

        Log.d(TAG, "(RSS) Inserting: " + obj.items.size() + ", Updating: " + obj.updateItems.size() + " for " + uri.toString());

        return obj;
    }

    /**
     * Returns the row count that bulkInsert reports for new entries only; updates are not counted.
     * Work goes on when only updates exist, and an empty array is inserted then.
     */
    private int putItemsInDatabase(AtomObject obj) {

        int total = 0;

        if (obj == null || obj.entries == null || (obj.entries.size() < 1 && obj.updateEntries.size() < 1)) {
            Log.d(TAG, "No items to add");
            return total;
        }

        // One ContentValues per new entry, holding the feed name plus every key that maps to a
        // column.
        ContentValues[] cv = new ContentValues[obj.entries.size()];

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (int i = 0; i < obj.entries.size(); i++) {
            HashMap<String,String> item = obj.entries.get(i);
            cv[i] = new ContentValues();

            // Add in the feed name
            cv[i].put(mRssInterface.getFeedNameField(), mName);

            // for each key, get the column name from the
            // feed interface
            for (String key : item.keySet()) {
                String column = mRssInterface.whichField(mName, key);

                // Keys with no column for this feed are skipped, so unmapped elements never reach
                // the provider.
                if (column == null)
                    continue;

                // If this is a date field, convert it to a long
                if (mRssInterface.isDateField(key)) {
                    // The map value is replaced with the millisecond count as a string, so the put
                    // below stores that number instead of the feed's date text.
                    item.put(key, getDateMillis(item.get(key)).toString());
                }

                if (item.get(key) != null)
                    cv[i].put(column, item.get(key).trim());
                else
                    Log.d(TAG, "Value for key " + key + " (with column " + column + ") is null");
            }
        }

        Uri uri = ProviderManager.get().getItemsUri();

        // The unique field's value is matched in the column that this feed maps it to.
        String uniqueColumn = mRssInterface.whichField(mName, mRssInterface.uniqueField());

        // Each stored entry becomes one update operation, and all of them are applied in a single
        // batch before the inserts.
        for (int k = 0; k < obj.updateEntries.size(); k++) {
            HashMap<String,String> item = obj.updateEntries.get(k);

            ContentValues uCV = new ContentValues();
            for (String key : item.keySet()) {
                String column = mRssInterface.whichField(mName, key);

                // Date values go in as milliseconds, as in the insert loop above.
                if (mRssInterface.isDateField(key)) {
                    uCV.put(column, getDateMillis(item.get(key)).toString());
                } else {
                    if (column != null && !column.equals(uniqueColumn)) {
                        uCV.put(column, item.get(key));
                    }
                }
            }

            // Each update matches this feed's rows by the unique field's value. The unique column
            // itself is never rewritten because it is excluded above.
            ops.add(ContentProviderOperation.newUpdate(uri)
                    .withSelection(uniqueColumn + "=? AND "
                                    + mRssInterface.getFeedNameField() + "=?",
                            new String[]{item.get(mRssInterface.uniqueField()), mName})
                    .withValues(uCV)
                    .build());
        }

        ContentResolver cr = mContext.getContentResolver();

        Log.d(TAG, "XML Provider: " + ProviderManager.get().getItemsUri());
        try {
            // A failed batch is only printed. The bulk insert still runs, so new rows are stored
            // even when the updates fail.
            cr.applyBatch(ProviderManager.get().feedProviderAuthority(), ops);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "XML Provider: " + ProviderManager.get().getItemsUri());

        // Add in the item objects
        total = cr.bulkInsert(ProviderManager.get().getItemsUri(), cv);

        return total;
    }

    /**
     * Same steps as the Atom overload, over items and updateItems. Only the inserted count is
     * returned.
     */
    private int putItemsInDatabase(RSSObject obj) {

        int total = 0;

        if (obj == null || obj.items == null || (obj.items.size() < 1 && obj.updateItems.size() < 1)) {
            Log.d(TAG, "No items to add");
            return total;
        }

        ContentValues[] cv = new ContentValues[obj.items.size()];

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (int i = 0; i < obj.items.size(); i++) {
            HashMap<String,String> item = obj.items.get(i);
            cv[i] = new ContentValues();

            // Add in the feed name
            cv[i].put(mRssInterface.getFeedNameField(), mName);

            // for each key, get the column name from the
            // feed interface
            for (String key : item.keySet()) {
                // Keys this feed does not map are skipped, as in the Atom overload.
                String column = mRssInterface.whichField(mName, key);

                if (column == null)
                    continue;

                // If this is a date field, convert it to a long
                if (mRssInterface.isDateField(key)) {
                    // Rewrites the map value in place, so the stored text is the millisecond
                    // count.
                    item.put(key, getDateMillis(item.get(key)).toString());
                }

                if (item.get(key) != null)
                    cv[i].put(column, item.get(key).trim());
                else
                    Log.d(TAG, "Value for key " + key + " (with column " + column + ") is null");
            }

        }

        Uri uri = ProviderManager.get().getItemsUri();

        // The unique field's value is matched in the column that this feed maps it to.
        String uniqueColumn = mRssInterface.whichField(mName, mRssInterface.uniqueField());

        for (int k = 0; k < obj.updateItems.size(); k++) {
            HashMap<String,String> item = obj.updateItems.get(k);

            ContentValues uCV = new ContentValues();
            for (String key : item.keySet()) {
                String column = mRssInterface.whichField(mName, key);

                if (mRssInterface.isDateField(key)) {
                    uCV.put(column, getDateMillis(item.get(key)).toString());
                } else {
                    if (column != null && !column.equals(uniqueColumn)) {
                        uCV.put(column, item.get(key));
                    }
                }
            }

            // Rows are matched by the unique value taken under its raw key and by this feed's
            // name; the values use mapped columns.
            ops.add(ContentProviderOperation.newUpdate(uri)
                    .withSelection(uniqueColumn + "=? AND "
                                    + mRssInterface.getFeedNameField() + "=?",
                            new String[]{item.get(mRssInterface.uniqueField()), mName})
                    .withValues(uCV)
                    .build());
        }

        ContentResolver cr = mContext.getContentResolver();

        Log.d(TAG, "XML Provider: " + ProviderManager.get().getItemsUri());
        try {
            // As in the Atom overload, a failing batch does not stop the bulk insert.
            cr.applyBatch(ProviderManager.get().feedProviderAuthority(), ops);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Add in the item objects
        total = cr.bulkInsert(ProviderManager.get().getItemsUri(), cv);

        return total;
    }

    /**
     * Tries the Atom pattern only for ATOM feeds, then the three RSS-style patterns in order, and
     * returns the first match as epoch milliseconds. A string that none of them parses yields the
     * current time, so a parse failure never gives null.
     */
    private Long getDateMillis(String dateStr) {
        Date convertedDate = null;
        Long ms = null;

        // Check if this is an ATOM feed
        // if it is, use proper time format
        if (mFeedFormat == NetLibController.FeedFormat.ATOM) {
            try {
                convertedDate = feedDateFormatAtom.parse(dateStr);

                ms = convertedDate.getTime();

            } catch (ParseException e) {
                // Nothing
            }

            if (ms != null)
                return ms;
        }

        try {
            convertedDate = feedDateFormat.parse(dateStr);

            // Get the date string ready for insertion
            ms = convertedDate.getTime();
        } catch (ParseException e) {
            // Nothing
        }

        // Each later pattern is tried only while no earlier one has matched.
        if (ms == null) {
            try {
                convertedDate = feedDateFormat2.parse(dateStr);

                // Get the date string ready for insertion
                ms = convertedDate.getTime();
            } catch (ParseException e) {
                // Nothing
            }
        }

        if (ms == null) {
            try {
                convertedDate = feedDateFormat3.parse(dateStr);

                // Get the date string ready for insertion
                ms = convertedDate.getTime();
            } catch (ParseException e) {
                // Only the last pattern's failure falls back to the current time, so an
                // unparseable date is stored as now.
                ms = System.currentTimeMillis();
            }
        }

        return ms;
    }


}
