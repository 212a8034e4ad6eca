/*
 * Static lookups of facts about the running device: the platform API level, the configured locale,
 * the manufacturer and model, the secure Android ID and the app's memory class.
 */
package it.mivatra.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class NLDeviceHelper {
	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static Locale getCurrentLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}

	/**
	 * Manufacturer and model, e.g. "samsung GT-I9300".
	 */
	public static String getDevice() {
		return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getMemoryClass(Context context) {
		// The memory class is the platform's per-app heap guide in megabytes.
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
