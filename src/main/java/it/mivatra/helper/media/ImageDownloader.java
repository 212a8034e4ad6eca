/*
 * Downloads images for an ImageWorker over HTTP and routes them through the shared disk cache.
 * processBitmap treats the key as a URL, fetches it with a GET and decodes the body into a Bitmap,
 * returning null on any failure. Each cache and display override first rewrites the key with
 * CacheKey, so stores, lookups and the key handed to ImageWorker all use one encoded form.
 * DiskLruImageCache then hashes that form again before it touches disk.
 */
package it.mivatra.helper.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Debug;
import android.util.Log;
import android.widget.ImageView;

import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.stream.FlushedInputStream;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader extends ImageWorker
{
	public class CacheKey
	{
		public static final String CACHE_FILE_DATA_SEPARATOR = "_";

		public String encodeKey(String key)
		{
			return key.replaceAll("[^A-Za-z0-9]", CACHE_FILE_DATA_SEPARATOR);
		}
	}

	/**
	 * Fades images in and shows no placeholder while loading. It uses the shared ImageCache for
	 * the "images" folder, which findOrCreateCache returns as null if it could not be created.
	 */
	public ImageDownloader(Activity context)
	{
		super(context);
		setImageFadeIn(true);
		setLoadingImage(null);
		setImageCache(ImageCache.findOrCreateCache(context));
	}

	@Override
	protected Bitmap processBitmap(String key)
	{
		Bitmap bitmap = null;
		// A new client and request are made for every call; the request is kept so each catch
		// branch can abort it.
		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(key);

		try
		{
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status but 200 is logged and leaves the result null.
			if (statusCode != HttpStatus.SC_OK)
			{
				NLLoggerHelper.log(Log.VERBOSE, ImageDownloader.class.getName(), "Error " + statusCode + " while retrieving bitmap from " + key);
			}
			else
			{
				final HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream inputStream = null;
					Bitmap decodedBitmap;
					try
					{
						inputStream = entity.getContent();
						decodedBitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
					}
					finally
					{
						// Closing the stream and consuming the entity run even when decoding
						// throws, releasing the connection before the exception reaches the
						// catches below.
						if (inputStream != null)
						{
							inputStream.close();
						}

						entity.consumeContent();
					}
					bitmap = decodedBitmap;
				}
			}
		}
		catch (IOException e)
		{
			// Each failure aborts the request and ends with null returned rather than thrown.
			getRequest.abort();
			NLLoggerHelper.log(Log.VERBOSE, ImageDownloader.class.getName(), "I/O error while retrieving bitmap from " + key);
		}
		catch (IllegalStateException e)
		{
			getRequest.abort();
			NLLoggerHelper.log(Log.VERBOSE, ImageDownloader.class.getName(), "Incorrect URL: " + key);
		}
		catch (Exception e)
		{
			getRequest.abort();
			NLLoggerHelper.log(Log.VERBOSE, ImageDownloader.class.getName(), "Error while retrieving bitmap from " + key);
		}
		return bitmap;
	}

	@Override
	protected void addBitmapToCache(String key, Bitmap bitmap)
	{
		CacheKey cacheKey = new CacheKey();
		String encodedKey = cacheKey.encodeKey(key);

		NLLoggerHelper.log(Log.DEBUG, getClass().getName(), "ADDING BITMAP TO CACHE - " + encodedKey + "  - Native memory (KB):" + Debug.getNativeHeapAllocatedSize() / 1024 + "/" + Debug.getNativeHeapSize() / 1024
				+ " | Free: " + Debug.getNativeHeapFreeSize() / 1024);
		super.addBitmapToCache(encodedKey, bitmap);
	}

	@Override
	protected Bitmap getBitmapFromCache(String key)
	{
		CacheKey cacheKey = new CacheKey();
		String encodedKey = cacheKey.encodeKey(key);

		NLLoggerHelper.log(Log.DEBUG, getClass().getName(), "READING BITMAP FROM CACHE - " + encodedKey + "  - Native memory (KB):" + Debug.getNativeHeapAllocatedSize() / 1024 + "/" + Debug.getNativeHeapSize() / 1024
				+ " | Free: " + Debug.getNativeHeapFreeSize() / 1024);

		Bitmap bmp = super.getBitmapFromCache(encodedKey);

		NLLoggerHelper.log(Log.DEBUG, getClass().getName(), (bmp == null ? "NOT " : "") + "READ BITMAP FROM CACHE - " + encodedKey + " " + " - Native memory (KB):" + Debug.getNativeHeapAllocatedSize() / 1024 + "/"
				+ Debug.getNativeHeapSize() / 1024 + " | Free: " + Debug.getNativeHeapFreeSize() / 1024);
		return bmp;
	}

	@Override
	protected void setImageBitmap(ImageView imageView, String key, Bitmap bitmap)
	{
		// With no view to show it in, the bitmap is recycled rather than displayed.
		if (imageView == null)
		{
			removeBitmapFromCache();
			bitmap.recycle();
			mImageKey = null;
		}
		else
		{
			CacheKey cacheKey = new CacheKey();
			super.setImageBitmap(imageView, cacheKey.encodeKey(key), bitmap);
		}
	}

	@Override
	protected BitmapDrawable getBitmapDrawable(ImageView imageView, String key, Bitmap bitmap)
	{
		CacheKey cacheKey = new CacheKey();
		return super.getBitmapDrawable(imageView, cacheKey.encodeKey(key), bitmap);
	}

}
