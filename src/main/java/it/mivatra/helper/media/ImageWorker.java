/*
 * Fetches bitmaps for data strings and displays them: loadImageAsync runs the lookup on an
 * AsyncTask and displays the result on the UI thread, while loadImageSync does both on the
 * caller's thread. The lookup asks the disk layer of the optional ImageCache first. On a miss it
 * calls the subclass's processBitmap and stores a non-null result under the same key. Showing sets
 * the bitmap, with an optional cross-fade from the loading image, then tells the optional
 * listener; the cache methods record each key in mImageKey for removeBitmapFromCache.
 */
package it.mivatra.helper.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads a bitmap for a data string, from the ImageCache or through processBitmap, and shows it
 * in an ImageView. The same data string reaches processBitmap, the cache methods and the display
 * methods, and the listener hears of every finished load.
 */
public abstract class ImageWorker {
	protected Context mContext;
	protected boolean mFadeInBitmap = true;
	protected Bitmap mLoadingBitmap;
	/**
	 * The cache key of the last image read or stored.
	 */
	protected String mImageKey;

	/**
	 * Null means no caching, so every load calls processBitmap.
	 */
	private ImageCache mImageCache;
	private ImageWorkerListener mImageWorkerListener;

	/**
	 * BitmapFactory.Options with the exact, unrounded sample factor.
	 */
	public static class OptionsEx {
		public BitmapFactory.Options options;
		public float inSampleSizeEx = 1.0f;

		public OptionsEx(BitmapFactory.Options options) {
			this.options = options;
		}
	}

	public ImageWorker(Activity context) {
		mContext = context;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		// decodeResource gives null for a resource it cannot decode, and the fade then starts from
		// transparent.
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public void setImageWorkerListener(ImageWorkerListener listener) {
		mImageWorkerListener = listener;
	}

	public void loadImageAsync(final String data, ImageView imageView) {
		// A weak reference keeps the task from holding the view; if the view is collected, get()
		// yields null and nothing is drawn, though the listener is still told.
		final WeakReference<ImageView> imageViewReference = new WeakReference<ImageView>(imageView);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// This runs off the main thread, so processBitmap and the cache reads and writes
				// run there too and must not touch views.
				return loadImageSync(data);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				showBitmap(imageViewReference.get(), data, bitmap);
			}
		}.execute();
	}

	public void loadImageSync(String data, ImageView imageView) {
		showBitmap(imageView, data, loadImageSync(data));
	}

	public Bitmap loadImageSync(String data) {
		Bitmap bitmap = getBitmapFromCache(data);
		if (bitmap == null) {
			bitmap = processBitmap(data);
			// A null result is not cached, so the next load tries processBitmap again.
			if (bitmap != null)
				addBitmapToCache(data, bitmap);
		}
		return bitmap;
	}

	private void showBitmap(ImageView imageView, String data, Bitmap bitmap) {
		// On failure the view keeps whatever it showed before.
		if (bitmap != null)
			setImageBitmap(imageView, data, bitmap);
		if (mImageWorkerListener != null)
			mImageWorkerListener.needRefresh(data, bitmap);
	}

	public void removeBitmapFromCache() {
		// Only the key last read or stored is removed; with loads running in parallel, that is
		// whichever load touched the cache last.
		if (mImageCache != null && mImageKey != null)
			mImageCache.removeBitmapFromCache(mImageKey);
	}

	protected abstract Bitmap processBitmap(String data);

	protected Bitmap getBitmapFromCache(String key) {
		// The key is recorded before the lookup, so a miss also sets it.
		mImageKey = key;
		return mImageCache != null ? mImageCache.getBitmapFromDiskCache(key) : null;
	}

	protected void addBitmapToCache(String key, Bitmap bitmap) {
		mImageKey = key;
		if (mImageCache != null)
			mImageCache.addBitmapToCache(key, bitmap);
	}

	/**
	 * With fade-in, the image cross-fades from the loading image (or transparent) in 200 ms.
	 */
	protected void setImageBitmap(ImageView imageView, String key, Bitmap bitmap) {
		if (imageView == null)
			return;
		BitmapDrawable drawable = getBitmapDrawable(imageView, key, bitmap);
		if (mFadeInBitmap) {
			// Without a loading image the first layer is transparent, so the bitmap fades in from
			// nothing.
			Drawable loading = mLoadingBitmap != null ? new BitmapDrawable(imageView.getResources(), mLoadingBitmap) : new ColorDrawable(Color.TRANSPARENT);
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { loading, drawable });
			imageView.setImageDrawable(td);
			td.startTransition(200);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	protected BitmapDrawable getBitmapDrawable(ImageView imageView, String key, Bitmap bitmap) {
		return new BitmapDrawable(imageView.getResources(), bitmap);
	}
}
