/*
 * An empty TabHost shadow built on ShadowViewGroup, with an equally empty nested shadow for
 * TabHost.TabSpec; neither one intercepts any method.
 */
package it.mivatra.neagestapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and never adds their indicators to the
 * TabWidget; these shadows replace it so the platform's TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
