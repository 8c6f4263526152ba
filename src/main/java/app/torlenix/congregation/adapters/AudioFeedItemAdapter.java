/*
 * Lists audio feed items from a database cursor, and each row shows a title, a cover image, and
 * play and download buttons. bindView gets the row's image URL from CongregationManager. If a
 * local copy exists it is decoded and scaled to the screen; otherwise the launcher icon is shown
 * and NetLibController is asked to fetch the image, with this adapter as the DownloadInterface
 * callback. Image URLs waiting in mImagesToGet let onDoneDownloading tell image fetches from audio
 * downloads the user started, so only audio downloads close the progress dialog and only finished
 * images trigger a rebind. mLastLink and mLastButton are shared by all rows, so starting one item
 * resets the previous row's button to play.
 */
package app.torlenix.congregation.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.MainController;
import app.torlenix.congregation.controllers.MediaItemController;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.Media;
import app.torlenix.netlib.tasks.DownloadInterface;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

public class AudioFeedItemAdapter extends CursorAdapter implements DownloadInterface {

    /**
     * Log tag for the image lookup messages written by getImage.
     */
    private static final String TAG = "Audio Feed Item";

    private LayoutInflater      mInflater   = null;
    private Activity            mActivity   = null;
    private Context             mContext    = null;
    /**
     * Progress dialog of the latest download started by downloadLink; onDownloadProgressUpdate
     * updates it and onDoneDownloading dismisses it.
     */
    private ProgressDialog      mProgress   = null;
    /**
     * URLs of images that getImage requested and that have not yet been reported back;
     * onDoneDownloading removes each one and uses membership to tell an image callback from an
     * audio download.
     */
    private HashSet<String>     mImagesToGet= new HashSet<String>();
    /**
     * Link or file path that togglePlaying last started, or null after a pause; a second tap that
     * passes the same string pauses instead of restarting.
     */
    private String              mLastLink   = null;
    /**
     * Button last switched to the pause icon, so togglePlaying can turn it back to play when
     * another item starts.
     */
    private ImageButton         mLastButton = null;

    private MainController      mController;
    private MediaItemController mMediaController;
    private NetLibController    mNetController;

	//--------------------------------------------------
	public AudioFeedItemAdapter(Activity activity, Cursor cursor) {

		// The true flag is CursorAdapter's auto-requery option, so the list refreshes when the
		// cursor's content changes.
		super(activity.getBaseContext(), cursor, true);
        commonInit(activity, cursor);
	}

    //--------------------------------------------------------------------------
    public static HashMap<String, String> getUserMapping() {

        // Maps feed tag names to the generic extraN columns that store them. initColumnIndices
        // reads the image from "extra1", the column given here for itunes:image, so the two must
        // change together.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("itunes:image",     "extra1");
        map.put("itunes:author",    "extra2");
        map.put("itunes:subtitle",  "extra3");
        map.put("itunes:summary",   "extra4");
        map.put("itunes:duration",  "extra5");
        map.put("itunes:keywords",  "extra6");

        return map;
    }
    //--------------------------------------------------------------------------
    public void setCursors(Cursor cursor) {
        // Indices are refreshed before changeCursor, because the rows are bound with the cached
        // indices as soon as the new cursor is in place. A null cursor only clears the list.
        if (cursor != null)
            initColumnIndices(cursor);
        changeCursor(cursor);
    }
    //--------------------------------------------------------------------------
    private void commonInit(Activity activity, Cursor cursor) {

        mActivity   = activity;
        mContext    = activity.getBaseContext();
        mInflater   = LayoutInflater.from(mContext);

        // The controllers are fetched even without a cursor, since setCursors refreshes column
        // indices only, and bindView, the click handlers and getImage all call the controllers.
        if (cursor != null) {
            initColumnIndices(cursor);
        }
        mController     = MainController.getInstance(mActivity);
        mMediaController= MediaItemController.getInstance(mActivity);
        mNetController  = NetLibController.getInstance(mActivity);
    }
    //--------------------------------------------------------------------------
    private int ITITLE;
    private int ILINK;
    private int IDESCRIPTION;
    private int IIMAGE;
    private void initColumnIndices(Cursor cursor) {

        ITITLE          = cursor.getColumnIndex("title");
        // The audio link comes from the enclosure column, not from a link column.
        ILINK           = cursor.getColumnIndex("enclosure");
        IDESCRIPTION    = cursor.getColumnIndex("description");
        IIMAGE          = cursor.getColumnIndex("extra1");
    }
    //--------------------------------------------------
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // newView already attached the holder, so binding reuses the cached child views instead of
        // searching the layout each time.
        ViewHolder holder = initViewHolder(view);

        final String title      = cursor.getString(ITITLE);
        final String link       = cursor.getString(ILINK);

        // The image URL is resolved from the feed name and the link by CongregationManager, not
        // read from a cursor column.
        String url = CongregationManager.get().getImageUrl("audio_feed", link);

        getImage(holder, url, title);

        holder.title.setText(title);

        // Held in a final local so the listener below toggles the button of the row it was bound
        // with.
        final ImageButton playButton = holder.play;
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMediaFilename gives the expected local path for the link, or null when none
                // is known. togglePlaying receives either the path or the remote link, and it
                // compares that exact string on the next tap.
                String file   = mMediaController.getMediaFilename(link);

                // prefer the downloaded copy when it is present on disk
                if (file == null) {
                    togglePlaying(link, playButton);
                } else {
                    File f = new File(file);
                    if (f.exists()) {
                        togglePlaying(file, playButton);
                    } else {
                        togglePlaying(link, playButton);
                    }
                }
            }
        });
        // Both listeners are set again on each bind, replacing those left on a recycled row.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadLink(link);
            }
        });
    }
    //--------------------------------------------------
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    
		// Inflated with no parent, then given an empty tag so initViewHolder builds and attaches a
		// new holder that bindView finds through getTag.
		View view = mInflater.inflate(R.layout.adapter_media_item, null);
        view.setTag(null);
        initViewHolder(view);
        return view;
	}
    //--------------------------------------------------
    static class ViewHolder {
        ImageView       image;
        TextView        title;
        ImageButton     play;
        ImageButton     download;
    }
    //--------------------------------------------------------------------------
    private ViewHolder initViewHolder(View view) {

        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();

            holder.image    = (ImageView) view.findViewById(R.id.itemView);
            // Lets the ImageView adjust its bounds to keep the bitmap's aspect ratio.
            holder.image.setAdjustViewBounds(true);
            holder.title    = (TextView) view.findViewById(R.id.itemTitle);
            holder.play     = (ImageButton) view.findViewById(R.id.playLink);
            holder.download = (ImageButton) view.findViewById(R.id.downloadLink);

            view.setTag(holder);
        }
        return holder;
    }
    //--------------------------------------------------------------------------
    @SuppressLint("NewApi")
    private int getScreenSmallestWidth() {

        // Returns the shorter screen side in pixels, so the value is the same in portrait and
        // landscape; a 1080 by 1920 display gives 1080. Below API 13 (HONEYCOMB_MR2),
        // Display.getSize does not exist, so the older getWidth and getHeight calls are used.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        int width;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            if (size.x > size.y) {
                width = size.y;
            } else {
                width = size.x;
            }
        } else {
            if (display.getWidth() > display.getHeight()) {
                width = display.getHeight();
            } else {
                width = display.getWidth();
            }
        }
        return width;
    }
    //--------------------------------------------------------------------------
    private void getImage(ViewHolder holder, String url, String title) {

        // There are four outcomes. No URL shows the launcher icon. A URL with no known local file
        // shows the icon and starts a fetch. A known file that exists on disk is decoded. A known
        // file that is missing shows the icon without fetching.
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG, "getImage: No url for: " + title);

            holder.image.setImageResource(R.drawable.ic_launcher);
        } else {
            String file = mMediaController.getMediaFilename(url);
            if (TextUtils.isEmpty(file)) {
                Log.d(TAG, "getImage: No downloaded file for: " + url + " (title=" + title + ")");

                holder.image.setImageResource(R.drawable.ic_launcher);
                // The URL is recorded before the fetch starts, so onDoneDownloading treats the
                // result as an image and rebinds the rows when it arrives.
                mImagesToGet.add(url);
                mNetController.getMediaFile(url, new Media() , this);

            } else {
                File f = new File(file);
                if (f.exists()) {
                    Log.d(TAG, "getImage (bitmap): " + file + " (title=" + title + ")");

                    // scale the image down to about 40% of the smallest screen side
                    float fWidth = 0.4F * getScreenSmallestWidth();

                    // getBitmapBounds supplies options holding the file's outWidth, and the same
                    // options object is reused for the full decode below.
                    BitmapFactory.Options opts = mController.getBitmapBounds(file);
                    // Sample size is the image width divided by the target width, rounded. A 1728
                    // pixel wide image on a 1080 pixel smallest side gives a target of 432 and a
                    // ratio of 4. BitmapFactory treats values below 1 as 1, so small images decode
                    // at full size.
                    int ratio = Math.round(opts.outWidth / fWidth);

                    // Turning off bounds-only mode makes decodeFile return pixels instead of only
                    // dimensions.
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = ratio;

                    Bitmap map = BitmapFactory.decodeFile(file, opts);

                    holder.image.setImageBitmap(map);
                } else {
                    Log.d(TAG, "getImage (launcher): " + url + " (title=" + title + ")");

                    holder.image.setImageResource(R.drawable.ic_launcher);
                }
            }
        }
    }
    //--------------------------------------------------------------------------
    private void togglePlaying(String link, ImageButton player) {

        // A tap on the item already playing pauses it and shows the play icon. Any other tap
        // resets the previously active button, starts the new link and shows the pause icon.
        if (link != null && link.equals(mLastLink)) {
            player.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_media_play));
            mMediaController.pauseLink();
            // the next tap on this link plays it again
            mLastLink = null;
        } else {
            if (mLastButton != null) {
                mLastButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_media_play));
            }
            mLastLink   = link;
            mLastButton = player;

            player.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_media_pause));
            mMediaController.startLink(link);
            // Playback is started before this check; without a network the toast only warns and
            // does not undo the start call.
            if (!mNetController.isNetworkAvailable()) {
                Toast.makeText(mContext, R.string.tryDownloadLater, Toast.LENGTH_SHORT).show();
            }
        }
    }
    //--------------------------------------------------------------------------
    private void downloadLink(String link) {

        // A null filename, or a filename with no file on disk, leads to a fetch when the network
        // is up and to the try-later message when it is not. An existing file only shows the
        // already-downloaded message.
        String file = mMediaController.getMediaFilename(link);
        if (file != null) {
            File f = new File(file);
            if (!f.exists()) {
                if (mNetController.isNetworkAvailable()) {
                    // The dialog is created before the fetch starts so the progress callbacks have
                    // a dialog to update.
                    mProgress = (ProgressDialog) mMediaController.createDialog(MediaItemController.DIALOG_FILE_PROGRESS);
                    mNetController.getMediaFile(link, new Media(), this);
                } else {
                    Toast.makeText(mContext, R.string.tryDownloadLater, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.alreadyDownloaded, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mNetController.isNetworkAvailable()) {
                mProgress = (ProgressDialog) mMediaController.createDialog(MediaItemController.DIALOG_FILE_PROGRESS);
                mNetController.getMediaFile(link, new Media(), this);
            } else {
                Toast.makeText(mContext, R.string.tryDownloadLater, Toast.LENGTH_SHORT).show();
            }
        }
    }
    //--------------------------------------------------------------------------
    @Override
    public void onDownloadProgressUpdate(double progress) {
        if (mProgress != null) {
            // Progress arrives as a fraction and is scaled to percent, so 0.37 becomes 37.
            mProgress.setProgress((int) (100.0 * progress));
        }
    }
    //--------------------------------------------------------------------------
    @Override
    public void onDoneDownloading(String url, Boolean good) {
        // A row image's fetch leaves the audio download's dialog open.
        if (mProgress != null && !mImagesToGet.contains(url)) {
            mProgress.dismiss();
        }
        if (mImagesToGet.contains(url)) {
            mImagesToGet.remove(url);

            // the rows are bound again and pick up the downloaded image; after a failed fetch
            // they keep the placeholder, which a new bind would fetch again
            if (good)
                notifyDataSetChanged();
        }
    }
    //--------------------------------------------------------------------------
    @Override
    public void onDoneDownloadingFeed(String feedname, Boolean good, int total) {}
    //--------------------------------------------------------------------------
}
