/*
 * Stand-in for the AdMob SDK's Ad type (the ad service is not on this machine): something that
 * shows ads.
 */
package com.google.ads;

public interface Ad {
}
