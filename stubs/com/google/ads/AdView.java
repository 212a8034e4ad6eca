/*
 * Stand-in for the AdMob SDK's AdView (the ad service is not on this machine): an empty view that
 * serves no ad, so every request ends in onFailedToReceiveAd with NO_FILL.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener mAdListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (mAdListener != null)
			mAdListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}

	public void destroy() {
		mAdListener = null;
	}
}
