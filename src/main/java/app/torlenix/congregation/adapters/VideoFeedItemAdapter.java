/*
 * Binds rows of a video feed cursor to a title, a description and two buttons. Column positions
 * are cached once per cursor by initColumnIndices, so every new cursor must go through setCursors.
 * Play opens VideoActivity with a local file when one exists on disk and with the remote link
 * otherwise. Download asks the media controller for the local name and, when a fetch is needed,
 * passes this adapter to the network controller as the download callback, which drives the shared
 * progress dialog.
 */
package app.torlenix.congregation.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.VideoActivity;
import app.torlenix.congregation.controllers.MediaItemController;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.Media;
import app.torlenix.netlib.tasks.DownloadInterface;

import java.io.File;
import java.util.HashMap;

public class VideoFeedItemAdapter extends CursorAdapter 
		implements DownloadInterface
{
	static class ViewHolder
	{
		TextView title;
		TextView description;
		ImageButton play;
		ImageButton download;
	}
	
	/**
	 * Column positions for the current cursor; getColumnIndex gives -1 when a column is missing.
	 */
	private int ITITLE;
	private int ILINK;
	private int IDESCRIPTION;
	
	private LayoutInflater mInflater = null;
	private Activity mActivity = null;
	private Context mContext = null;
	private ProgressDialog mProgress = null;
	
	private MediaItemController mController;
	private NetLibController mNetController;

	public VideoFeedItemAdapter (Activity activity, Cursor c) 
	{
		super (activity.getBaseContext (), c, true);
		
		commonInit (activity, c);
	}

	/**
	 * Maps feed tag names to the generic extra columns; each call returns a fresh map.
	 */
	public static HashMap<String, String> getUserMapping ()
	{
		HashMap<String, String> extra = new HashMap<String, String> ();
		
		extra.put ("itunes:image",		"extra1");
		extra.put ("itunes:author",		"extra2");
		extra.put ("itunes:subtitle",	"extra3");
		extra.put ("itunes:summary",	"extra4");
		extra.put ("itunes:duration",	"extra5");
		extra.put ("itunes:keywords",	"extra6");

		return extra;
	}

	public void setCursors (Cursor c)
	{
		// Indices are refreshed before changeCursor because swapping the cursor can rebind rows,
		// which read through these indices.
		if (c != null)
			initColumnIndices (c);
		changeCursor (c);
	}

	private void commonInit (Activity activity, Cursor c)
	{
		mActivity = activity;
		mContext = mActivity.getBaseContext ();		
		mInflater = LayoutInflater.from (mContext);

		if (c != null)
		{
			initColumnIndices (c);
		}
		// the click handlers need the controllers even when the cursor comes later
		mController = MediaItemController.getInstance (mActivity);
		mNetController = NetLibController.getInstance (mActivity);
	}

	private void initColumnIndices (Cursor c)
	{
		ITITLE			= c.getColumnIndex ("title");
		ILINK			= c.getColumnIndex ("link");
		IDESCRIPTION 	= c.getColumnIndex ("description");
	}

	@Override
	public void bindView (View view, Context context, Cursor c)
	{
		ViewHolder holder = initViewHolder (view);

		final String title			= c.getString (ITITLE);
		final String link			= c.getString (ILINK);
		String description	= c.getString (IDESCRIPTION);

		holder.title.setText (title);
		holder.description.setText (description);

		// Listeners are reattached on every bind so that each one captures the link of the row
		// currently shown.
		holder.play.setOnClickListener (new View.OnClickListener ()
			{
				public void onClick (View v)
				{
					String filename = mController.getMediaFilename (link);
					
					Intent i = new Intent (mContext, VideoActivity.class);
					// The intent is started from the base context rather than from an Activity,
					// which requires the new task flag.
					i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);

					// A null filename means no local name is known, so the remote link is
					// streamed; a known name is played from disk only if its file still exists.
					if (filename == null)
					{
						i.putExtra ("url", link);
						mContext.startActivity (i);						
					}
					else
					{
						File f = new File (filename);
						
						if (f.exists ())
						{
							i.putExtra ("file", filename);
							mContext.startActivity (i);							
						}
						else
						{
							i.putExtra ("url", link);
							mContext.startActivity (i);	
						}
					}
				}
			});
		
		holder.download.setOnClickListener (new View.OnClickListener ()
			{
				public void onClick (View v)
				{
					downloadLink (link);
				}
			});
	}

	@Override
	public View newView (Context context, Cursor c, ViewGroup parent)
	{
		View view = mInflater.inflate (R.layout.adapter_media_item, null);
		// Clearing the tag forces initViewHolder to build and cache a holder for the fresh view.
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
			holder.play			= (ImageButton)view.findViewById (R.id.playLink);
			holder.download		= (ImageButton)view.findViewById (R.id.downloadLink);

			view.setTag (holder);
		}

		return holder;
	}

	private void downloadLink (String link) 
	{
		String filename = mController.getMediaFilename (link);
		
		// An existing local file stops the download with a notice; a missing or unnamed file is
		// fetched only when the network is available.
		if (filename != null)
		{
			File f = new File (filename);
			
			if (! f.exists ())
			{
				if (mNetController.isNetworkAvailable ())
				{
					// The dialog is kept in a field so the download callbacks can update and close
					// it; a later download replaces the reference.
					mProgress = (ProgressDialog)mController.createDialog (MediaItemController.DIALOG_FILE_PROGRESS);
					mNetController.getMediaFile (link, new Media (), this);
				}
				else
					Toast.makeText (mContext, R.string.tryDownloadLater, Toast.LENGTH_SHORT).show ();
			}
			else
				Toast.makeText (mContext, R.string.alreadyDownloaded, Toast.LENGTH_SHORT).show ();
		}
		else
		{
			if (mNetController.isNetworkAvailable ())
			{
				mProgress = (ProgressDialog)mController.createDialog (MediaItemController.DIALOG_FILE_PROGRESS);
				mNetController.getMediaFile (link, new Media (), this);
			}
			else
				Toast.makeText (mContext, R.string.tryDownloadLater, Toast.LENGTH_SHORT).show ();
		}
	}

	@Override
	public void onDownloadProgressUpdate (double percent)
	{
		// The value is scaled by 100, so 0.42 sets the bar to 42.
		if (mProgress != null)
			mProgress.setProgress ((int)(percent * 100));
	}

	@Override
	public void onDoneDownloadingFeed (String url, Boolean success, int numTotal)
	{
	}

	@Override
	public void onDoneDownloading (String link, Boolean success)
	{
		// Closes the dialog whether or not the download succeeded.
		if (mProgress != null)
			mProgress.dismiss ();
	}
}
