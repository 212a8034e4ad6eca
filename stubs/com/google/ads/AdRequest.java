/*
 * Stand-in for the AdMob SDK's AdRequest (the ad service is not on this machine).
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NO_FILL
	}

	private final Set<String> mTestDevices = new HashSet<String>();

	public AdRequest addTestDevice(String device) {
		mTestDevices.add(device);
		return this;
	}
}
