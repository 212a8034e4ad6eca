/*
 * Forwards messages to Android's Log under one fixed tag, choosing the level from logType and
 * appending the class name in brackets; nothing is written unless the static switch is on.
 */
package it.mivatra.helper;

import android.util.Log;

public class NLLoggerHelper {

	public static boolean ACTIVE = false;
	
	public static void log(int logType, String className, String message) {
		
		if (ACTIVE) {
			
			String msg = message + " [" + className + "]";
	        
	        if (logType==Log.INFO) {
	        	
	        	Log.i("MIVATRA", msg);
	        }
	        else if (logType==Log.DEBUG) {
	        	
	        	Log.d("MIVATRA", msg);
	        }
	        else if (logType==Log.WARN) {
	        	
	        	Log.w("MIVATRA", msg);
	        }
	        else if (logType==Log.ERROR) {
	        	
	        	Log.e("MIVATRA", msg);
	        }
	        else if (logType==Log.VERBOSE) {
	        	
	        	Log.v("MIVATRA", msg);
	        }
	        else {
	        	
	        	// Unknown levels are logged at info, without the class-name suffix.
	        	Log.i("MIVATRA", message);
	        }
		}
        
	}
	
}
