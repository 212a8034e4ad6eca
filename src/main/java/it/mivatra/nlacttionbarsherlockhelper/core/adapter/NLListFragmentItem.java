/*
 * Row data read by the list adapters; a getResThumbImage result of 0 makes the adapter skip the
 * thumbnail.
 */
package it.mivatra.nlacttionbarsherlockhelper.core.adapter;

import android.content.Context;

public interface NLListFragmentItem {

	String getThumbImage();
	int getResThumbImage(Context context);
	String getTitle();
	String getDetail();
}
