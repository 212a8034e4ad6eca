/*
 * Base activity for the app's screens: it adds an optional smart-banner ad into a layout, logs ad
 * events and native-heap figures at each lifecycle step, and tears the banner down on destroy. It
 * also offers helpers to walk a view tree releasing images, to map display rotation to a
 * DeviceOrientation value, and to add images to the external media store either from an existing
 * file or by compressing a drawable resource to JPEG. adMobInit must run after the content view is
 * set, since it looks up the banner container by id, and onDestroy relies on the two ad fields it
 * fills.
 */
package it.mivatra.nlacttionbarsherlockhelper;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLUIHelper;
import it.mivatra.helper.ui.widget.UIAsyncImageView;

import java.io.File;
import java.io.OutputStream;

/**
 * This is the activity Base called by all activities of your Android Application.
 *
 */
public class NLBaseActivity extends SherlockFragmentActivity implements AdListener {
	
	/* AdMob Start Here */
	protected LinearLayout bannerLayout;

	/**
	 * Null until adMobInit runs with a non-zero id; onDestroy checks for null before destroying
	 * it.
	 */
	protected AdView adView;
	
	/**
	 * A resid of 0 skips ads entirely and leaves both ad fields null.
	 */
	protected void adMobInit(int resid)
	{
		if(resid!=0)
		{
			// findViewById only finds the container once setContentView has run; a missing id
			// leaves it null and addView below throws.
			this.bannerLayout = (LinearLayout)this.findViewById(resid);
			
			// The ad unit id is read from the nl_admob_banner_code string resource.
			this.adView = new AdView(this, AdSize.SMART_BANNER, this.getString(R.string.nl_admob_banner_code));
		    
		    // This activity receives the ad callbacks, each of which only logs at debug level.
		    this.adView.setAdListener(this);            
		    this.bannerLayout.addView(this.adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		    // load a new Ad request for the AdView
			AdRequest request = new AdRequest();
			// The emulator is registered as a test device, so requests made from it get test ads.
			request.addTestDevice(AdRequest.TEST_EMULATOR);
			this.adView.loadAd(request);
		}
	}
	
	@Override
	public void onDismissScreen(Ad ad) {
		NLLoggerHelper.log(Log.DEBUG, this.getClass().getName(),"AdMob - onDismissScreen");
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		NLLoggerHelper.log(Log.DEBUG, this.getClass().getName(),"AdMob - onFailedToReceiveAd ErrorCode: " + errorCode);
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		NLLoggerHelper.log(Log.DEBUG, this.getClass().getName(),"AdMob - onLeaveApplication");
	}

	@Override
	public void onPresentScreen(Ad ad) {
		NLLoggerHelper.log(Log.DEBUG, this.getClass().getName(),"AdMob - onPresentScreen");
	}

	@Override
	public void onReceiveAd(Ad ad) {
		NLLoggerHelper.log(Log.DEBUG, this.getClass().getName(),"AdMob - onReceiveAd");
	}	
	/* AdMob Stop Here */
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);		
		
		// Allocated and heap sizes are bytes divided by 1024, so the log reads allocated/total KB;
		// the memory class is in MB.
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(),"CREATE - Native memory (KB):" + android.os.Debug.getNativeHeapAllocatedSize()/1024 + "/"+android.os.Debug.getNativeHeapSize()/1024 + " | Free: " + android.os.Debug.getNativeHeapFreeSize()/1024 + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(this));		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
				
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(),"RESUME - Native memory (KB):" + android.os.Debug.getNativeHeapAllocatedSize()/1024 + "/"+android.os.Debug.getNativeHeapSize()/1024 + " | Free: " + android.os.Debug.getNativeHeapFreeSize()/1024 + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(this));		
	}	
	
	@Override
	protected void onPause() {

		super.onPause();
		
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(),"PAUSE - Native memory (KB):" + android.os.Debug.getNativeHeapAllocatedSize()/1024 + "/"+android.os.Debug.getNativeHeapSize()/1024 + " | Free: " + android.os.Debug.getNativeHeapFreeSize()/1024 + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(this));		
	}
	
	@Override
	protected void onDestroy() {			
		
		// Banner views are removed and the ad destroyed before super.onDestroy(), while the views
		// still belong to the live activity.
		if (this.bannerLayout != null) {

			this.bannerLayout.removeAllViews();
		}
	    
		if (this.adView != null) {
			
			this.adView.destroy();
	    }		
		
		super.onDestroy();
				
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(),"DESTROY - Native memory (KB):" + android.os.Debug.getNativeHeapAllocatedSize()/1024 + "/"+android.os.Debug.getNativeHeapSize()/1024 + " | Free: " + android.os.Debug.getNativeHeapFreeSize()/1024 + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(this));		
	}	
	
	public void setDisplayHomeAsUpEnabled(boolean enable)
	{
		// getSupportActionBar may return null when the theme has no action bar, and the next call
		// would then throw.
		ActionBar bar = getSupportActionBar();

	    // Add back functionality to Home.
		bar.setDisplayHomeAsUpEnabled(enable);
	}
	
	
	@Override
	public void startActivity(Intent intent) {
		
		super.startActivity(intent);
	}
	

	public void unbindDrawables() {		
		// Starts from the window's decor view so every view on the screen is visited.
		unbindDrawables(getWindow().getDecorView());
				
		// Only requests a collection after the bitmaps have been released; the runtime may ignore
		// it.
		System.gc();
	}
	
	/**
	 * Depth first: a null view is skipped, and each child of a ViewGroup is visited in turn.
	 */
	public static void unbindDrawables(View view) {
		
		if(view!=null)
		{
			// Tested first, so a view matching this type is only recycled and skips the ImageView
			// clearing below.
			if(view instanceof UIAsyncImageView)
			{
				((UIAsyncImageView)view).recycle();
			}
			else if(view instanceof ImageView)
			{
				NLUIHelper.clearImageView((ImageView)view);
				NLUIHelper.clearViewBackground(view);				
			}
			
			// Checked separately from the image branches, so children of any ViewGroup are always
			// visited.
			if(view instanceof ViewGroup)
			{
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
	
	public enum DeviceOrientation {
		None,
		Landscape,
		LandscapeReverse,
		Portrait,
		PortraitReverse
	}
	
	/**
	 * Maps the default display's rotation to a value: 0 is Portrait, 90 is Landscape, 180 is
	 * PortraitReverse and 270 is LandscapeReverse.
	 */
	public DeviceOrientation getOrientation(){
		WindowManager winMan = (WindowManager)getSystemService(WINDOW_SERVICE);
		    
		if(winMan != null){
			int rotation = winMan.getDefaultDisplay().getOrientation();		
			if( rotation == Surface.ROTATION_0){
				return DeviceOrientation.Portrait;
			}else if (rotation == Surface.ROTATION_90 ){
				return DeviceOrientation.Landscape;
			}else if (rotation==Surface.ROTATION_180 ){
				return DeviceOrientation.PortraitReverse;
			}else if ( rotation== Surface.ROTATION_270){
				return DeviceOrientation.LandscapeReverse;
			}
		}
		
		// Reached when no window manager is available or the rotation is none of the four
		// constants.
		return DeviceOrientation.None;
	}
	
	/**
	 * Add an existing picture file to the media store
	 * @param imagePath
	 * @param title
	 * @param displayName
	 * @param description
	 * @param timestamp in milliseconds
	 * @param orientation
	 * @param imgType the ordinal of its Bitmap.CompressFormat
	 * @param loc
	 * @return
	 */
    @SuppressLint("DefaultLocale")
	public Uri saveImageEntry(String imagePath, String title, String displayName, String description, long timestamp, int orientation, int imgType, Location loc) { 
	    // The taken column is in milliseconds, the added and modified columns in seconds.
	    ContentValues v = new ContentValues(); 
	    v.put(MediaStore.Images.Media.TITLE, title); 
	    v.put(MediaStore.Images.Media.DISPLAY_NAME, displayName); 
	    v.put(MediaStore.Images.Media.DESCRIPTION, description); 
	    v.put(MediaStore.Images.Media.DATE_TAKEN, timestamp); 
	    // Taken is kept in milliseconds, the other two in seconds: a timestamp of 1500000 ms
	    // stores 1500.
	    v.put(MediaStore.Images.Media.DATE_ADDED, timestamp / 1000); 
	    v.put(MediaStore.Images.Media.DATE_MODIFIED, timestamp / 1000);
	    // imgType indexes Bitmap.CompressFormat.values(): 0 gives JPEG and "image/jpeg", 1 gives
	    // PNG and "image/png"; an index outside the array throws.
	    v.put(MediaStore.Images.Media.MIME_TYPE, "image/" + Bitmap.CompressFormat.values()[imgType].name().toLowerCase()); 
	    v.put(MediaStore.Images.Media.ORIENTATION, orientation); 	            
	 
	    File f = new File(imagePath); 
	    File parent = f.getParentFile(); 
	    // imagePath must have a parent directory, since getParentFile returns null otherwise and
	    // this line throws.
	    String path = parent.toString().toLowerCase(); 
	    String name = parent.getName().toLowerCase(); 
	    // Bucket id is the hash of the lowercased parent path, so every image in the same folder
	    // shares one bucket.
	    v.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode()); 
	    v.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name); 
	    // File.length returns 0 when the file does not exist, so a missing file is stored with
	    // size 0.
	    v.put(MediaStore.Images.ImageColumns.SIZE, f.length()); 
	 
	    // Latitude and longitude are left out entirely when no location is given.
	    if ( loc != null) { 
	    	v.put(MediaStore.Images.ImageColumns.LATITUDE, loc.getLatitude());               
	    	v.put(MediaStore.Images.ImageColumns.LONGITUDE, loc.getLongitude());         
	    } 
	 
	    // The _data column holds the file's path on disk, which points the media store at the
	    // existing file.
	    v.put("_data", imagePath); 
	    ContentResolver c = getContentResolver(); 
	    // Returns the new row's uri; nothing is copied or written to the file itself.
	    return c.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }
    
    /**
	 * Add a drawable resource to the media store as a JPEG picture
	 * @param imageResource
	 * @param title
	 * @param displayName
	 * @param description
	 * @param timestamp in milliseconds
	 * @param orientation
	 * @param loc
	 * @return the inserted uri, or null on failure
	 */
	public Uri saveImageResource(int imageResource, String title, String displayName, String description, long timestamp, int orientation, Location loc) { 
	    // The drawable must be a BitmapDrawable. Any other type throws, is caught below, and null
	    // is returned. The taken column is in milliseconds, the added and modified in seconds.
	    ContentValues v = new ContentValues(); 
	    v.put(MediaStore.Images.Media.TITLE, title); 
	    v.put(MediaStore.Images.Media.DISPLAY_NAME, displayName); 
	    v.put(MediaStore.Images.Media.DESCRIPTION, description); 
	    v.put(MediaStore.Images.Media.DATE_TAKEN, timestamp); 
	    v.put(MediaStore.Images.Media.DATE_ADDED, timestamp / 1000); 
	    v.put(MediaStore.Images.Media.DATE_MODIFIED, timestamp / 1000);
	    // The MIME type is fixed because the bitmap is always compressed as JPEG below.
	    v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); 
	    v.put(MediaStore.Images.Media.ORIENTATION, orientation); 	            
	      
	    
	    // Now we need to write the Bitmap.
	    Uri savedUri = null;
	    
	    try {
	    	// A copy, since the drawable's bitmap is shared with every other use of the resource.
	    	Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(imageResource)).getBitmap().copy(Bitmap.Config.ARGB_8888, false);	        
	        OutputStream imageFileOS = null;
	        
	        try {
		        // The row is inserted first and the stream is opened on its uri; a null uri makes
		        // openOutputStream throw, which the outer catch turns into a null result.
		        savedUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);        
		        imageFileOS = getContentResolver().openOutputStream(savedUri);       
		        
		        //Save image to gallery
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageFileOS);
			} finally {	        	
				// The copy is recycled and the stream closed whether compress succeeded or threw.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if (imageFileOS != null) {
					imageFileOS.close();
				}
			}
	    } catch(Exception e) {	    	
	    	// Any failure, including a non-bitmap drawable or a failed insert or write, yields
	    	// null.
	    	savedUri = null;
	    }

	    return savedUri;
    }	
	
	/**
	 * Hands the uri to whatever app handles ACTION_VIEW for it, such as a gallery.
	 */
	public void openImageGallery(Uri uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
}
