/*
 * Launches the app once against a freshly started ShopBackend and waits until the products label
 * is on screen. Only then does it write the screenshot and print every visible text, plus the
 * texts of an alert that is still open.
 */
package it.mivatra.neagestapp;

import android.app.AlertDialog;

import backend.ShopBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn -B test -Dtest=Start. It starts the backend stand-in on a free loopback port, points
 * the app at it, launches the app as its host does, saves a picture of what shows to
 * target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Start {
	@Test
	public void start() throws Exception {
		ShopBackend backend = AppDriver.backend();
		NeaGestAppActivity activity = AppDriver.start();
		// The screenshot and the text dump come after this wait, so they capture the screen once
		// the products label is up.
		AppDriver.waitForText(activity.getString(R.string.label_products));
		AppDriver.screenshot(activity, "target/start.png");
		System.out.println("---- on screen ----");
		System.out.print(AppDriver.texts(activity.getWindow().getDecorView()));
		// latestAlert may be null when no dialog was ever built, and the isShowing check skips one
		// already dismissed.
		AlertDialog alert = AppDriver.latestAlert();
		if (alert != null && alert.isShowing())
			System.out.println("---- alert ----\n" + AppDriver.texts(alert.getWindow().getDecorView()));
		backend.stop();
	}
}
