/*
 * Loads drawable resources into ImageViews at a size worked out from a requested box and crop
 * limits. Each load reads only the resource's bounds and computes a fractional scale factor. It
 * then packs the resource id, requested box, target size, crop settings and gravity into an
 * underscore-separated key string, which is handed to the ImageWorker base class. The overridden
 * hooks below decode that string again to decode and scale the bitmap, to read and store it in the
 * cache under a shorter base key, and to show it either as the view's image or, when a gravity is
 * set, as its background.
 */
package it.mivatra.helper.media;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Debug;
import android.util.Log;
import android.widget.ImageView;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLUIHelper;

public class ImageResizer extends ImageWorker{
	
	/**
	 * Carries every setting of one load as plain fields so they can travel through the base class
	 * as a single string; a gravity of -1 means none is applied.
	 */
	public class CacheKey {
		public int resId;
		public int reqWidth;
		public int reqHeight;
		public int imageWidth;
		public int imageHeight;
		public boolean crop;
		public int widthMaxCropPercentage;
		public int heightMaxCropPercentage;
		public int gravity;
		
		public CacheKey(){
			resId= 0;
			reqWidth= 0;
			reqHeight= 0;
			imageWidth= 0;
			imageHeight= 0;
			crop= false;
			widthMaxCropPercentage= 0;
			heightMaxCropPercentage= 0;
			gravity= -1;
		}
		
		public CacheKey(int resId){
			this();
			this.resId= resId;
		}
		
		public CacheKey(int resId, int reqWidth, int reqHeight, int imageWidth, int imageHeight, boolean crop, int widthMaxCropPercentage, int heightMaxCropPercentage, int gravity){
			this.resId= resId;
			this.reqWidth= reqWidth;
			this.reqHeight= reqHeight;
			this.imageWidth= imageWidth;
			this.imageHeight= imageHeight;
			this.crop= crop;
			this.widthMaxCropPercentage= widthMaxCropPercentage;
			this.heightMaxCropPercentage= heightMaxCropPercentage;
			this.gravity= gravity;
		}
		
		/**
		 * Joins all nine fields in the fixed order decodeKey relies on; resource 5 with a 500x500
		 * box, a 167x500 target and no crop gives 5_500_500_167_500_false_100_100_-1. The
		 * separator cannot occur inside a field, since ints add at most a minus sign.
		 */
		public String encodeKey(){
			String keyStr= resId + CACHE_FILE_DATA_SEPARATOR +
					reqWidth + CACHE_FILE_DATA_SEPARATOR +
					reqHeight + CACHE_FILE_DATA_SEPARATOR +
					imageWidth + CACHE_FILE_DATA_SEPARATOR +
					imageHeight + CACHE_FILE_DATA_SEPARATOR +
					crop + CACHE_FILE_DATA_SEPARATOR +
					widthMaxCropPercentage + CACHE_FILE_DATA_SEPARATOR +
					heightMaxCropPercentage + CACHE_FILE_DATA_SEPARATOR +
					gravity;
			return keyStr;
		}
		
		/**
		 * Keeps only the resource, target size and crop flag, so loads that differ just in
		 * requested box, crop limits or gravity share one cache entry.
		 */
		public String encodeBaseKey(){
			String keyStr= resId + CACHE_FILE_DATA_SEPARATOR +
					imageWidth + CACHE_FILE_DATA_SEPARATOR +
					imageHeight + CACHE_FILE_DATA_SEPARATOR +
					crop;
			return keyStr;
		}
		
		/**
		 * Fills the fields only when exactly nine parts are present; any other string leaves them
		 * unchanged, so a fresh key keeps resId 0 and fails isValid. A non-numeric part throws
		 * NumberFormatException.
		 */
		public void decodeKey(String keyStr){
			String[] keyArr= keyStr.split(CACHE_FILE_DATA_SEPARATOR);
			if(keyArr.length == 9){
				resId= Integer.valueOf(keyArr[0]);
				reqWidth= Integer.valueOf(keyArr[1]);
				reqHeight= Integer.valueOf(keyArr[2]);
				imageWidth= Integer.valueOf(keyArr[3]);
				imageHeight= Integer.valueOf(keyArr[4]);
				crop= Boolean.valueOf(keyArr[5]);
				widthMaxCropPercentage= Integer.valueOf(keyArr[6]);
				heightMaxCropPercentage= Integer.valueOf(keyArr[7]);
				gravity= Integer.valueOf(keyArr[8]);
			}
		}
		
		/**
		 * A resource whose bounds cannot be read reports -1 as its size, which ends up here as a
		 * negative target size and is rejected.
		 */
		public boolean isValid(){
			return resId > 0 &&
					imageWidth >= 0 &&
					imageHeight >= 0;
		}
	}
					
	public static final String CACHE_FILE_DATA_SEPARATOR= "_";

	/**
	 * Box the image is fitted into; 0 for one side lets only the other side limit the size.
	 */
	protected int mImageWidth;
	protected int mImageHeight;
	/**
	 * When true, processBitmap returns the full-resolution decode without scaling it to the key's
	 * target size.
	 */
	protected boolean mSampleResize= false;
	protected boolean mCrop;
	/**
	 * Percentage of the scaled side that must stay visible when cropping; 100 forbids cropping
	 * that side and 0 sets no limit.
	 */
	protected int mHeightMaxCropPercentage;
	protected int mWidthMaxCropPercentage;
	protected int mGravity;
	
	/**
	 * Fits images to the display size, fades them in and shows no placeholder; the other
	 * constructors leave fade-in and placeholder as the base class sets them.
	 */
	public ImageResizer(Activity context){
		super(context);
		mCrop= false;
		mHeightMaxCropPercentage= 100;
		mWidthMaxCropPercentage= 100;
		mGravity= -1;
		Point p= NLUIHelper.getDisplaySize(context);
		setImageSize(p.x, p.y);
		setImageFadeIn(true);
		setLoadingImage(null);
		setImageCache(ImageCache.findOrCreateCache(context));

	}
	
	public ImageResizer(Activity context, int imageSize){
		super(context);
		mCrop= false;
		mHeightMaxCropPercentage= 100;
		mWidthMaxCropPercentage= 100;
		mGravity= -1;
		setImageSize(imageSize);
		setImageCache(ImageCache.findOrCreateCache(context));
	}
	
	public ImageResizer(Activity context, int imageWidth, int imageHeight){
		super(context);
		mCrop= false;
		mHeightMaxCropPercentage= 100;
		mWidthMaxCropPercentage= 100;
		mGravity= -1;
		setImageSize(imageWidth, imageHeight);
		setImageCache(ImageCache.findOrCreateCache(context));
	}

	/**
	 * The 0 resolves to the placeholder overload below, which treats it as no placeholder.
	 */
	static public ImageResizer loadImagesAsync(Activity activity, final ImageResizerInput[] imageInputList){
		return loadImagesAsync(activity, 0, imageInputList);
	}
	
	static public ImageResizer loadImagesAsync(Activity activity, int imageWidth, int imageHeight, final ImageResizerInput[] imageInputList){
		return loadImagesAsync(activity, imageWidth, imageHeight, 0,  imageInputList);
	}
	
	static public ImageResizer loadImagesAsync(Activity activity, int imageWidth, int imageHeight, int preloadImageResId, final ImageResizerInput[] imageInputList){
		ImageResizer imageResizer= new ImageResizer(activity, imageWidth, imageHeight);
		if(preloadImageResId > 0){
			imageResizer.setLoadingImage(preloadImageResId);
		}
		return loadImagesAsync(imageResizer, imageInputList);
	}
	
	/**
	 * One resizer serves all inputs: each input's crop settings are written into it right before
	 * its load, and loadImageAsync folds them into the key string at once, so the next input's
	 * settings cannot change a load already queued.
	 */
	static public ImageResizer loadImagesAsync(ImageResizer imageResizer, final ImageResizerInput[] imageInputList){
		for(ImageResizerInput imageInput : imageInputList){
			imageResizer.setCrop(imageInput.getCrop());
			imageResizer.setWidthMaxCropPercentage(imageInput.getWidthMaxCropPercentage());
			imageResizer.setHeightMaxCropPercentage(imageInput.getHeightMaxCropPercentage());
			imageResizer.setGravity(imageInput.getGravity());
			imageResizer.loadImageAsync(Integer.toString(imageInput.getResId()), imageInput.getImageView());
		}
		
		return imageResizer;
	}
	
	static public ImageResizer loadImagesAsync(Activity activity, int preloadImageResId, final ImageResizerInput[] imageInputList){
		ImageResizer imageResizer= new ImageResizer(activity);
		if(preloadImageResId > 0){
			imageResizer.setLoadingImage(preloadImageResId);
		}
		return loadImagesAsync(imageResizer, imageInputList);
	}
	
	static public ImageResizer loadImagesSync(Activity activity, final ImageResizerInput[] imageInputList){
		return loadImagesSync(activity, 0, imageInputList);
	}
	
	static public ImageResizer loadImagesSync(Activity activity, int imageWidth, int imageHeight, final ImageResizerInput[] imageInputList){
		return loadImagesSync(activity, imageWidth, imageHeight, 0,  imageInputList);
	}
	
	static public ImageResizer loadImagesSync(Activity activity, int imageWidth, int imageHeight, int preloadImageResId, final ImageResizerInput[] imageInputList){
		ImageResizer imageResizer= new ImageResizer(activity, imageWidth, imageHeight);
		if(preloadImageResId > 0){
			imageResizer.setLoadingImage(preloadImageResId);
		}
		return loadImagesSync(imageResizer, imageInputList);
	}
	
	/**
	 * Same per-input setup as the asynchronous variant, but each input goes through loadImageSync.
	 */
	static public ImageResizer loadImagesSync(ImageResizer imageResizer, final ImageResizerInput[] imageInputList){
		for(ImageResizerInput imageInput : imageInputList){
			imageResizer.setCrop(imageInput.getCrop());
			imageResizer.setWidthMaxCropPercentage(imageInput.getWidthMaxCropPercentage());
			imageResizer.setHeightMaxCropPercentage(imageInput.getHeightMaxCropPercentage());
			imageResizer.setGravity(imageInput.getGravity());
			imageResizer.loadImageSync(Integer.toString(imageInput.getResId()), imageInput.getImageView());
		}
		
		return imageResizer;
	}
	
	static public ImageResizer loadImagesSync(Activity activity, int preloadImageResId, final ImageResizerInput[] imageInputList){
		ImageResizer imageResizer= new ImageResizer(activity);
		if(preloadImageResId > 0){
			imageResizer.setLoadingImage(preloadImageResId);
		}
		return loadImagesSync(imageResizer, imageInputList);
	}
	
	/**
	 * Returns null for resource id 0 without building a resizer; otherwise the bitmap is fitted to
	 * the display size.
	 */
	static public Bitmap loadImageSync(Activity activity, Integer resId){
		Bitmap bitmap= null;
		if(resId != 0){
			ImageResizer imageResizer= new ImageResizer(activity);
			bitmap= imageResizer.loadImageSync(resId);
		}
		return bitmap;
	}
	
	public void setImageSize(int width, int height){
		mImageWidth= width;
		mImageHeight= height;
	}
	
	public void setCrop(boolean crop){
		mCrop= crop;
	}
	
	public void setHeightMaxCropPercentage(int percentage){
		mHeightMaxCropPercentage= percentage;
	}

	public void setWidthMaxCropPercentage(int percentage){
		mWidthMaxCropPercentage= percentage;
	}

	public void setImageSize(int size){
		setImageSize(size, size);
	}
	
	public void setGravity(int gravity){
		mGravity= gravity;
	}
	
	protected String encodeKey(int resId, int reqwidth, int reqHeight, int width, int height, boolean crop, int widthMaxCropPercentage, int heightMaxCropPercentage, int gravity){
		CacheKey key= new CacheKey(resId, reqwidth, reqHeight, width, height, crop, widthMaxCropPercentage, heightMaxCropPercentage, gravity);
		return key.encodeKey();
	}
	
	protected CacheKey decodeKey(String keyStr){
		CacheKey key= new CacheKey();
		key.decodeKey(keyStr);
		return key;
	}
	
	private boolean validateKey(CacheKey cacheKey){
		return cacheKey.isValid();
	}

	/**
	 * For a 1000x3000 resource and a 500x500 box without cropping the factor is 6, so the target
	 * becomes 167x500. The current resizer settings are copied in so the key alone describes the
	 * load.
	 */
	private CacheKey calculateCacheKey(Integer data){
		OptionsEx boundsBitmapOptionsEx= getBitmapOptionsFromResource(mContext.getResources(), data, mImageWidth, mImageHeight, mCrop, mWidthMaxCropPercentage, mHeightMaxCropPercentage);
		CacheKey cacheKey= new CacheKey(data);
		// The division keeps the fractional factor before rounding; an unreadable resource gives
		// -1 here.
		cacheKey.imageWidth= Math.round(boundsBitmapOptionsEx.options.outWidth/boundsBitmapOptionsEx.inSampleSizeEx);
		cacheKey.imageHeight= Math.round(boundsBitmapOptionsEx.options.outHeight/boundsBitmapOptionsEx.inSampleSizeEx);
		cacheKey.reqWidth= mImageWidth;
		cacheKey.reqHeight= mImageHeight;
		cacheKey.crop= mCrop;
		cacheKey.widthMaxCropPercentage= mWidthMaxCropPercentage;
		cacheKey.heightMaxCropPercentage= mHeightMaxCropPercentage;
		cacheKey.gravity= mGravity;

		return cacheKey;
	}
	
	@Override
	public void loadImageSync(String data, ImageView imageView) {
		// data must be a decimal resource id; id 0 or a key failing isValid leaves the view
		// untouched, and a non-numeric string throws NumberFormatException.
		if(Integer.valueOf(data) != 0){
			CacheKey cacheKey= calculateCacheKey(Integer.valueOf(data));
			if(validateKey(cacheKey)){
				String newData= cacheKey.encodeKey();
			    super.loadImageSync(newData, imageView);
			}
		}
	}
	
	/**
	 * Returns null for id 0 or for a resource whose bounds cannot be read.
	 */
	public Bitmap loadImageSync(Integer data){
		Bitmap bitmap= null;
		if(data != 0){
			CacheKey cacheKey= calculateCacheKey(data);
			if(validateKey(cacheKey)){
				String newData= cacheKey.encodeKey();
				bitmap= super.loadImageSync(newData);
			}
		}
		return bitmap;
	}
	
	@Override
	public void loadImageAsync(String data, ImageView imageView) {
		if(Integer.valueOf(data) != 0){
			CacheKey cacheKey= calculateCacheKey(Integer.valueOf(data));
			if(validateKey(cacheKey)){
				String newData= cacheKey.encodeKey();
			    super.loadImageAsync(newData, imageView);
			}
		}
	}
	
	@Override
	protected Bitmap processBitmap(String data) {
		CacheKey key= decodeKey(data);
        NLLoggerHelper.log(Log.DEBUG, this.getClass().getName(), "PROCESSING BITMAP - " + data + " " + mContext.getResources().getResourceName(key.resId) + " - Native memory (KB):" + Debug.getNativeHeapAllocatedSize() / 1024L + "/" + Debug.getNativeHeapSize() / 1024L + " | Free: " + Debug.getNativeHeapFreeSize() / 1024L);
        Bitmap bmp= decodeSampledBitmapFromResource(mContext.getResources(), key.resId, key.imageWidth, key.imageHeight, mSampleResize);
        NLLoggerHelper.log(Log.DEBUG, this.getClass().getName(), "PROCESSED BITMAP - " + data + " " + mContext.getResources().getResourceName(key.resId) + " - Native memory (KB):" + Debug.getNativeHeapAllocatedSize() / 1024L + "/" + Debug.getNativeHeapSize() / 1024L + " | Free: " + Debug.getNativeHeapFreeSize() / 1024L);
		return bmp;
	}
	
	@Override
	protected Bitmap getBitmapFromCache(String data){
		CacheKey key= new CacheKey();
		key.decodeKey(data);
        NLLoggerHelper.log(Log.DEBUG, this.getClass().getName(), "READING BITMAP FROM CACHE - " + data + " " + mContext.getResources().getResourceName(key.resId) + " - Native memory (KB):" + Debug.getNativeHeapAllocatedSize() / 1024L + "/" + Debug.getNativeHeapSize() / 1024L + " | Free: " + Debug.getNativeHeapFreeSize() / 1024L);
		Bitmap bmp= super.getBitmapFromCache(key.encodeBaseKey());
        NLLoggerHelper.log(Log.DEBUG, this.getClass().getName(), (bmp == null ? "NOT " : "") + "READ BITMAP FROM CACHE - " + data + " " + mContext.getResources().getResourceName(key.resId) + " - Native memory (KB):" + Debug.getNativeHeapAllocatedSize() / 1024L + "/" + Debug.getNativeHeapSize() / 1024L + " | Free: " + Debug.getNativeHeapFreeSize() / 1024L);
		return bmp;
	}
	
	@Override
	protected void addBitmapToCache(String data, Bitmap bitmap){
		CacheKey key= new CacheKey();
		key.decodeKey(data);
        NLLoggerHelper.log(Log.DEBUG, this.getClass().getName(), "ADDING BITMAP TO CACHE - " + data + " " + mContext.getResources().getResourceName(key.resId) + " - Native memory (KB):" + Debug.getNativeHeapAllocatedSize() / 1024L + "/" + Debug.getNativeHeapSize() / 1024L + " | Free: " + Debug.getNativeHeapFreeSize() / 1024L);
        super.addBitmapToCache(key.encodeBaseKey(), bitmap);
	}
	
	/**
	 * Decodes at full resolution and, unless sampleResize is set, scales by one uniform factor so
	 * the image fits inside reqWidth by reqHeight; returns null when the bounds decode reports a
	 * negative size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, boolean sampleResize) {
		Bitmap bmp= null;

	    // First decode with inJustDecodeBounds=true to check dimensions
	    BitmapFactory.Options boundsBitmapOptions= getBitmapOptionsFromResource(res, resId);
	    
	    // A failed bounds decode leaves -1 in both sizes, which skips the full decode.
	    if(boundsBitmapOptions.outHeight >= 0){
	    	if(boundsBitmapOptions.outWidth >= 0){
		    	// The bounds options are reused for the real decode, so both flags must be reset
		    	// or only the size would be read again.
		    	boundsBitmapOptions.inSampleSize= 1;
		    	boundsBitmapOptions.inJustDecodeBounds = false;
			    bmp= BitmapFactory.decodeResource(res, resId, boundsBitmapOptions);
			    NLLoggerHelper.log(Log.DEBUG, ImageResizer.class.getName(), "BITMAP RESIZE: " + res.getResourceName(resId));
			    
			    if(!sampleResize){
			    	// Create a matrix for the scaling and add the scaling data
			    	Matrix m= new Matrix();
			    	RectF inRect= new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
			    	RectF outRect= new RectF(0, 0, reqWidth, reqHeight);
			    	// CENTER keeps the aspect ratio, so both scale values read below are equal: a
			    	// 1000x3000 bitmap fitted to 167x500 gets 1/6 on each axis and becomes 166x500
			    	// after the int casts.
			    	m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

			    	float[] mValues = new float[9];
			    	// Indices 0 and 4 of the matrix values hold the x and y scale.
			    	m.getValues(mValues);

			    	// Apply matrix scale factors
				    Bitmap resizedBitmap= Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * mValues[0]), (int)(bmp.getHeight() * mValues[4]), true);
				    if(!resizedBitmap.equals(bmp)){
				    	bmp= resizedBitmap;
				    }
			    }
		    }
	    }
	    
	    return bmp;
	}
	
	/**
	 * Keeps the fractional factor and also stores its truncated int form in inSampleSize.
	 */
	private static OptionsEx getBitmapOptionsFromResource(Resources res, int resId, int reqWidth, int reqHeight, boolean crop, int widthMaxCropPercentage, int heightMaxCropPercentage){
	    OptionsEx boundsBitmapOptionsEx= new OptionsEx(getBitmapOptionsFromResource(res, resId));
	    
	    boundsBitmapOptionsEx.inSampleSizeEx= calculateInSampleSize(boundsBitmapOptionsEx.options, reqWidth, reqHeight, crop, widthMaxCropPercentage, heightMaxCropPercentage);
	    boundsBitmapOptionsEx.options.inSampleSize= (int)boundsBitmapOptionsEx.inSampleSizeEx;
	    return boundsBitmapOptionsEx;
	}
	
	/**
	 * Reads no pixels; only header data such as outWidth and outHeight is filled in.
	 */
	private static BitmapFactory.Options getBitmapOptionsFromResource(Resources res, int resId){
	    // First decode with inJustDecodeBounds=true to check dimensions
	    BitmapFactory.Options boundsBitmapOptions = new BitmapFactory.Options();
	    boundsBitmapOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, boundsBitmapOptions);
	    return boundsBitmapOptions;
	}
	
	/**
	 * Returns a fractional factor of at least 1 by which the raw size is divided.
	 */
	public static float calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight, boolean crop, int widthMaxCropPercentage, int heightMaxCropPercentage) {
	    // Raw height and width of image
	    final float height = (float)options.outHeight;
	    final float width = (float)options.outWidth;
	    float inSampleFloat = 1.0f;

	    // With both requested sides 0, height / 0 gives infinity, which the final check turns back
	    // into 1.
	    if(reqWidth == 0){
	    	if (height > reqHeight) {
		    	inSampleFloat= height / (float)reqHeight;
		    }
	    }
	    else if(reqHeight == 0){
	    	if (width > reqWidth) {
		    	inSampleFloat= width / (float)reqWidth;
		    }
	    }
	    else if(height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final float inSampleFloatWidth = width / (float)reqWidth;
	        final float inSampleFloatHeight = height / (float)reqHeight;

	        // Example: 1000x3000 into 500x500 gives ratios 2 and 6, and the minimum 2 leaves a
	        // height of 1500. Then destP is 33.3. With a limit of 50, the scaled height may be at
	        // most 1000 and the factor becomes 3; with a limit of 100 it is 500 and the factor 6.
	        if(crop){
	        	// Fill the requested area, but scale down further when too much of the other side would be cropped away
	        	inSampleFloat= Math.min(inSampleFloatWidth, inSampleFloatHeight);
	        	// The width ratio won, so the scaled height overflows the box and is the side
	        	// checked against heightMaxCropPercentage; destP is the share of it still visible.
	        	if(inSampleFloat == inSampleFloatWidth){
	        		float maxHeight= height / inSampleFloat;
	        		float destP= reqHeight * 100.0f / maxHeight;
	        		if(destP < (float)heightMaxCropPercentage){
	        			// Raises the factor just enough that the box shows exactly the allowed
	        			// percentage of the height.
	        			maxHeight= reqHeight * 100.0f / (float)heightMaxCropPercentage;
	        			inSampleFloat= height / maxHeight;
	        		}
	        	}
	        	else{
	        		float maxWidth= width / inSampleFloat;
	        		float destP= reqWidth * 100.0f / maxWidth;
	        		if(destP < (float)widthMaxCropPercentage){
	        			maxWidth= reqWidth * 100.0f / (float)widthMaxCropPercentage;
	        			inSampleFloat= width / maxWidth;
	        		}
	        	}
	        }
	        else{
	        	inSampleFloat= Math.max(inSampleFloatWidth, inSampleFloatHeight);
	        }
	    }
	    // Never enlarges: a factor below 1 means the image already fits the box.
	    if(inSampleFloat < 1.0f || Float.POSITIVE_INFINITY == inSampleFloat){
	    	inSampleFloat= 1.0f;
	    }
	    
	    return inSampleFloat;
	}
	
	/**
	 * True when the resource is larger than the current box under the current crop settings.
	 */
	public boolean needResize(int data){
		return needResize(data, mImageWidth, mImageHeight, mCrop, mWidthMaxCropPercentage, mHeightMaxCropPercentage);
	}
	
	public boolean needResize(int data, int reqWidth, int reqHeight, boolean crop, int widthMaxCropPercentage, int heightMaxCropPercentage){
		OptionsEx boundsBitmapOptionsEx= getBitmapOptionsFromResource(mContext.getResources(), data, reqWidth, reqHeight, crop, widthMaxCropPercentage, heightMaxCropPercentage);
		return boundsBitmapOptionsEx.inSampleSizeEx > 1.0f;
	}
	
	@Override
	protected void setImageBitmap(ImageView imageView, String key, Bitmap bitmap){
		if(imageView != null){
			CacheKey cacheKey = new CacheKey();
			cacheKey.decodeKey(key);
			if(cacheKey.gravity == -1){
				super.setImageBitmap(imageView, key, bitmap);
			}
			else{
		        if (mFadeInBitmap) {
		        	BitmapDrawable fadeInBitmapDrawable;
		        	// Before API 4 BitmapDrawable has no constructor taking Resources.
		        	if(NLDeviceHelper.getApiLevel() == Build.VERSION_CODES.CUPCAKE){
		        		fadeInBitmapDrawable= new BitmapDrawable(mLoadingBitmap);
		        	}
		        	else{
		        		fadeInBitmapDrawable= new BitmapDrawable(imageView.getResources(), mLoadingBitmap);
		        	}
		        	// The placeholder gets the loaded bitmap's size so both layers of the
		        	// transition cover the same area.
		        	fadeInBitmapDrawable.setBounds(new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()));
		        	BitmapDrawable bmpDrawable= getBitmapDrawable(imageView, key, bitmap);
		        	final TransitionDrawable td= new TransitionDrawable(new Drawable[] {
		        			fadeInBitmapDrawable,
		        			bmpDrawable
		                });
		        	// setBackground exists only from API 16; older levels need
		        	// setBackgroundDrawable.
		        	if(NLDeviceHelper.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN){
		        		imageView.setBackgroundDrawable(td);
		    		}
		    		else{
		    			imageView.setBackground(td);
		    		}

		        	// Cross-fades from the placeholder to the image over 200 ms.
		        	td.startTransition(200);
		        } else {
		        	BitmapDrawable bmpDrawable= getBitmapDrawable(imageView, key, bitmap);
		        	if(NLDeviceHelper.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN){
		        		imageView.setBackgroundDrawable(bmpDrawable);
		    		}
		    		else{
		    			imageView.setBackground(bmpDrawable);
		    		}
		        }
			}
	    }
	}
	
	@Override
	protected BitmapDrawable getBitmapDrawable(ImageView imageView, String key, Bitmap bitmap){
		CacheKey cacheKey = new CacheKey();
		cacheKey.decodeKey(key);
		BitmapDrawable drawable;
		if(NLDeviceHelper.getApiLevel() == Build.VERSION_CODES.CUPCAKE){
    		drawable = new BitmapDrawable(bitmap);
    	}
    	else{
    		drawable = new BitmapDrawable(imageView.getResources(), bitmap);
    	}
		if(cacheKey.gravity > -1){
			drawable.setGravity(cacheKey.gravity);
		}
		drawable.setBounds(new Rect(0,0,cacheKey.reqWidth, cacheKey.reqHeight));
		return drawable;
	}
}
