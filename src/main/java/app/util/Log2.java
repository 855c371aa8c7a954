/*
 * Static holder for the application context and resources, which init must fill before anything
 * reads them, such as loadResourceBitmap or other classes using context. log and logException
 * write to the Android log under one tag and, while printDebug is on, also keep the text in
 * synchronized lists. The remaining helpers send messenger messages and log their failures, build
 * a SoundPool, format calendars and describe the device and region.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The app's log, with the application context and resources that every screen reads. */
public class Log2 {
	private static final String TAG = "itw";

	public static Context context;
	public static Resources resources;
	/** True in a debuggable build. */
	public static boolean debugBuild;
	/** Keeps the logged lines for the settings dialog's log viewer while on. */
	public static boolean printDebug;
	/**
	 * Synchronized because log can be called from any thread; nothing here trims these lists.
	 */
	public static final List<String> debugLines = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> errorLines = Collections.synchronizedList(new ArrayList<String>());

	public static void init(Context c) {
		// The application context outlives any activity, so holding it in a static field ties no
		// screen to it.
		context = c.getApplicationContext();
		resources = context.getResources();
		// A bitwise test of one flag in the application's flags; any nonzero result means
		// debuggable.
		debugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void log(String msg) {
		// String.valueOf turns a null message into the text null.
		Log.d(TAG, String.valueOf(msg));
		if (printDebug) debugLines.add(msg);
	}

	public static void logException(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
		if (printDebug) errorLines.add(Log.getStackTraceString(e));
	}

	public static void sendMessage(Messenger messenger, int what, int arg1, int arg2) {
		try {
			// Message.obtain takes a message from the system pool with what, arg1 and arg2 set; a
			// failed send is logged and dropped.
			messenger.send(Message.obtain(null, what, arg1, arg2));
		} catch (Exception e) {
			logException(e);
		}
	}

	public static SoundPool createSoundPool(int maxStreams) {
		return new SoundPool.Builder().setMaxStreams(maxStreams).build();
	}

	public static Bitmap loadResourceBitmap(int id, BitmapFactory.Options options) {
		return BitmapFactory.decodeResource(resources, id, options);
	}

	/** Formats with strftime-like fields such as %Y %m %d %H %M %S. */
	public static String formatCalendar(Calendar c, String format) {
		// Every % becomes %1$t, so all fields read the single calendar argument: %H:%M becomes
		// %1$tH:%1$tM, two-digit hour and minute. A literal percent sign cannot be written.
		return String.format(Locale.US, format.replace("%", "%1$t"), c);
	}

	public static String formatTime(Calendar c) {
		return formatCalendar(c, "%Y/%m/%d %H:%M:%S");
	}

	public static String getDeviceDetails() {
		return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
	}

	public static String getRegion() {
		// Empty when the default locale has no country.
		return Locale.getDefault().getCountry();
	}
}
