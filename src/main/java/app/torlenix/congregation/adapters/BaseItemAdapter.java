/*
 * Binds feed item rows from a cursor into a two-line layout that shows the title and the
 * publication date. initColumnIndices caches column positions whenever a cursor is supplied, and
 * bindView reads them for every row. When clicks are enabled, tapping a row picks one text field
 * according to mContentField. showLink then passes that text, with the item's guid, feed name and
 * stored date, to WebActivity.
 */
package app.torlenix.congregation.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.torlenix.congregation.R;
import app.torlenix.congregation.WebActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseItemAdapter extends CursorAdapter {

    private LayoutInflater mInflater    = null;
    private Activity        mActivity   = null;
    private Context         mContext    = null;
    /**
     * Set only by the constructor; when false, bindView attaches no click listener.
     */
    private boolean         mEnableViewClick = false;
    /**
     * Column whose text is opened on a click. "description" uses description, "contentEncoded"
     * uses that column but falls back to description when it is empty, and any other value uses
     * the content column.
     */
    private String          mContentField = "description";

	//--------------------------------------------------
	public BaseItemAdapter(Activity activity, Cursor cursor, boolean enable) {

		// The true flag turns on CursorAdapter's auto-requery.
		super(activity.getBaseContext(), cursor, true);
        commonInit(activity, cursor, enable);
	}

    //--------------------------------------------------------------------------
    public void setLinkContentField(String field) {
        // The click handler reads this when the row is tapped, so a change also applies to rows
        // already bound.
        mContentField = field;
    }
    //--------------------------------------------------------------------------
    public void setCursors(Cursor cursor) {
        // Indices are refreshed before changeCursor, because rows are bound with the cached
        // indices. A null cursor only clears the list.
        if (cursor != null)
            initColumnIndices(cursor);
        changeCursor(cursor);
    }
    //--------------------------------------------------------------------------
    private void commonInit(Activity activity, Cursor cursor, boolean enable) {

        mActivity   = activity;
        mContext    = activity.getBaseContext();
        mInflater   = LayoutInflater.from(mContext);
        mEnableViewClick = enable;

        if (cursor != null) {
            initColumnIndices(cursor);
        }
    }
    //--------------------------------------------------------------------------
    private int IGUID;
    private int IFEEDNAME;
    private int ITITLE;
    private int IPUBDATE;
    private int ICONTENT;
    private int IDESCRIPTION;
    private int ILINK;
    private int ICONTENT_ENCODED;

    private void initColumnIndices(Cursor cursor) {

        IGUID           = cursor.getColumnIndex("guid");
        IFEEDNAME       = cursor.getColumnIndex("feedname");
        ITITLE          = cursor.getColumnIndex("title");
        IPUBDATE        = cursor.getColumnIndex("pubDate");
        ICONTENT        = cursor.getColumnIndex("content");
        IDESCRIPTION    = cursor.getColumnIndex("description");
        ILINK           = cursor.getColumnIndex("link");
        ICONTENT_ENCODED= cursor.getColumnIndex("contentEncoded");
    }
    //--------------------------------------------------
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder holder = initViewHolder(view);

        final String guid       = cursor.getString(IGUID);
        final String feedname   = cursor.getString(IFEEDNAME);
        final String pubDate    = cursor.getString(IPUBDATE);
        final String title      = cursor.getString(ITITLE);
        final String content    = cursor.getString(ICONTENT);
        final String description= cursor.getString(IDESCRIPTION);
        final String contentEncoded = cursor.getString(ICONTENT_ENCODED);

        holder.title.setText(title);

        // pubDate is stored as epoch millis; fall back to the raw text otherwise
        SimpleDateFormat dateFmt = new SimpleDateFormat("MMM d, yyyy hh:mm a");
        String dateStr = pubDate;
        // Long.decode accepts decimal, 0x hex or leading-zero octal text. Any other text, or a
        // null value, throws, and the caught exception leaves the raw pubDate string on screen.
        try {
            Long time = Long.decode(pubDate);
            // Formatting uses the device's default locale and time zone.
            dateStr = dateFmt.format(new Date(time));
        } catch (Exception ex) {}

        holder.description.setText(dateStr);

        if (mEnableViewClick) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEnableViewClick) {
                        String selectDesc;

                        // Examples: with mContentField "contentEncoded" and an empty
                        // contentEncoded value, the description opens; with mContentField
                        // "content" or any unknown name, the content column opens.
                        if (mContentField.equals("description")) {
                            selectDesc = description;
                        } else if (mContentField.equals("contentEncoded")) {
                            if (!TextUtils.isEmpty(contentEncoded)) {
                                selectDesc = contentEncoded;
                            } else {
                                selectDesc = description;
                            }
                        } else {
                            selectDesc = content;
                        }
                        showLink(guid, feedname, pubDate, selectDesc);
                    }
                }
            });
        }
    }
    //--------------------------------------------------
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    
		// Inflated without a parent and given an empty tag, so initViewHolder creates the holder
		// that bindView later finds.
		View view = mInflater.inflate(R.layout.adapter_item, null);
        view.setTag(null);
        initViewHolder(view);
        return view;
	}
    //--------------------------------------------------
    static class ViewHolder {
        TextView        title;
        TextView        description;
    }
    //--------------------------------------------------------------------------
    private ViewHolder initViewHolder(View view) {

        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();

            holder.title        = (TextView) view.findViewById(R.id.itemTitle);
            holder.description  = (TextView) view.findViewById(R.id.itemDesc);

            view.setTag(holder);
        }
        return holder;
    }
    //--------------------------------------------------------------------------
    private void showLink(String guid, String feedname, String pubDate, String description) {

        // The chosen text travels under the "content" extra whichever field it came from, and
        // pubDate is sent as stored, not as formatted for display.
        Intent i = new Intent(mActivity, WebActivity.class);
        i.putExtra("guid", guid);
        i.putExtra("feedname", feedname);
        i.putExtra("pubDate", pubDate);
        i.putExtra("content", description);
        mActivity.startActivity(i);
    }
    //--------------------------------------------------------------------------
}
