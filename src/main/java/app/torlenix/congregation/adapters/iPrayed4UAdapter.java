/*
 * Lists prayer requests from a feed cursor and, on tap, opens WebActivity with an HTML page built
 * from the row. Column positions are cached per cursor by initColumnIndices, with the generic
 * extra1 to extra5 columns read as first name, last name, anonymous flag, location and prayer
 * warriors. bindView captures all row fields in a click listener, and showRequest assembles the
 * page from them. The page body comes from the description or the content column, as chosen
 * through setLinkContentField.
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

public class iPrayed4UAdapter extends CursorAdapter 
{
	public static final String TAG = iPrayed4UAdapter.class.getSimpleName ();
	
	static class ViewHolder
	{
		TextView title;
		TextView description;
	}

	private int ITITLE;
	private int ICONTENT;
	private int IDESCRIPTION;
	private int IGUID;
	private int IFEEDNAME;
	private int IPUBDATE;
	private int IFIRSTNAME;
	private int ILASTNAME;
	private int IANONYMOUS;
	private int ILOCATION;
	private int IPRAYER_WARRIORS;

	private LayoutInflater mInflater = null;
	private Activity mActivity = null;
	private Context  mContext = null;

	private boolean mEnableViewClick = false;
	/**
	 * Selects the body column at click time; only the exact value description picks the
	 * description column, and anything else picks content.
	 */
	private String mContentField = "description";
	
	public iPrayed4UAdapter (Activity activity, Cursor c, boolean enableViewClick) 
	{
		super (activity.getBaseContext (), c, true);
		
		commonInit (activity, c, enableViewClick);
	}

	/**
	 * Takes effect on rows already bound too, because the listener reads this field when clicked.
	 */
	public void setLinkContentField (String field)
	{
		mContentField = field;
	}

	public void setCursors (Cursor c)
	{
		// Indices must match the new cursor before changeCursor rebinds rows through them.
		if (c != null)
			initColumnIndices (c);
		changeCursor (c);
	}

	private void commonInit (Activity activity, Cursor c, boolean enableViewClick)
	{
		mActivity = activity;
		mContext = mActivity.getBaseContext ();		
		mInflater = LayoutInflater.from (mContext);
		mEnableViewClick = enableViewClick;

		if (c != null)
			initColumnIndices (c);
	}

	private void initColumnIndices (Cursor c)
	{
		IGUID				= c.getColumnIndex ("guid");
		IFEEDNAME			= c.getColumnIndex ("feedname");
		ITITLE				= c.getColumnIndex ("title");
		IPUBDATE			= c.getColumnIndex ("pubDate");
		ICONTENT 			= c.getColumnIndex ("content");
		IDESCRIPTION 		= c.getColumnIndex ("description");
		IFIRSTNAME 			= c.getColumnIndex ("extra1");
		ILASTNAME 			= c.getColumnIndex ("extra2");
		IANONYMOUS 			= c.getColumnIndex ("extra3");
		ILOCATION 			= c.getColumnIndex ("extra4");
		IPRAYER_WARRIORS 	= c.getColumnIndex ("extra5");
	}

	@Override
	public void bindView (View view, Context context, Cursor c)
	{
		ViewHolder holder = initViewHolder (view);

		final String guid				= c.getString (IGUID);
		final String feedName			= c.getString (IFEEDNAME);
		final String pubDate			= c.getString (IPUBDATE);
		final String title				= c.getString (ITITLE);
		final String content			= c.getString (ICONTENT);
		final String description		= c.getString (IDESCRIPTION);
		final String firstName			= c.getString (IFIRSTNAME);
		final String lastName			= c.getString (ILASTNAME);
		final String anonymous			= c.getString (IANONYMOUS);
		final String location			= c.getString (ILOCATION);
		final String prayerWarriors		= c.getString (IPRAYER_WARRIORS);

		holder.title.setText (title);

		String tmpDate = pubDate;
		SimpleDateFormat format = new SimpleDateFormat ("MMM d, yyyy HH:mm a");

		try
		{
			// Long.decode accepts decimal, 0x hex or leading-zero octal millisecond values; any
			// parse failure, including a null pubDate, leaves the raw value as the date text.
			Long longDate = Long.decode (pubDate);
			tmpDate = format.format (new Date (longDate));
		}
		catch (Exception e)
		{
		}
		
		holder.description.setText (tmpDate);
		holder.description.setVisibility (View.GONE);

		// The flag is set only at construction, so either every row gets a listener or none does.
		if (mEnableViewClick)
		{
			view.setOnClickListener (new View.OnClickListener () 
				{
					public void onClick (View v) 
					{
						if (mEnableViewClick)
						{
							String contentField = "";

							if (mContentField.equals ("description"))
								contentField = description;
							else
								contentField = content;

							showRequest (guid, feedName, pubDate, contentField, firstName, lastName, anonymous, location, prayerWarriors);
						}
					}
				});
		}
	}

	@Override
	public View newView (Context context, Cursor c, ViewGroup parent)
	{
		View view = mInflater.inflate (R.layout.adapter_item, null);
		view.setTag (null);
		
		initViewHolder (view);
		
		return view;
	}

	private ViewHolder initViewHolder (View view) 
	{
		ViewHolder holder = (ViewHolder) view.getTag ();

		if (holder == null)
		{
			holder = new ViewHolder ();

			holder.title 		= (TextView)view.findViewById (R.id.itemTitle);
			holder.description 	= (TextView)view.findViewById (R.id.itemDesc);

			view.setTag (holder);
		}

		return holder;
	}

	private void showRequest (String guid, String feedName, String pubDate, String desc, String firstName,
			String lastName, String anonymous, String location, String prayerWarriors) 
	{
		StringBuilder content = new StringBuilder ();
		
		// Names are shown only when the anonymous column is no in any letter case; a null or other
		// value shows Anonymous, and no with both names empty shows Unknown.
		if ("no".equalsIgnoreCase (anonymous))
		{
			if (TextUtils.isEmpty (firstName) && TextUtils.isEmpty (lastName))
				content.append ("<h1>Requested by: Unknown");
			else
				content.append ("<h1>Requested by: ").append (htmlText (firstName)).append (" ").append (htmlText (lastName)).append ("</h1>");
		}
		else
			content.append ("<h1>Requested by: Anonymous");
			
		// Location, prayer warriors and date each add a heading only when non-empty, escaped for
		// HTML.
		if (!TextUtils.isEmpty (location))
			content.append ("<h2>Location: ").append (TextUtils.htmlEncode (location)).append ("</h2>");
		
		if (!TextUtils.isEmpty (prayerWarriors))
			content.append ("<h2>Prayer Warriors: ").append (TextUtils.htmlEncode (prayerWarriors)).append ("</h2>");
		
		if (!TextUtils.isEmpty (pubDate))
			content.append ("<h3>Date: ").append (TextUtils.htmlEncode (pubDate)).append ("</h3>");
		
		content.append ("<br /><br />");
		
		if (!TextUtils.isEmpty (desc))
			content.append ("<p>").append (desc).append ("</p>");

		// The raw pubDate, not the formatted one, goes into both the page and the extras.
		Intent i = new Intent (mActivity, WebActivity.class);
		i.putExtra ("guid", guid);
		i.putExtra ("feedname", feedName);
		i.putExtra ("pubDate", pubDate);
		i.putExtra ("content", content.toString ());
		
		mActivity.startActivity (i);
	}

	private static String htmlText (String s)
	{
		// Null-safe escape, so a null name adds nothing instead of the text null that
		// StringBuilder would append.
		return (s == null) ? "" : TextUtils.htmlEncode (s);
	}
}
