/*
 * Estimates a bitmap's memory footprint as its bytes per row times its row count.
 */
package it.mivatra.helper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

public class NLImageHelper {
	
	@SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap bitmap) {

	    return bitmap.getRowBytes() * bitmap.getHeight();
	 }
    
}
