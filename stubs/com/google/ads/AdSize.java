/*
 * Stand-in for the AdMob SDK's AdSize (the ad service is not on this machine).
 */
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
