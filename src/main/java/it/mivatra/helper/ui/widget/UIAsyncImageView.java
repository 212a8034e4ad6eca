/*
 * An ImageView that fills itself in one of two ways: from a drawable resource named in XML, loaded
 * synchronously at layout time with optional cropping, or from a URL built by a
 * ThumbnailerURLFactory once the view's measured size is known. For a download, download hides the
 * view, shows an optional ProgressBar and registers a pre-draw listener that sizes the factory and
 * starts one asynchronous request. The view registers itself as the downloader's
 * ImageWorkerListener, so needRefresh is where the hiding is undone and the listener removed.
 * recycle releases cached bitmaps and clears the drawable and background.
 */
package it.mivatra.helper.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLUIHelper;
import it.mivatra.helper.R;
import it.mivatra.helper.media.ImageDownloader;
import it.mivatra.helper.media.ImageResizer;
import it.mivatra.helper.media.ImageResizerInput;
import it.mivatra.helper.media.ImageWorkerListener;
import it.mivatra.helper.media.ThumbnailerURLFactory;

public class UIAsyncImageView extends ImageView implements ImageWorkerListener {
	/**
	 * Resource to load at layout time, read from the widget_resource_id attribute, which yields -1
	 * when absent; only values above 0 start a load.
	 */
	private int mResId = 0;
	private ProgressBar mProgressBar;
	private boolean mCrop = false;
	private int mWidthMaxCropPercentage = 0;
	private int mHeightMaxCropPercentage = 0;
	private OnPreDrawListener mDownloadOnPreDrawListener;
	private OnPreDrawListener mloadOnPreDrawListener;

	private ImageDownloader mImageDownloader;
	private ImageResizer mImageResizer;
	/**
	 * True once the current download's request has been issued; each download call resets it.
	 */
	private boolean mLoadingImage;

	public UIAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        // The max crop percentages stay 0 unless crop is enabled.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.UIAsyncImageView, 0, 0);
        mResId = attributes.getResourceId(R.styleable.UIAsyncImageView_widget_resource_id, -1);
        mCrop = attributes.getBoolean(R.styleable.UIAsyncImageView_widget_crop, false);
        if (mCrop) {
        	mWidthMaxCropPercentage = attributes.getInt(R.styleable.UIAsyncImageView_widget_width_max_crop_percentage, 0);
        	mHeightMaxCropPercentage = attributes.getInt(R.styleable.UIAsyncImageView_widget_height_max_crop_percentage, 0);
        }
		attributes.recycle();
	}

	@Override
	public void needRefresh(String url, Bitmap bitmap) {
		// Only a non-null bitmap clears the background, so a failed load keeps the existing
		// background, while the progress bar is hidden and the view shown in both cases.
		if (bitmap != null){
			// setBackground exists only from API 16, so older levels fall back to
			// setBackgroundDrawable.
			if (NLDeviceHelper.getApiLevel() >= Build.VERSION_CODES.JELLY_BEAN){
				this.setBackground(null);
			} else {
				this.setBackgroundDrawable(null);
			}
		}
		removeListener();
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		this.setVisibility(View.VISIBLE);
	}
	
	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	// Skipped in the layout editor, and run only while no drawable is set, so once an image is
    	// in place later layout passes do not load it again.
    	if (!isInEditMode() && mResId > 0) {
            int width = right - left;
            int height = bottom - top;
            // Either positive dimension is enough, e.g. a 200x0 layout still loads.
            if (width > 0 || height > 0) {
            	if (getDrawable() == null) {
            		load(width, height);
            	}
            }
    	}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	protected void load(int width, int height) {
		// The context must be an Activity for this cast; the spacer drawable is passed alongside
		// the resource, and the stored crop percentages go in with top, horizontally centred
		// gravity.
		ImageResizer.loadImagesSync((Activity) getContext(), width, height, R.drawable.spacer, new ImageResizerInput[]{new ImageResizerInput(mResId, this, true, mWidthMaxCropPercentage, mHeightMaxCropPercentage, Gravity.TOP | Gravity.CENTER_HORIZONTAL)});
	}
	
	public void download(final ThumbnailerURLFactory thumbnailerURLFactory) {
		// A new download replaces the one before it, whose listener may still be waiting.
		removeListener();
		mLoadingImage = false;
		mImageDownloader = new ImageDownloader((Activity) getContext());
		mImageDownloader.setImageWorkerListener(this);
		
		final ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
		
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// INVISIBLE rather than GONE keeps the view in the layout, so it is still measured and the
		// pre-draw listener reads real sizes.
		this.setVisibility(View.INVISIBLE);
		
		mDownloadOnPreDrawListener = new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
                // The factory is resized on every pre-draw, but only the URL built on the first
                // pass is requested.
                int finalHeight = UIAsyncImageView.this.getMeasuredHeight();
                int finalWidth = UIAsyncImageView.this.getMeasuredWidth();
                thumbnailerURLFactory.setWidth(finalWidth);
                thumbnailerURLFactory.setHeight(finalHeight);
                
                // onPreDraw runs on every frame until the listener is removed, so this flag limits
                // it to one request per download.
                if (!mLoadingImage) {
					mImageDownloader.loadImageAsync(thumbnailerURLFactory.createThumbURL(), UIAsyncImageView.this);
					mLoadingImage = true;
                }
                // Returning true lets the pending frame draw normally.
                return true;
			}
        };
		
        viewTreeObserver.addOnPreDrawListener(mDownloadOnPreDrawListener);
	}

	public void recycle() {
		try {
			if (mImageDownloader != null){
				mImageDownloader.removeBitmapFromCache();
	        }
			if (mImageResizer != null){
				mImageResizer.removeBitmapFromCache();
	        }
			if (getDrawable() != null) {
				clearDrawable();
			}
			clearBackground();
		} catch (Exception e) {
			NLLoggerHelper.log(Log.INFO, getClass().getName(), "Exception");
		}
	}

	private void clearDrawable(){
		try {
			NLUIHelper.clearImageView(this);
		} catch (Exception e) {
			NLLoggerHelper.log(Log.INFO, getClass().getName(), "Exception");
		}
	}

	private void clearBackground(){
		try {
			NLUIHelper.clearViewBackground(this);
		} catch (Exception e) {
			NLLoggerHelper.log(Log.INFO, getClass().getName(), "Exception");
		}
	}

	public void removeListener() {
		try {
			ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
			if (viewTreeObserver != null) {
				if (mDownloadOnPreDrawListener != null) {
					viewTreeObserver.removeOnPreDrawListener(mDownloadOnPreDrawListener);
				}
				if (mloadOnPreDrawListener != null) {
					viewTreeObserver.removeOnPreDrawListener(mDownloadOnPreDrawListener);
				}
			}
		} catch (Exception e) {
			NLLoggerHelper.log(Log.INFO, getClass().getName(), "Exception");
		}
	}
}
