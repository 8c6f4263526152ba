/*
 * Offers static logging entry points for an SDK: the level methods and event(method, info) have
 * empty bodies, while logToFile appends formatted lines to a file on external storage. logToFile
 * takes its timestamp on the caller's thread and hands the write to a single-thread executor, so
 * writes run one at a time in submission order and share the static writer and pending-line
 * counter without locking. The writer is opened lazily in append mode, stays open, and is flushed
 * in batches.
 */
package com.ralnevan.sdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logger {
	public static final String TAG = "RalnevanSDK 2.3.2.1 : ";
	public static final String LOGGING_FILE = "/ralnevan-android-sdk.log";
	/**
	 * One worker thread runs every file write, which is what lets fileLogger and
	 * pendingBufferLines be changed without synchronization.
	 */
	private static ExecutorService secondaryThreadQueue = Executors
			.newSingleThreadExecutor();

	private static BufferedWriter fileLogger = null;
	private static int pendingBufferLines = 0;
	/**
	 * Log type for event lines, chosen outside the range of android.util.Log level constants (2 to
	 * 7) so it cannot collide with them.
	 */
	static final int EVENT = 222;
	
	public enum LogEvent {
		RALNEVAN_REG,
		RALNEVAN_REG_UPDATE,
		RALNEVAN_LOC_UPDATE,
		RALNEVAN_SEND_METRICS,
		RALNEVAN_ADD_METRICS,
		APP_FIRST_OPEN,
		DEVICE_BOOT_COMPLETE,
		C2DM_REG,
		C2DM_ERROR,
		C2DM_MSG
	}

	// The level loggers are no-ops in this build.
	public static void v(String msg, String object) {
	}

	public static void v(String msg, String object, Throwable body) {
	}

	public static void d(String msg, String object) {
	}

	public static void d(String msg, String object, Throwable body) {
	}

	public static void i(String msg, String object) {
	}

	public static void i(String msg, String object, Throwable body) {
	}

	public static void w(String msg, String object) {
	}

	public static void w(String msg, String object, Throwable body) {
	}

	public static void e(String msg, String object) {
	}

	public static void e(String msg, String object, Throwable body) {
	}

	public static void event(LogEvent method, String info) {
	}

	public static void event(LogEvent method, String key, String value) {
		// Joins key and quoted value, e.g. key a and value b give a, "b", then forwards to the
		// two-argument event.
		event(method, key + ", \"" + value + "\"");
	}

	/**
	 * Appends a log line to a file on external storage. The write happens on a
	 * background thread.
	 */
	public static void logToFile(final int logType, final String tag,
			final String msg) {
		final Date date = new Date();
		// Formatted here, not in run, so the stamp reflects call time rather than when the queued
		// task executes; the EVENT case instead stamps its own time inside the task.
		final String time = DateFormat.getDateTimeInstance().format(date);

		secondaryThreadQueue.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// only write when external storage is mounted
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						// Open file if not previously opened
						if (fileLogger == null) {
							// The true argument opens in append mode, so content from earlier runs
							// is kept and new lines go to the end.
							fileLogger = new BufferedWriter(new FileWriter(
									new File(Environment
											.getExternalStorageDirectory()
											+ LOGGING_FILE), true));
						}

						// Counted before the switch, so a logType matching no case still advances
						// the counter without writing a line.
						pendingBufferLines++;
						// just write the line to the buffered stream
						switch (logType) {
						case Log.ERROR:
							fileLogger.write(time + " ERROR   / " + tag + " "
									+ msg);
							fileLogger.newLine();
							break;
						case Log.WARN:
							fileLogger.write(time + " WARN    / " + tag + " "
									+ msg);
							fileLogger.newLine();
							break;
						case Log.INFO:
							fileLogger.write(time + " INFO    / " + tag + " "
									+ msg);
							fileLogger.newLine();
							break;
						case Log.DEBUG:
							fileLogger.write(time + " DEBUG   / " + tag + " "
									+ msg);
							fileLogger.newLine();
							break;
						case Log.VERBOSE:
							fileLogger.write(time + " VERBOSE / " + tag + " "
									+ msg);
							fileLogger.newLine();
							break;
						case EVENT:
							fileLogger.write("event, "
									+ new SimpleDateFormat(
											"yyyy/MM/dd HH:mm:ss")
											.format(new Date()) + " , " + tag
									+ " , " + msg);
							fileLogger.newLine();
						default:
							break;
						}
						
						/* 
						 * Once more than 10 lines are pending,
						 * the buffer is forced to flush out. 
						 */
						if (pendingBufferLines > 10) {
							// Because the test is more than 10, a flush happens on every eleventh
							// counted line; lines written before that stay only in the in-memory
							// buffer.
							pendingBufferLines = 0;
							fileLogger.flush();
						}						
					}
				} catch (IOException e) {
					// Failures reach only logcat and the stack trace; the submitted task's result
					// is never checked by the caller.
					e.printStackTrace();
					Log.e("Error", "~~~~~ while saving to file !"
							+ e.getMessage());
				}
			}
		});
	}
}
