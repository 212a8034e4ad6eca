/*
 * Runs the splash screen. It sizes the splash image synchronously into the background view and
 * starts the inherited preload task. The task clears the image caches and pre-sizes each resource
 * listed by getPreloadResources through one shared ImageResizer, publishing progress after each
 * step. The _destroy flag, set in onDestroy, lets the task callbacks cancel work and skip
 * navigation once the activity is gone; otherwise preloadFinished opens the home screen and
 * finishes this activity.
 */
package it.mivatra.neagestapp;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.widget.ProgressBar;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLUIHelper;
import it.mivatra.helper.media.ImageCache;
import it.mivatra.helper.media.ImageResizer;
import it.mivatra.helper.media.ImageResizerInput;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.nlacttionbarsherlockhelper.NLPreloaderActivity;

import java.util.ArrayList;

public class NeaGestPreloaderActivity extends NLPreloaderActivity
{
	/**
	 * Set only in onDestroy; read by the task callbacks, which may still run after the activity is
	 * destroyed.
	 */
	private boolean _destroy = false;
	
	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.neagest_preloader_activity );

        /*
         * IMAGE RESIZE START
         */
        ImageResizerInput[] imagesToResize = 
        {
    		new ImageResizerInput( this, R.drawable.splash, R.id.preloader_imageview_background )
        };
        // Done synchronously before startPreload so the splash background is in place while the
        // task runs.
        ImageResizer.loadImagesSync( this, R.drawable.spacer, imagesToResize );
        /*
         * IMAGE RESIZE END
         */
        
        startPreload();
    }
	
	@Override
	protected void onDestroy()
	{
		// Flag is raised before drawables are unbound so any callback that runs afterwards cancels
		// or skips instead of working on a torn-down screen.
		_destroy = true;
		unbindDrawables();
		super.onDestroy();
	}
	
	@Override
	protected ProgressBar getProgressBar()
	{
		return (ProgressBar) findViewById( R.id.preloader_progressbar );
	}
			
	@Override
	protected void beforePreloadData( ProgressTask progressTask )
	{
		// Checked before work begins so a task started just as the activity is destroyed stops
		// early.
		if( _destroy )
		{
			progressTask.cancel( true ); 
		}
	}
		
	@Override
	protected int preloadData( ProgressTask progressTask )
	{
		//IMAGES
		ImageWork[] imageWorkArray = getPreloadResources();
		int imageWorkArrayLen = imageWorkArray.length;
		// Two fixed steps (start and cache clear) plus one per image. For example, with the single
		// logo returned by getPreloadResources, the total is 3 and the published values are 1/3,
		// 2/3, then 3/3 after the logo.
		int progressTotal = imageWorkArrayLen + 2;
		progressTask.publishProgress( 1, progressTotal );
		//CLEAN CACHE
		progressTask.publishProgress( 2, progressTotal );
		// Caches are cleared before resizing, so every image is produced again on each launch.
		ImageCache.clearCaches( this );
		//IMAGE RESIZER
		ImageResizer loader = new ImageResizer( this );
		for( int i=0; i<imageWorkArrayLen; i++ )
		{
			ImageWork imageWork = imageWorkArray[ i ];
			loadResource( progressTask, loader, imageWork );
			// i+1+2 offsets image steps past the two fixed steps, so the last image reports
			// progressTotal.
			progressTask.publishProgress( i+1+2, progressTotal );
		}
		//END
		return progressTotal;
	}
	
	@Override
	protected void onProgressData( ProgressTask progressTask, Integer preloadedData )
	{
		if( _destroy )
		{
			progressTask.cancel( true ); 
		}
	}
	
	@Override
	protected void onProgress( Integer currentProgress, Integer maxProgress ){}
	
	@Override
	protected void preloadFinished( ProgressTask progressTask, Integer result )
	{
		if( ! _destroy )
		{
			// Navigation is skipped when destroyed, so a finished task does not open the home
			// screen from a closed splash.
			startMenu();
		}
	}
	
	protected ImageWork[] getPreloadResources()
	{	
		ArrayList<ImageWork> imagesWorkArrayList = new ArrayList<ImageWork>(); 
		Point displaySize = NLUIHelper.getDisplaySize( NeaGestPreloaderActivity.this );
		// Logo target is full display width by a quarter of display height; for a 1080x1920
		// display that is 1080 by 480, with the float cast down in the constructor.
		imagesWorkArrayList.add( new ImageWork( NeaGestConfigManager.getHeaderLogo(), displaySize.x, displaySize.y * 0.25f ) ); //BIG LOGO
		imagesWorkArrayList.trimToSize();
		// List is copied element by element into an array of the same size, matching the array
		// type preloadData expects.
		ImageWork[] imagesResArray = new ImageWork[ imagesWorkArrayList.size() ]; 
		for( int i=0; i<imagesWorkArrayList.size(); i++ ) 
		{
			imagesResArray[i] = imagesWorkArrayList.get( i );
		}
		return imagesResArray;
	}
	
	/**
	 * This method is launched after preloading all static app data. 
	 */
	private void startMenu()
	{
		// finish() follows so that pressing back from home does not return to the splash.
		NeaGestAppActivity.goToHomeActivity( this );
		finish();
	}
	
	protected Class<?> getStartActivityClass()
	{
		return NeaGestHomeFragment.class;
	}
		
	/**
	 * Per-image resize settings. Defaults mean no crop, 100 percent maximum crop in each
	 * direction, and gravity -1. Float sizes are truncated to int, and the Activity constructors
	 * take the full display size.
	 */
	protected class ImageWork
	{		
		public int resId = 0;
		public int width;
		public int height;
		
		public boolean crop = false;
		public int widthMaxCropPercentage = 100;
		public int heightMaxCropPercentage = 100;
		public int gravity = -1;
		
		public ImageWork( int resId, Activity activity )
		{
			this.resId = resId;
			Point p = NLUIHelper.getDisplaySize( activity );
			this.width = p.x;
			this.height = p.y;
		}
		
		public ImageWork( int resId, float width, float height )
		{
			this.resId = resId;
			this.width = (int) width;
			this.height = (int) height;
		}
				
		public ImageWork( int resId, int width, int height )
		{
			this.resId = resId;
			this.width = width;
			this.height = height;
		}
		
		public ImageWork( Activity activity, int resId, boolean crop, int widthMaxCropPercentage, int heightMaxCropPercentage, int gravity )
		{
			this.resId = resId;
			Point p = NLUIHelper.getDisplaySize( activity );
			this.width = p.x;
			this.height = p.y;
			this.crop = crop;
			this.widthMaxCropPercentage = widthMaxCropPercentage;
			this.heightMaxCropPercentage = heightMaxCropPercentage;
			this.gravity = gravity;
		}
		
		public ImageWork( int resId, float width, float height, boolean crop, int widthMaxCropPercentage, int heightMaxCropPercentage, int gravity )
		{
			this.resId = resId;
			this.width = (int) width;
			this.height = (int) height;
			this.crop = crop;
			this.widthMaxCropPercentage = widthMaxCropPercentage;
			this.heightMaxCropPercentage = heightMaxCropPercentage;
			this.gravity = gravity;
		}
		
		public ImageWork( int resId, int width, int height, boolean crop, int widthMaxCropPercentage, int heightMaxCropPercentage, int gravity )
		{
			this.resId = resId;
			this.width = width;
			this.height = height;
			this.crop = crop;
			this.widthMaxCropPercentage = widthMaxCropPercentage;
			this.heightMaxCropPercentage = heightMaxCropPercentage;
			this.gravity = gravity;
		}
	}
		
	/**
	 * The same loader is reused for every image, so each setting is assigned again here; a setting
	 * left unset would carry over from the previous image.
	 */
	private void loadResource( ProgressTask progressTask, ImageResizer loader, ImageWork imageWork )
	{		
		try
		{
			// Heap values are divided by 1024 to log kilobytes; memory class is logged in
			// megabytes.
			NLLoggerHelper.log( Log.INFO, getClass().getName(), 
					"PRELOADING BITMAP '" + this.getResources().getResourceName(imageWork.resId) + "' - " + 
					"Native memory (KB):" + 
					Debug.getNativeHeapAllocatedSize() / 1024 + "/" + 
					Debug.getNativeHeapSize() / 1024 + " | " + 
					"Free: " + 
					Debug.getNativeHeapFreeSize() / 1024 + " | " +
					"MemoryClass (MB): " + 
					NLDeviceHelper.getMemoryClass( this ) );
			loader.setImageSize( imageWork.width, imageWork.height );
			loader.setCrop( imageWork.crop );
			loader.setWidthMaxCropPercentage( imageWork.widthMaxCropPercentage );
			loader.setHeightMaxCropPercentage( imageWork.heightMaxCropPercentage );
			loader.setGravity( imageWork.gravity );
			loader.loadImageSync( Integer.valueOf( imageWork.resId ) );
			NLLoggerHelper.log( Log.INFO, getClass().getName(), 
					"PRELOADED BITMAP '" + this.getResources().getResourceName(imageWork.resId) + "' - " + 
					"Native memory (KB):" + 
					Debug.getNativeHeapAllocatedSize() / 1024 + "/" + 
					Debug.getNativeHeapSize() / 1024 + " | " + 
					"Free: " + 
					Debug.getNativeHeapFreeSize() / 1024 + " | " +
					"MemoryClass (MB): " + 
					NLDeviceHelper.getMemoryClass( this ) );
		}
		finally
		{
			// Runs even if loading throws, so each image always gets a closing log line before the
			// exception propagates.
			NLLoggerHelper.log( Log.INFO, getClass().getName(), 
					"RECYCLED BITMAP '" + this.getResources().getResourceName(imageWork.resId) + "' - " + 
					"Native memory (KB):" + 
					Debug.getNativeHeapAllocatedSize() / 1024 + "/" + 
					Debug.getNativeHeapSize() / 1024 + " | " + 
					"Free: " + 
					Debug.getNativeHeapFreeSize() / 1024 + " | " +
					"MemoryClass (MB): " + 
					NLDeviceHelper.getMemoryClass( this ) );
		}
		// Publishes the resource id alone, unlike the two-value (current, total) calls in
		// preloadData; it is skipped if loading threw.
		progressTask.publishProgress( imageWork.resId );
	}
}
