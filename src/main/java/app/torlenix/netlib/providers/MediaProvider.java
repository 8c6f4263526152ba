/*
 * SQLite-backed ContentProvider for one table. onCreate passes the authority, table name, schema
 * and default order to init, which registers two URI patterns and builds the open helper. Every
 * query, insert, update and delete goes through where(), which rejects unmatched URIs and adds an
 * _id test for single-row URIs. Writes notify the resolver on the URI used, and each query
 * registers its URI on the cursor, so observers of that URI hear about changes.
 * SimpleCacheProvider reuses all of this for another table by overriding only onCreate.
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

/**
 * Content provider over the "media" table of downloaded files (link, filename). It serves "media"
 * for the whole list and "media/#" for one row, under the authority from ProviderManager.
 */
public class MediaProvider extends ContentProvider {
    private static final String TAG = "MediaProvider";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for existing database files.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The codes UriMatcher returns for the two patterns that init registers.
     */
    private static final int FULL_LIST = 0;
    private static final int SINGLE_ITEM = 1;
    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private String mTable;
    private String mSortOrder;
    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        init(ProviderManager.get().mediaProviderAuthority(), "media",
            "CREATE TABLE media (_id INTEGER PRIMARY KEY, link VARCHAR, filename VARCHAR);", "link DESC");
        return true;
    }

    /**
     * Serves table at content://authority/table, in the database table.database made by create.
     */
    protected void init(String authority, String table, final String create, String sortOrder) {
        Log.d(TAG, "Initializing " + table + " provider using authority: " + authority);
        mTable = table;
        mSortOrder = sortOrder;
        mMatcher.addURI(authority, table, FULL_LIST);
        mMatcher.addURI(authority, table + "/#", SINGLE_ITEM);
        // Each table gets its own database file, such as media.database. The helper creates it on
        // the first getReadableDatabase or getWritableDatabase call, not here.
        mOpenHelper = new SQLiteOpenHelper(getContext(), table + ".database", null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(create);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            }
        };
    }

    @Override
    public String getType(Uri uri) {
        where(uri, null);
        return "vnd.android.cursor.dir/rows";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(mTable);
        Cursor c = qb.query(mOpenHelper.getReadableDatabase(), projection, where(uri, selection),
                selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? mSortOrder : sortOrder);
        // Lets this cursor's observers hear a notifyChange on this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Empty values are refused before the database is opened.
        if (values == null || values.size() < 1) {
            throw new SQLException("No content values to insert for: " + uri);
        }
        where(uri, null);
        long rowId = mOpenHelper.getWritableDatabase().insert(mTable, null, values);
        // SQLiteDatabase.insert returns -1 on failure and row ids start at 1, so a positive id
        // means the row was stored.
        if (rowId > 0) {
            // Appends the id to the given URI; inserting through .../media returns .../media/12
            // for row 12.
            Uri insertUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        throw new SQLException("Failed to insert row into: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = mOpenHelper.getWritableDatabase().update(mTable, values, where(uri, where), whereArgs);
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(mTable, where(uri, where), whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * The caller's where, narrowed to the row of a table/# URI. Other URIs are refused.
     */
    private String where(Uri uri, String where) {
        switch (mMatcher.match(uri)) {
        case FULL_LIST:
            return where;
        case SINGLE_ITEM:
            // Example: .../media/5 with where "link=?" gives "_id=5 AND (link=?)". The parentheses
            // stop an OR in the caller's clause from escaping the id test.
            return "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }
}
