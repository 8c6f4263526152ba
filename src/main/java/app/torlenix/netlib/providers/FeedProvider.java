/*
 * Serves feed items from one SQLite table through Android's ContentProvider interface, either as
 * the whole list ("items") or as one row chosen by numeric id ("item/#"). The URI authority is
 * taken from ProviderManager in onCreate, so the patterns are registered only then. insert builds
 * its result on ProviderManager's items URI, and bulkInsert compares against that URI. Each write
 * notifies the content resolver, and each query registers its cursor for notification on the
 * requested URI. The nested helper creates the table and migrates older databases.
 */
package app.torlenix.netlib.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FeedProvider extends ContentProvider {
    private static final String TAG = "FeedProvider";
    private static final String DATABASE_NAME = "feed.database";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. Fresh installs
     * skip onUpgrade, so onCreate must also list every column that the upgrade steps add.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String ITEM_TABLE_NAME = "feed";
 
    private static final int FULL_ITEM_LIST = 0;
    private static final int SINGLE_ITEM = 1;
    /**
     * The matcher is filled in onCreate, so no URI matches before the provider is created. For
     * unknown URIs match returns NO_MATCH, which each switch turns into IllegalArgumentException.
     */
    private static final UriMatcher mMatcher;
    static {
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }
    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh installs get the full version-6 schema here. The default query sort is on
            // pubDate.
            db.execSQL(
            "CREATE TABLE feed " +
            "(_id INTEGER PRIMARY KEY, " +
            "feedname INT, " +
            "guid VARCHAR, " +
            "title VARCHAR, " +
            "link VARCHAR, " +
            "description VARCHAR, " +
            "pubDate DATETIME, " +
            "author VARCHAR, " +
            "creator VARCHAR, " +
            "comments VARCHAR, " +
            "category VARCHAR, " +
			"content VARCHAR, " +
            "commentRss VARCHAR, " +
            "commentCount VARCHAR, " +
			"mediaId VARCHAR, " +
            "enclosure VARCHAR, " +
            "extra1 VARCHAR, " +
            "extra2 VARCHAR, " +
            "extra3 VARCHAR, " +
            "extra4 VARCHAR, " +
            "extra5 VARCHAR, " +
            "extra6 VARCHAR, " +
            "extra7 VARCHAR, " +
            "extra8 VARCHAR, " +
            "extra9 VARCHAR, " +
            "extra10 VARCHAR, " +
            "contentEncoded VARCHAR, " +
            "mediaThumbnail VARCHAR " +
            ");"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every step after oldVersion runs, in order, so a database several versions behind is
            // brought up to date. ALTER failures, such as a column that already exists, are logged
            // and do not abort.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
			
			// Adds the columns introduced in version 3. Each ALTER runs on its own, so one column
			// that already exists does not stop the rest.
			if (oldVersion < 3) {
				String[] columns = { "mediaId", "enclosure", "extra1", "extra2", "extra3",
					"extra4", "extra5", "extra6", "extra7", "extra8", "extra9", "extra10" };
					for (int i = 0; i < columns.length; i++) {
						try {
							db.execSQL("ALTER TABLE " + ITEM_TABLE_NAME + " ADD COLUMN " + columns[i] + " VARCHAR");
						} catch (Exception e) {
							Log.d(TAG, "Could not add column: " + columns[i]);
						}
				}
			}
			// Rewrites each pubDate from a "yyyy-MM-dd HH:mm:ss.SSS" string to epoch milliseconds
			// in the device's default time zone. For example, "1970-01-01 00:00:00.000" in UTC
			// becomes "0". A value that does not parse is written back unchanged. Ids and new
			// values are collected first, and the cursor is closed before any UPDATE runs.
			if (oldVersion < 4) {
				try {
					Cursor c  = db.query(ITEM_TABLE_NAME, new String[] { "_id", "pubDate" }, null, null, null, null, null);
					if (c != null) {
						if (c.getCount() > 0) {
							// Convert date from Date format to Long
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
							HashMap<String, String> updateValues = new HashMap<String, String>();
							while (c.moveToNext()) {			
								String id = c.getString(0);
								String dt = c.getString(1);
								if (dt != null) {
									try {
										Date date = sdf.parse(dt);
										dt = Long.toString(date.getTime());
									} catch (ParseException e) {
										e.printStackTrace();
									}
									updateValues.put(id, dt);
								}
							}
							c.close();
							for (String key : updateValues.keySet()) {
								String dt = updateValues.get(key);
								// now update the date
								String sql = "UPDATE " + ITEM_TABLE_NAME + " SET pubDate = ? WHERE _id = ?";
								Log.d(TAG, sql);
								// Both values are bound as arguments rather than spliced into the
								// SQL.
								db.execSQL(sql, new Object[] { dt, key });
							}
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (oldVersion < 5) {
				String[] columns = { "contentEncoded" };
				for (int i = 0; i < columns.length; i++) {
					try {
						db.execSQL("ALTER TABLE " + ITEM_TABLE_NAME + " ADD COLUMN " + columns[i] + " VARCHAR");
					} catch (Exception e) {
						Log.d(TAG, "Could not add column: " + columns[i]);
					}
				}
			}
			if (oldVersion < 6) {
				try{
					db.execSQL("ALTER TABLE " + ITEM_TABLE_NAME + " ADD COLUMN " + "mediaThumbnail" + " VARCHAR");
				} catch (Exception e) {
					Log.d(TAG, "Could not add column: mediaThumbnail");
				}
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Both patterns are registered under the authority ProviderManager gives at this moment. A
        // manager set later through ProviderManager.set does not change what this provider
        // matches. The database is not opened until the helper's first getReadableDatabase or
        // getWritableDatabase call.
        String authority = ProviderManager.get().feedProviderAuthority();
        Log.d(TAG, "Initializing FeedProvider using authority: " + authority);
        mMatcher.addURI(authority, "items", FULL_ITEM_LIST);
        mMatcher.addURI(authority, "item/#", SINGLE_ITEM);
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (mMatcher.match(uri)) {
        case FULL_ITEM_LIST:
            count = db.delete(ITEM_TABLE_NAME, where, whereArgs);
            break;
        case SINGLE_ITEM:
            String segment = uri.getPathSegments().get(1);
            count = db.delete(ITEM_TABLE_NAME,
                              "_id" + "=" + segment +
                              (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                              whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (mMatcher.match(uri)) {
            case FULL_ITEM_LIST:
                return "vnd.android.cursor.dir/rows"; 
            case SINGLE_ITEM:
                return "vnd.android.cursor.item/rows";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues cv) {
        ContentValues values;
        if (cv != null) {
            values = new ContentValues(cv);
        } else {
            values = new ContentValues();
        }
        if (values.size() < 1) {
            throw new SQLException("No content values to insert for: " + uri);
        }
        switch (mMatcher.match(uri)) {
        case FULL_ITEM_LIST:
        case SINGLE_ITEM:
            break;
            
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        String table = ITEM_TABLE_NAME;
        
        Uri contentUri = ProviderManager.get().getItemsUri();
        
        if (table == null || contentUri == null) {
            throw new SQLException("No valid table or uri specified for insert");
        }
        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(table, null, values);
        // SQLiteDatabase.insert returns -1 when the row is rejected, and that case falls through
        // to the exception.
        if (rowId > 0) {
             Uri insertUri = ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        throw new SQLException("Failed to insert row into: " + uri);
        
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (mMatcher.match(uri)) {
        case FULL_ITEM_LIST:
            qb.setTables(ITEM_TABLE_NAME);
            break;
        case SINGLE_ITEM:
            qb.setTables(ITEM_TABLE_NAME);
            String additionalSelection = uri.getPathSegments().get(1);
            qb.appendWhere("_id=" + additionalSelection); // append to end of selection if present.
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "pubDate DESC";
        } else {
            orderBy = sortOrder;
        }
        String limit = uri.getQueryParameter("LIMIT");
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        if (db == null) {
            throw new IllegalArgumentException("Could not get item data for URI: " + uri);
        }
        Log.d(TAG,"DATABASE VERSION: " + db.getVersion());
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, limit);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String whereId, String[] whereIdArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (mMatcher.match(uri)) {
        case FULL_ITEM_LIST:
            count = db.update(ITEM_TABLE_NAME, values, whereId, whereIdArgs);
            break;
        case SINGLE_ITEM:
            String segment = uri.getPathSegments().get(1);
            count = db.update(ITEM_TABLE_NAME, values, "_id" + "=" + segment +
                              (!TextUtils.isEmpty(whereId) ? " AND (" + whereId + ')' : ""),
                              whereIdArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;

        String table = ITEM_TABLE_NAME;
        if (uri.compareTo(ProviderManager.get().getItemsUri()) == 0) {
        	// fall thru
        } else {
			throw new IllegalArgumentException("Unknown URI: " + uri + " --> Expected: " + ProviderManager.get().getItemsUri());
		}
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long id = 0;
		try {
	        db.beginTransaction();
	
			for (ContentValues row : values) {
				if (row == null) {
					Log.d(TAG, "Null row found on bulk insert");
				} else {
					id = db.insert(table, null, row);
					if (id != -1L) {
						count++;
					}
				}
			}
			db.setTransactionSuccessful();
        } catch (Exception e) {
			Log.d(TAG, "bulkInsert: " + e.getMessage());
		} finally {
			// If an exception stops the loop, setTransactionSuccessful is never reached, so
			// endTransaction rolls back every row of this call and the exception is only logged.
			db.endTransaction();
		}
		
        getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}
}
