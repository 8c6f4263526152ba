/*
 * Gathers app-wide helpers around one stored Context: placing calls and texts, posting push
 * notifications parsed by NotificationsParser, and measuring bitmaps and the screen. getInstance
 * keeps the context from its first call, so every later helper uses that context whatever is
 * passed afterwards. notificationReceived is the NotificationsInterface callback; it turns the
 * parsed title, message, sound and icon into a notification that opens MainActivity.
 */
package app.torlenix.congregation.controllers;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import app.torlenix.congregation.MainActivity;
import app.torlenix.congregation.R;
import app.torlenix.netlib.controllers.NotificationsInterface;
import app.torlenix.netlib.controllers.NotificationsParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class MainController implements NotificationsInterface {
	private static final String TAG = "MainController";
	
	private static MainController mInstance = null;
	private Context mContext = null;
	public static final int DIALOG_NO_NETWORK = 100;
	public static final int DIALOG_VERIFY_PASSWORD = 101;
	public static final int DIALOG_PICK_QUICK_CONTACT_LIST = 102;
	
	private NotificationManager nm;
	
	private MainController(Context context) {
		mContext = context;
	}

	public static MainController getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new MainController(context);
		}
		return mInstance;
	}

	/**
	 * Returns a new map on each call, so callers may change it without affecting others.
	 */
	public static HashMap<String, String> getUserMapping() {
		HashMap<String, String> userData = new HashMap<String, String>();
		userData.put("verses", "extra1");
		userData.put("passage", "extra2");
		return(userData);
	}

	private Date convertToDate(String dateString) {
        // The pattern expects a month abbreviation, day, four-digit year, 24-hour time and a zone
        // offset; a string that fails to parse yields null instead of an exception.
        SimpleDateFormat inputParser = new SimpleDateFormat("MMM dd yyyy HH:mm:ss ZZZ");
        Date date;
		try {
			date = inputParser.parse(dateString);
		} catch (ParseException e) {
			date = null;
			e.printStackTrace();
		}
		return date;
	}
	
	public void callPhone(String phone_number) {
		// An empty or null number shows the no-phone toast instead of starting an activity.
		if(!TextUtils.isEmpty(phone_number)) {
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + phone_number));
				mContext.startActivity(callIntent);
			} catch(ActivityNotFoundException e) {
				// A missing dialer is logged rather than crashing the caller.
				Log.e("MainController", "Call failed", e);
			}
		} else {
			Toast toast = Toast.makeText(mContext, R.string.dlgNoPhoneNumber, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	public void textPhone(String phone_number) {
		if(!TextUtils.isEmpty(phone_number)) {
			Uri uri = Uri.parse("smsto:" + phone_number);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			mContext.startActivity(intent);
		} else {
			Toast toast = Toast.makeText(mContext, R.string.dlgNoPhoneNumber, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	public boolean notificationReceived(Intent intent) {
		NotificationsParser parser = new NotificationsParser(intent);

        String title = parser.getTitle();
        // Falls back to the app name when the payload has no title.
        if(TextUtils.isEmpty(title)) {
        	title = mContext.getResources().getString(R.string.app_name);
        }
        
        String message = parser.getMessage();
        
        String sound = parser.getSound();
        Uri soundUri = null;
        if(!TextUtils.isEmpty(sound)) {
        	// The sound name is resolved as a raw resource in this package, and the resulting
        	// numeric id forms an android.resource URI.
        	soundUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + mContext.getResources().getIdentifier(sound, "raw", mContext.getPackageName()));
        }
        
        String icon = parser.getIcon();
        int icon_id = R.drawable.ic_launcher;
        if(!TextUtils.isEmpty(icon)) {
        	icon_id = mContext.getResources().getIdentifier(icon, "drawable", mContext.getPackageName());
        	// getIdentifier returns 0 for an unknown name, so an unknown icon falls back to the
        	// launcher icon instead of an invalid id.
        	if(icon_id == 0) {
        		icon_id = R.drawable.ic_launcher;
        	}
        }
		
		nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(mContext, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity forward, closing activities above it, rather
		// than stacking another.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the new one
		// is used.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder notify = new NotificationCompat.Builder(mContext)
		.setContentTitle(title)
		.setContentText(message)
		.setSmallIcon(icon_id)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setContentIntent(contentIntent);
		
		if(soundUri != null) {
			Log.d(TAG, "Sound: " + sound + " -> " + soundUri);
			notify.setSound(soundUri);
		}

		// The fixed id 10 means each new push replaces the previous one instead of adding another.
		nm.notify(10, notify.getNotification());
		
		return(true);
	}

	public BitmapFactory.Options getBitmapBounds(String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating the bitmap, so large
		// files can be measured cheaply.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		return(options);
	}

	@SuppressLint("NewApi")
	public int getScreenSmallestWidth() {
		int smallestWidth = 0;
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			// Smallest width is the shorter side whatever the orientation: an 800x480 size gives
			// 480.
			smallestWidth = (size.x > size.y ? size.y : size.x);
		} else {
			// Display.getSize is unavailable before API 13
			@SuppressWarnings("deprecation")
			int api_width = display.getWidth();
			@SuppressWarnings("deprecation")
			int api_height = display.getHeight();
			smallestWidth = (api_width > api_height ? api_height : api_width);
		}
		return(smallestWidth);
	}
}
