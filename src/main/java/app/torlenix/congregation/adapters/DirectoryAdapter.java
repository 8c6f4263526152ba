/*
 * Lists directory entries from a cursor, showing only each entry's name, and opens
 * DirectoryEntryActivity with the entry's details on a tap. Entry fields are stored in generic
 * extraN columns: getUserMapping gives the tag-to-column mapping, and initColumnIndices reads the
 * columns back in the same order. The click handler sends only fields that hold a value, using
 * phoneOK to drop blank or mask-only phone numbers, so the detail screen receives just the keys
 * present.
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

import app.torlenix.congregation.DirectoryEntryActivity;
import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.MainController;

import java.util.HashMap;

public class DirectoryAdapter extends CursorAdapter {

    private static final String TAG = "Directory Adapter";

    private LayoutInflater      mInflater   = null;
    private Activity            mActivity   = null;
    private Context             mContext    = null;
    /**
     * Fetched in commonInit only when a cursor is given at construction.
     */
    private MainController      mController  = null;
    private boolean             mEnableViewClick = false;

	//--------------------------------------------------
	public DirectoryAdapter(Activity activity, Cursor cursor, boolean enable) {

		// The true flag turns on CursorAdapter's auto-requery.
		super(activity.getBaseContext(), cursor, true);
        commonInit(activity, cursor, enable);
	}
    //--------------------------------------------------------------------------
    public static HashMap<String, String> getUserMapping() {

        // Keys are feed tag names and values are the columns they are stored in. initColumnIndices
        // reads address from extra1 through children from extra5, so an edit here needs the same
        // edit there. The tag here is "HerCell", while the intent extra is named "herCell".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("address", "extra1");
        map.put("phone",    "extra2");
        map.put("cell",     "extra3");
        map.put("HerCell",  "extra4");
        map.put("children", "extra5");

        return map;
    }
    //--------------------------------------------------------------------------
    public void setCursors(Cursor cursor) {
        // Indices are refreshed before changeCursor so rows bound from the new cursor use its
        // column positions; a null cursor only clears the list.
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
            mController = MainController.getInstance(mContext);

            initColumnIndices(cursor);
        }
    }
    //--------------------------------------------------------------------------
    private int ITITLE;
    private int IADDRESS;
    private int IPHONE;
    private int ICELL;
    private int IHERCELL;
    private int ICHILDREN;

    private void initColumnIndices(Cursor cursor) {

        ITITLE      = cursor.getColumnIndex("title");
        IADDRESS    = cursor.getColumnIndex("extra1");
        IPHONE      = cursor.getColumnIndex("extra2");
        ICELL       = cursor.getColumnIndex("extra3");
        IHERCELL    = cursor.getColumnIndex("extra4");
        ICHILDREN   = cursor.getColumnIndex("extra5");
    }
    //--------------------------------------------------
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder holder = initViewHolder(view);

        // All fields are read at bind time and held as finals, so a click sends this row's values
        // even after the cursor has moved on.
        final String title      = cursor.getString(ITITLE);
        final String address    = cursor.getString(IADDRESS);
        final String phone      = cursor.getString(IPHONE);
        final String cell       = cursor.getString(ICELL);
        final String herCell    = cursor.getString(IHERCELL);
        final String children   = cursor.getString(ICHILDREN);

        holder.title.setText(title);

        // The listener is set on every bind, replacing the one left on a recycled row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, DirectoryEntryActivity.class);
                // The name is always sent. Address and children are sent only when non-empty, and
                // each phone only when phoneOK accepts it.
                i.putExtra("name", title);
                if (!TextUtils.isEmpty(address)) {
                    i.putExtra("address", address);
                }
                if (phoneOK(phone))      i.putExtra("phone", phone);
                if (phoneOK(cell))       i.putExtra("cell",  cell);
                if (phoneOK(herCell))    i.putExtra("herCell", herCell);
                if (!TextUtils.isEmpty(children)) {
                    i.putExtra("children", children);
                }
                mActivity.startActivity(i);
            }
        });

    }
    //--------------------------------------------------------------------------
    // an empty phone mask ("-   -") counts as no number
    private boolean phoneOK(String phone) {
        // Null or empty gives false, and so does the bare mask. Because the text is trimmed first,
        // the mask with spaces around it is also rejected, while any text that differs from the
        // mask passes.
        return !TextUtils.isEmpty(phone) && !phone.trim().equals("-   -");
    }
    //--------------------------------------------------
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    
		// Inflated without a parent and given an empty tag, so initViewHolder creates the holder
		// that bindView later reuses.
		View view = mInflater.inflate(R.layout.adapter_directory, null);
        view.setTag(null);
        initViewHolder(view);
        return view;
	}
    //--------------------------------------------------
    static class ViewHolder {
        /**
         * The name view, cached on the row's tag.
         */
        TextView        title;
    }
    //--------------------------------------------------------------------------
    private ViewHolder initViewHolder(View view) {

        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();

            holder.title = (TextView) view.findViewById(R.id.itemTitle);

            view.setTag(holder);
        }
        return holder;
    }
    //--------------------------------------------------------------------------

}
