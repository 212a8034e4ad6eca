/*
 * Static lookups of the localized error labels. Each method reads one string resource through the
 * given Context, so the text follows the app's current locale; the Context must not be null. No
 * state is kept, and every call reads the resource again.
 */
package it.mivatra.nlacttionbarsherlockhelper.core;

import android.content.Context;

import it.mivatra.nlacttionbarsherlockhelper.R;

/**
 * This class is used to declare static messages and values used in the app or library
 */
public class NLAppConfigManager {

	public static String getLabelErrorGeneric(Context context) {		
		return context.getString(R.string.label_error_generic);
	}

	public static String getLabelErrorConnection(Context context) {		
		return context.getString(R.string.label_error_connection);
	}

	public static String getLabelErrorConnectionInterrupted(Context context) {
		return context.getString(R.string.label_error_connection_interrupted);
	}

	public static String getLabelErrorConnectionTimeout(Context context) {
		return context.getString(R.string.label_error_connection_timeout);
	}

	public static String getLabelErrorSyntaxDataReceved(Context context) {
		return context.getString(R.string.label_error_syntax_data_receved);
	}
	
	
}
