package it.mivatra.helper.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStorageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stores bitmaps as compressed files in a DiskLruCache. Each key holds a single value at index 0,
 * because VALUE_COUNT is 1.
 */
public class DiskLruImageCache {
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;
	public static final int IO_BUFFER_SIZE = 8192;

	private DiskLruCache mDiskCache;
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
	private int mCompressQuality = 90;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
		try {
			final File diskCacheDir = getDiskCacheDir(context, uniqueName);
			mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
			mCompressFormat = compressFormat;
			mCompressQuality = quality;
		} catch (IOException e) {
			NLLoggerHelper.log(Log.ERROR, getClass().getName(), e.getMessage());
			// No cache without its folder: the shared ImageCache is not kept, and the next
			// findOrCreateCache tries again.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * DiskLruCache takes only keys matching [a-z0-9_-]{1,64}, so each key is stored under its MD5.
	 */
	private static String diskKey(String key) throws IOException {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Returns the result of compress. The stream is closed in finally, even when compress throws,
	 * so it is closed before the caller commits or aborts.
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException, FileNotFoundException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
			return bitmap.compress(mCompressFormat, mCompressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	private File getDiskCacheDir(Context context, String uniqueName) {
		// The external cache is used when storage is mounted or is not removable. Otherwise the
		// app's internal cache is used. For example, uniqueName "images" gives
		// "<cacheDir>/images".
		final boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !NLStorageHelper.isExternalStorageRemovable();
		final String cacheDir = externalStorageAvailable ? NLStorageHelper.getExternalCacheDir(context).getPath() : context.getCacheDir().getPath();

		return new File(cacheDir + File.separator + uniqueName);
	}

	/**
	 * Add a bitmap to the disk cache.
	 * 
	 * @param key
	 *            A unique identifier for the bitmap.
	 * @param data
	 *            The Bitmap to store.
	 */
	public void put(String key, Bitmap data) {
		DiskLruCache.Editor editor = null;
		try {
			editor = mDiskCache.edit(diskKey(key));
			// edit returns null while another edit of the same key is in progress, and in that
			// case the bitmap is not stored.
			if (editor == null) {
				return;
			}

			// On success the journal is flushed before the commit. A false from compress aborts
			// the edit, so the entry is discarded instead of kept half-written.
			if (writeBitmapToFile(data, editor)) {
				mDiskCache.flush();
				editor.commit();
				NLLoggerHelper.log(Log.DEBUG, DiskLruImageCache.class.getName(), "image put on disk cache " + key);
			} else {
				editor.abort();
				NLLoggerHelper.log(Log.DEBUG, DiskLruImageCache.class.getName(), "ERROR on: image put on disk cache " + key);
			}
		} catch (Exception e) {
			NLLoggerHelper.log(Log.DEBUG, DiskLruImageCache.class.getName(), "ERROR on: image put on disk cache " + key);
			// Any failure aborts the pending edit. An exception from abort itself is ignored, so
			// put does not throw.
			if (editor != null) {
				try {
					editor.abort();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public void remove(String key) {
		try {
			mDiskCache.remove(diskKey(key));
		} catch (IOException e) {
			NLLoggerHelper.log(Log.DEBUG, DiskLruImageCache.class.getName(), "ERROR on: image remove from disk cache " + key);
		}
	}

	/**
	 * Get an image from the disk cache.
	 * 
	 * @param key
	 *            The unique identifier for the bitmap
	 * @return The bitmap or null if not found
	 */
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskCache.get(diskKey(key));
			if (snapshot == null) {
				return null;
			}
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in, IO_BUFFER_SIZE);
				// The stream is decoded before the snapshot is closed in finally, because closing
				// first would cut off the data. A file that does not decode gives null.
				bitmap = BitmapFactory.decodeStream(buffIn);
			}
		} catch (IOException e) {
			NLLoggerHelper.log(Log.ERROR, getClass().getName(), e.getMessage());
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		NLLoggerHelper.log(Log.DEBUG, DiskLruImageCache.class.getName(), bitmap == null ? "" : "image read from disk " + key);
		return bitmap;
	}

	/**
	 * Checks if a specific key exist in the cache.
	 * 
	 * @param key
	 *            The unique identifier for the bitmap
	 * @return true if found, false otherwise
	 */
	public boolean containsKey(String key) {
		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try {
			// A snapshot holds open streams on the entry, so it is closed even though only its
			// presence is checked.
			snapshot = mDiskCache.get(diskKey(key));
			contained = (snapshot != null);
		} catch (IOException e) {
			NLLoggerHelper.log(Log.ERROR, getClass().getName(), e.getMessage());
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return contained;
	}

	/**
	 * Clears this disk cache. Note that this includes disk access so this should not be executed on the main/UI thread.
	 */
	public void clearCache() {
		NLLoggerHelper.log(Log.DEBUG, DiskLruImageCache.class.getName(), "disk cache CLEARED");
		try {
			// Closes the cache and deletes all of its stored files, then opens it again empty.
			File dir = mDiskCache.getDirectory();
			long maxSize = mDiskCache.getMaxSize();
			mDiskCache.delete();
			mDiskCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, maxSize);
		} catch (IOException e) {
			NLLoggerHelper.log(Log.ERROR, getClass().getName(), e.getMessage());
		}
	}

	public File getCacheFolder() {
		return mDiskCache.getDirectory();
	}
}
