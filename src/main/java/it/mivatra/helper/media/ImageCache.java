package it.mivatra.helper.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import it.mivatra.helper.NLLoggerHelper;

/**
 * This class handles disk caching of bitmaps in conjunction with the {@link ImageWorker} class and its subclasses. Use {@link ImageCache#findOrCreateCache} to get the shared instance of this class, which can be passed to an {@link ImageWorker} by calling {@link ImageWorker#setImageCache(it.mivatra.helper.media.ImageCache)}.
 */
public class ImageCache
{
	// Default disk cache size
	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20MB
	public static final String CACHE_FOLDER = "images";

	// Default compression image settings
	private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static final int DEFAULT_COMPRESS_QUALITY = 90;

	// Constants to easily toggle various caches
	private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
	private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;

	private DiskLruImageCache mDiskCache;

	/**
	 * Used to fetch an instance of ImageCache.
	 */
	private static ImageCache sharedImageCache;

	/**
	 * Creating an ImageCache.
	 */
	private ImageCache(Context context, ImageCacheParams cacheParams)
	{
		init(context, cacheParams);
	}

	/**
	 * Creating an ImageCache.
	 */
	private ImageCache(Context context, String uniqueName)
	{
		init(context, new ImageCacheParams(uniqueName));
	}

	public static ImageCache findOrCreateCache(Activity activity, String uniqueName)
	{
		return findOrCreateCache(activity, new ImageCacheParams(uniqueName));
	}

	public static ImageCache findOrCreateCache(Activity activity)
	{
		// Both overloads without a name use CACHE_FOLDER, so default caches share the "images"
		// folder.
		return findOrCreateCache(activity, new ImageCacheParams(CACHE_FOLDER));
	}

	public static ImageCache findOrCreateCache(Context context)
	{
		return findOrCreateCache(context, new ImageCacheParams(CACHE_FOLDER));
	}

	/**
	 * Return the shared {@link ImageCache} instance, creating it on first use.
	 * 
	 * @param context
	 * @param cacheParams
	 * @return the shared instance, or null if it could not be created
	 */
	public static ImageCache findOrCreateCache(Context context, ImageCacheParams cacheParams)
	{
		// See if we already have a shared ImageCache
		if (sharedImageCache == null)
		{
			// Only the first call creates the instance. Later calls return it and ignore their own
			// params, so the folder, size and format of the first call apply to the whole process.
			// The application context is used so the calling activity is not kept alive.
			try
			{
				// No existing ImageCache, create one
				sharedImageCache = new ImageCache(context.getApplicationContext(), cacheParams);
			}
			catch (Exception ex)
			{
				// On failure null is returned, and the next call tries again.
				sharedImageCache = null;
				NLLoggerHelper.log(Log.ERROR, ImageCache.class.getName(), ex.getMessage());
			}
		}

		return sharedImageCache;
	}

	/**
	 * Initialize the cache, providing all parameters.
	 * 
	 * @param context
	 * @param cacheParams
	 */
	private void init(Context context, ImageCacheParams cacheParams)
	{
		// With the disk cache disabled, mDiskCache stays null. The add, remove and get methods
		// check for this and do nothing.
		if (cacheParams.diskCacheEnabled)
		{
			mDiskCache = new DiskLruImageCache(context, cacheParams.uniqueName, cacheParams.diskCacheSize, cacheParams.compressFormat, cacheParams.compressQuality);

			//Clear the cache on app start
			if (cacheParams.clearDiskCacheOnStart)
			{
				// This runs during construction, so the disk access happens on the thread that
				// first calls findOrCreateCache.
				mDiskCache.clearCache();
			}
		}
	}

	/**
	 * Adds a bitmap to the disk cache.
	 * 
	 * @param data
	 *            Unique identifier for the bitmap to store
	 * @param bitmap
	 *            The bitmap to store
	 */
	public void addBitmapToCache(String data, Bitmap bitmap)
	{
		// Add to disk cache
		if (data != null && bitmap != null && mDiskCache != null)
		{
			// An existing entry is never overwritten. The first bitmap stored under a key stays
			// until it is removed or evicted.
			if (!mDiskCache.containsKey(data))
			{
				mDiskCache.put(data, bitmap);
			}
		}
	}

	public void removeBitmapFromCache(String data)
	{
		// Remove from disk cache
		if (data != null && mDiskCache != null)
		{
			if (mDiskCache.containsKey(data))
			{
				mDiskCache.remove(data);
			}
		}
	}

	/**
	 * Get from disk cache.
	 * 
	 * @param data
	 *            Unique identifier for which item to get
	 * @return The bitmap if found in cache, null otherwise
	 */
	public Bitmap getBitmapFromDiskCache(String data)
	{
		return mDiskCache != null ? mDiskCache.getBitmap(data) : null;
	}

	/**
	 * Clears the disk cache associated with this ImageCache object. Note that this includes disk access so this should not be executed on the main/UI thread.
	 */
	public void clearCaches()
	{
		mDiskCache.clearCache();
	}

	public static void clearCaches(Activity activity)
	{
		// If no shared cache exists yet, this creates one with the default "images" folder and
		// then clears it.
		ImageCache imageCache = ImageCache.findOrCreateCache(activity);
		if (imageCache != null)
		{
			imageCache.clearCaches();
		}
	}

	/**
	 * A holder class that contains cache parameters.
	 */
	public static class ImageCacheParams
	{
		public String uniqueName;
		/**
		 * Defaults are 20MB (20 × 1024 × 1024 = 20971520 bytes) and PNG. PNG is lossless, so
		 * compressQuality only matters after switching to JPEG or WEBP.
		 */
		public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
		public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
		public int compressQuality = DEFAULT_COMPRESS_QUALITY;
		public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
		public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

		public ImageCacheParams(String uniqueName)
		{
			this.uniqueName = uniqueName;
		}
	}
}
