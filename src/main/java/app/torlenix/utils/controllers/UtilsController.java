/*
 * Schedules reminder alarms and drives a camera-torch flashlight from one shared instance.
 * startReminders must run first: it fetches the AlarmManager and registers RemindersReceiver for
 * the reminder action, and setReminder, clearReminder and hasReminder build broadcast
 * PendingIntents on that action keyed by id. For the flashlight, initCamera opens the camera on a
 * SurfaceView's holder, the surface callbacks release and reopen it, and toggleFlashlight switches
 * torch mode and preview together. It also holds the app key and project number set through
 * setupRalnevan and a date-parsing helper.
 */
package app.torlenix.utils.controllers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import app.torlenix.congregation.controllers.RemindersReceiver;
import app.torlenix.utils.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

// Manage AlarmManager
public class UtilsController implements SurfaceHolder.Callback {
	private static final String TAG = "UtilsController";
	private static UtilsController mInstance = null;
	/**
	 * Placeholder values until setupRalnevan replaces them; static, so every caller sees the
	 * latest pair.
	 */
	public static String RALNEVAN_APP_KEY = "INVALID_KEY";
	public static String PROJECT_NUM = "INVALID_PROJECT_NUM";
	protected static final String REMINDERS_ACTION = "app.torlenix.utils.controllers.REMINDERS_ACTION";
	/**
	 * Every reminder intent uses this action; it must be set before startReminders for the filter
	 * to match, and changing it later means clear and lookup no longer match earlier alarms.
	 */
	private static String mReminderAction = REMINDERS_ACTION;
	/**
	 * Stays 0 until setReminderIcon runs; RemindersReceiver reads it for each notification.
	 */
	private static int mReminderIcon = 0;

	public enum Registration {
		NONE, EXPIRED, ACTIVE
	}

	// Dependencies
	private Context mContext;
	/**
	 * Static and shared; null whenever the camera is released or could not be opened.
	 */
	private static Camera mCamera = null;
	private SurfaceHolder mHolder = null;
	private boolean mCameraAvailable = false;

	// handle reminders
	private AlarmManager mAlarmMgr;
	private RemindersReceiver mReceiver;

	// private constructor
	private UtilsController(Context context) {
		mContext = context;
	}

	// common instance
	public static UtilsController getInstance(Context context) {
		// The first caller's context is kept; later contexts are ignored.
		if (mInstance == null) {
			mInstance = new UtilsController(context);
		}
		return mInstance;
	}

	public void setupRalnevan(String appKey, String projectNum) {
		RALNEVAN_APP_KEY = appKey;
		PROJECT_NUM = projectNum;
	}

	public static int getReminderIcon() { return mReminderIcon; }
	public static void setReminderIcon(int icon) { mReminderIcon = icon; }

	@SuppressLint("SimpleDateFormat")
	public Date convertDBDateToDate(String dbDateString) {
		Date date = null;
		// Expects millisecond precision as in "yyyy-MM-dd HH:mm:ss.SSS"; a string that does not
		// match returns null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		try {
			date = dateFormat.parse(dbDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static void setReminderAction(String remindersAction) {
		mReminderAction = remindersAction;
	}
	
	public PendingIntent setReminder(long timeInMillis, int id, String from, String message) {
		// Needs startReminders first, since mAlarmMgr is null until then. The id is both request
		// code and notification id, and FLAG_CANCEL_CURRENT replaces an earlier reminder with the
		// same id. RTC_WAKEUP takes wall-clock milliseconds and wakes the device.
		Intent i = new Intent(mReminderAction);
		i.putExtra("alarm_from", from);
		i.putExtra("alarm_message", message);
		i.putExtra("alarm_request_code", id);
		i.putExtra("alarm_id", id);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, id, i, PendingIntent.FLAG_CANCEL_CURRENT);
		mAlarmMgr.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
		return pi;
	}

	public void clearReminder(int id, String message) {
		// PendingIntent matching ignores extras, so the action and id alone select the alarm; the
		// message does not affect which one is cancelled.
		Intent i = new Intent(mReminderAction);
		i.putExtra("alarm_message", message);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, id, i, PendingIntent.FLAG_CANCEL_CURRENT);
		mAlarmMgr.cancel(pi);
	}

	/**
	 * Only looks the reminder up, so a scheduled one stays in force.
	 */
	public boolean hasReminder(int id, String message) {
		Intent i = new Intent(mReminderAction);
		i.putExtra("alarm_message", message);
		// FLAG_NO_CREATE returns null when no PendingIntent with this action and id exists.
		return PendingIntent.getBroadcast(mContext, id, i, PendingIntent.FLAG_NO_CREATE) != null;
	}

	public void startReminders() {
		mReceiver = new RemindersReceiver();
		mAlarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		IntentFilter filter = new IntentFilter(mReminderAction);
		// A receiver registered at run time only gets alarms while it stays registered.
		mContext.registerReceiver(mReceiver, filter);
	}

	public void stopReminders() {
		try {
			// Unregistering a receiver that is not registered, as after a second call, throws
			// IllegalArgumentException, which is caught.
			mContext.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	// Flashlight
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		try {
			// the camera is given back when the surface goes, and taken again when it returns
			if (mCamera == null) {
				mCamera = Camera.open();
			}
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(TAG, "General exception attaching camera <-> holder");
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// mCamera is null when opening it failed
		if (mCamera != null) {
			// Releasing frees the camera for other apps; surfaceCreated opens it again.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mHolder = null;
	}
	/**
	 * Without a flash the camera stays unavailable and toggleFlashlight only logs. Camera.open()
	 * returns null when there is no back camera, and then availability stays false; after an
	 * exception it is still set true with mCamera null, which toggleFlashlight's null check
	 * covers.
	 */
	public void initCamera(SurfaceView surfaceView) {
		mCameraAvailable = false;
		if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			mHolder = surfaceView.getHolder();
			mHolder.addCallback(this);
			if (mCamera == null) {
				try {
					mCamera = Camera.open();
					if (mCamera == null) {
						return;
					}
					mCamera.setPreviewDisplay(mHolder);
				} catch (RuntimeException re) {
					Log.d(TAG, "Could not connect to camera.");
					re.printStackTrace();
				} catch (IOException e) {
					Log.d(TAG, "Problem connecting camera to holder");
					e.printStackTrace();
				}
			}
			mCameraAvailable = true;					
		} 
	}
	
	public void toggleFlashlight() {
		if (!mCameraAvailable) {
			Log.d(TAG, "Camera not available.  Either it is not initialized or not supported");
		} else {
			if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && mCamera != null) {
				Camera.Parameters p = mCamera.getParameters();
				List<String> supportedFlashModes = p.getSupportedFlashModes();
				if (!supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					Toast.makeText(mContext, R.string.flashlightNotSupported, Toast.LENGTH_SHORT).show();
				} else {
					// Turn off or on
					if (p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(p);
						mCamera.stopPreview();
					} else {
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(p);
						mCamera.startPreview();
					}
				}
			}
		}
	}
}
