/*
 * Checks that the Location menu item, the header logo, and the credits page's site and more-apps
 * links each start a view intent with the expected address.
 */
package it.mivatra.neagestapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import it.mivatra.nlacttionbarsherlockhelper.NLCreditsActivity;

import org.junit.Test;

public class LinksTest extends WithBackend {

	private static void assertBrowserOpened(Activity activity, String url) {
		// getNextStartedActivity takes intents from the shadow's queue in order, so each call
		// checks the next link opened from that activity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void locationTheHeaderLogoAndTheCreditsLinksOpenTheBrowser() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.waitForText("Frutta e Verdura");
		AppDriver.tapMenu(app, "Location");
		assertBrowserOpened(app, "https://maps.google.com/maps?q=Milano");
		AppDriver.screen().findViewById(R.id.UIAsyncImageViewNeagestHeader).performClick();
		assertBrowserOpened(app, app.getString(R.string.header_redirect_site_url));

		AppDriver.tapMenu(app, "Credits");
		// The credits links start their intents from the credits activity, so the checks below
		// read that activity's queue, not the app's.
		NLCreditsActivity credits = AppDriver.follow(app);
		credits.findViewById(R.id.TxtViewSite).performClick();
		assertBrowserOpened(credits, app.getString(R.string.nl_publisher_url));
		credits.findViewById(R.id.ImgViewMoreApps).performClick();
		assertBrowserOpened(credits, "market://search?q=pub:NeaGest");
	}
}
