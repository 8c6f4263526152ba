/*
 * Renders navigation drawer rows, each a title with a left-hand icon. getView reuses recycled rows
 * through the ViewHolder kept in the view tag. It then picks the icon source per entry: a drawable
 * resource scaled to a 96-pixel square when imagePath is null, otherwise a photo file that
 * getPhoto decodes at reduced size.
 */
package app.torlenix.congregation.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.torlenix.congregation.R;

import java.io.File;
import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerEntry> 
{
	private static final String TAG = DrawerAdapter.class.getSimpleName ();

	/**
	 * Edge length in pixels of the icon square, and the target size for a photo's longer side.
	 */
	private static final int THUMBNAIL_SIZE = 96;

	private Context mContext = null;
	private LayoutInflater mInflater = null;

	static class ViewHolder
	{
		TextView title;
	}
	
	/**
	 * The superclass receives the activity's base context, while rows are inflated from the
	 * activity itself.
	 */
	public DrawerAdapter (FragmentActivity activity, int resource,
			List<DrawerEntry> objects) 
	{
		super (activity.getBaseContext (), resource, objects);
		
		mContext = activity;
		mInflater = LayoutInflater.from (mContext);
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		
		// A recycled row already carries the holder set by initControls, so only new rows are
		// inflated and have their views looked up.
		if (convertView != null)
			holder = (ViewHolder) convertView.getTag ();
		else
		{
			convertView = mInflater.inflate (R.layout.drawer_list_item, null);
			holder = initControls (convertView);
		}

		DrawerEntry entry = getItem (position);

		if (entry.imagePath == null)
		{
			// Resource icons are scaled to an exact THUMBNAIL_SIZE square whatever their own
			// aspect ratio.
			Drawable dr = mContext.getResources ().getDrawable (entry.icon);
			Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
			
			Drawable d = new BitmapDrawable (
					mContext.getResources (), 
					Bitmap.createScaledBitmap (bitmap, 
							THUMBNAIL_SIZE, THUMBNAIL_SIZE, true));
			
			d.setBounds (0, 0, 
					THUMBNAIL_SIZE, THUMBNAIL_SIZE);
			Log.d (TAG, "D: " + 
					d.getBounds ().width() + " x " + 
					d.getBounds ().height ());
			
			holder.title.setCompoundDrawablesWithIntrinsicBounds (d, null, null, null);
		}
		else
		{
			BitmapDrawable d = new BitmapDrawable (mContext.getResources (), 
					getPhoto (entry.imagePath));
			
			holder.title.setCompoundDrawablesWithIntrinsicBounds (d, null, null, null);
		}
		
		holder.title.setText (entry.title);

		return convertView;
	}

	private Bitmap getPhoto (String filePath)
	{
		File file = new File (filePath);
		
		if (file.exists ())
		{
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options ();
				// This first decode only fills in the image dimensions; outWidth and outHeight
				// stay -1 when the file cannot be decoded.
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile (filePath, options);
				
				if (options.outWidth != -1 && options.outHeight != -1)
				{
					int originalSize = (options.outHeight > options.outWidth) ? 
							options.outHeight : options.outWidth;
							
					// Subsample so the longer side comes close to the thumbnail size
					BitmapFactory.Options opts = new BitmapFactory.Options ();	
					// Integer division on the longer side: a 1200 x 800 photo requests 1200 / 96 =
					// 12, while a photo under 96 pixels gives 0, which the decoder treats as no
					// subsampling.
					opts.inSampleSize = originalSize / THUMBNAIL_SIZE;
					
					Log.d (TAG, "Image size: " + 
								options.outWidth + " x " + options.outHeight + 
								" --> " + originalSize + " / " +
								THUMBNAIL_SIZE + " = " + opts.inSampleSize);
					return BitmapFactory.decodeFile (filePath, opts);					
				}
			}
			catch (OutOfMemoryError e)
			{
				// Running out of memory while decoding yields no photo instead of ending the list
				// rendering.
				Log.d (TAG, "Cannot get car photo for list.");
				e.printStackTrace ();
			}
		}
		
		return null;
	}

	private ViewHolder initControls (View view) 
	{
		ViewHolder holder = new ViewHolder ();
		
		holder.title = (TextView) view.findViewById (R.id.title);
		view.setTag (holder);
		
		return holder;
	}
}
