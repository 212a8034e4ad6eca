package it.mivatra.helper.media;

import android.graphics.Bitmap;

public interface ImageWorkerListener {
	/**
	 * A load finished; bitmap is null when it failed.
	 */
	void needRefresh(String url, Bitmap bitmap);
}
