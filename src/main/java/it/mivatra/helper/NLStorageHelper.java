package it.mivatra.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class NLStorageHelper {
	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	/**
	 * The app's external cache folder, or its internal one when there is no external storage.
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
