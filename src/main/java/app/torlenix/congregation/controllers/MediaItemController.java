/*
 * Plays audio links through one shared MediaPlayer, looks up a link's stored filename in the media
 * content provider, and builds a file-progress dialog. The player is created on the first
 * startLink and reused afterwards. releasePlayer drops it, after which the next startLink creates
 * a new one.
 */
package app.torlenix.congregation.controllers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import app.torlenix.congregation.R;
import app.torlenix.congregation.providers.CongregationProviderManager;

public class MediaItemController {
	private static final String TAG = "MediaItemController";

	public static final int DIALOG_FILE_PROGRESS = 100;

	private Context mContext;
	private static MediaItemController mInstance = null;
	private MediaPlayer mMediaPlayer;
	private MediaItemController(Context ctx) {
		mContext = ctx;
	}
	public static MediaItemController getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new MediaItemController(context);
		}
		return mInstance;
	}
	
	public void startLink(String link) {
		try {
			// Reuse path: stop, then reset back to idle, since setDataSource is only accepted from
			// the idle state.
			if(mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			} else {
				try {
					mMediaPlayer.stop();
				} catch (IllegalStateException e) {
					// a link that failed left the player in the error state, where stop is refused
				}
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(link);
			// prepare blocks until the source is ready, so this runs on the calling thread; any
			// exception is caught and logged with the link.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch(Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Problem playing link: " + link);
		}
	}
	
	public void pauseLink() {
		if(mMediaPlayer != null) {
			if(mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
	}
	
	public void releasePlayer() {
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	public String getMediaFilename(String link) {
		String path = null;
		Uri mediaProviderUri = CongregationProviderManager.get().getMediaContentUri();
		
		ContentResolver resolver = mContext.getContentResolver();
		// Selects the filename column of rows whose link equals the argument; only the first row
		// is read, and the cursor is closed on both branches.
		Cursor c = resolver.query(mediaProviderUri, 
				new String[] { 
					"filename"
				}, 
				"link=?",
				new String[] { 
					link 
				}, 
				null
			);

		if(c != null) {
			if(c.moveToFirst()) {
				path = c.getString(0);
				c.close();
			} else {
				c.close();
			}
		}
		return path;
	}

	public Dialog createDialog(int type) {
        Dialog result = null;
        ProgressDialog pd = null;
        
		switch(type) {
			case DIALOG_FILE_PROGRESS:
	        	String message = mContext.getResources().getString(R.string.dlgFileProgressMessage);
	            pd = new ProgressDialog(mContext);
	            pd.setMessage(message);
	            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            // Progress runs from 0 to 100, and the dialog is already showing when returned;
	            // other type values return null.
	            pd.setMax(100);
	            pd.setProgress(0);
                pd.show();
				result = pd;
			    break;

			default:
				break;
		}
		
		return(result);
	}
}
