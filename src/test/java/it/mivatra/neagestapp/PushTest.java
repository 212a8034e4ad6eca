/*
 * Acts as GCM by handing registration and message intents straight to the app's GCMIntentService,
 * then checks what follows: the registration id reaching the backend and later the login, the
 * notification built from a message's extras, and the page and tab opened once a tapped
 * notification's alert is confirmed. notification polls the notification manager for the one
 * showing a given alert. tapAndOk fires that notification's pending intent, takes the activity it
 * starts, presses OK and returns that activity for the next step.
 */
package it.mivatra.neagestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.TabHost;
import android.widget.TextView;

import backend.ShopBackend;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import it.mivatra.neagestapp.activity.article.NeaGestArticleActivity;
import it.mivatra.neagestapp.activity.article.NeaGestArticleCategoryActivity;
import it.mivatra.neagestapp.activity.cart.NeaGestBookingActivity;
import it.mivatra.neagestapp.activity.product.NeaGestProductActivity;
import it.mivatra.neagestapp.activity.product.NeaGestProductCategoryActivity;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.push.GCMIntentService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends WithBackend {

	/**
	 * Hands the intent to the app's GCMIntentService, as GCM does.
	 */
	private static void gcm(Intent intent) {
		// Builds and creates a fresh service for each intent, then calls onStartCommand with flags
		// 0 and start id 1.
		Robolectric.buildService(GCMIntentService.class).create().get().onStartCommand(intent, 0, 1);
	}

	/**
	 * The extras of a full message; the badge is passed as text and read back below as the
	 * notification's number.
	 */
	private static Intent message(String alert, String k) {
		return new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("alert", alert).putExtra("k", k)
				.putExtra("sound", "default").putExtra("vibrate", "true").putExtra("badge", "3");
	}

	/**
	 * Waits for the notification that shows the alert.
	 */
	private static Notification notification(final String alert) {
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] found = new Notification[1];
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Scans all posted notifications on every poll; String.valueOf turns a missing
				// content text into "null" instead of throwing, and a later match overwrites an
				// earlier one.
				for (Notification notification : shadowOf(manager).getAllNotifications())
					if (alert.equals(String.valueOf(shadowOf(notification).getContentText())))
						found[0] = notification;
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * Taps the notification, which starts the app's activity, and presses OK on the alert it shows.
	 */
	private static NeaGestAppActivity tapAndOk(NeaGestAppActivity app, Notification notification, String alert) throws Exception {
		// send fires the notification's PendingIntent; the activity it starts replaces app, so
		// callers must use the returned one from here on.
		notification.contentIntent.send();
		NeaGestAppActivity opened = AppDriver.follow(app);
		AlertDialog dialog = AppDriver.latestAlert();
		assertEquals(alert, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		return opened;
	}

	private static void waitForPage(final Class<?> page, final String text) {
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return NeaGestAppActivity.mTabManager.getCurrentFragment().getClass() == page && AppDriver.texts(AppDriver.screen()).contains(text);
			}
		});
	}

	@Test
	public void aRegistrationIdIsPostedAndAtTheNextStartPostedAgainAndSentAtLogin() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		gcm(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "token-1"));
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return backend.devices().containsKey("token-1");
			}
		});
		assertEquals(Build.MODEL, backend.devices().get("token-1").get("devicemodel"));
		assertEquals("token-1", GCMRegistrar.getRegistrationId(app));

		// The next start, against a backend that has not seen the device. The first one runs on
		// until the end, as the app may still be reading its answer.
		ShopBackend first = backend;
		backend = AppDriver.backend();
		try {
			app = AppDriver.start();
			AppDriver.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return backend.devices().containsKey("token-1");
				}
			});
			// The id stored at registration survives the restart and reaches the new backend
			// without a new registration intent.
			assertEquals("token-1", NeaGestManager.getInstance().getDeviceTokenInfoFromUserDefaults(app));
			AppDriver.login(app, "mario", "password1");
			// Logging in sends the stored token along, so the backend ties it to mario.
			assertEquals("token-1", backend.deviceToken("mario"));
		} finally {
			first.stop();
		}
	}

	@Test
	public void aTappedNotificationShowsTheAlertAndOkOpensThePageInItsTab() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		gcm(message("Il Chianti è in offerta", "P301"));
		Notification notification = notification("Il Chianti è in offerta");
		// Badge "3" becomes number 3, and sound "default" with vibrate "true" turn on both default
		// flags.
		assertEquals(3, notification.number);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
		// Without sound and vibrate, and with a badge that is no number, a message still shows.
		gcm(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("alert", "Nuovi arrivi").putExtra("k", "G3").putExtra("badge", "nuovo"));
		Notification plain = notification("Nuovi arrivi");
		// The non-numeric badge falls back to 0, and no default flags are set.
		assertEquals(0, plain.number);
		assertEquals(0, plain.defaults);

		app = tapAndOk(app, notification, "Il Chianti è in offerta");
		waitForPage(NeaGestProductActivity.class, "Chianti Classico DOCG");
		assertEquals(1, ((TabHost) app.findViewById(android.R.id.tabhost)).getCurrentTab());

		// The other pages that "k" can name, each in its tab.
		Object[][] pages = { { "G3", NeaGestProductCategoryActivity.class, "Bevande", 1 }, { "A1101", NeaGestArticleActivity.class, "Risotto alla milanese", 2 },
				{ "C12", NeaGestArticleCategoryActivity.class, "Degustazione di vini", 2 } };
		// Each row holds the k value, the page it opens, a text on that page and the expected tab.
		// The alert is built from that text, so each notification has its own content and
		// notification() cannot match an earlier one.
		for (Object[] page : pages) {
			String alert = "Novità: " + page[2];
			gcm(message(alert, (String) page[0]));
			app = tapAndOk(app, notification(alert), alert);
			waitForPage((Class<?>) page[1], (String) page[2]);
			// page[3] is a boxed Integer, so assertEquals compares it by equals with the boxed tab
			// index.
			assertEquals(page[3], ((TabHost) app.findViewById(android.R.id.tabhost)).getCurrentTab());
		}
	}

	@Test
	public void aBookingOpensOnlyForALoggedInUser() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		gcm(message("Prenotazione confermata", "B1001"));
		app = tapAndOk(app, notification("Prenotazione confermata"), "Prenotazione confermata");
		// Before login, the booking code leaves the app on the home fragment.
		assertEquals(NeaGestHomeFragment.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());

		AppDriver.login(app, "mario", "password1");
		gcm(message("Prenotazione annullata", "B1001"));
		app = tapAndOk(app, notification("Prenotazione annullata"), "Prenotazione annullata");
		assertEquals(NeaGestBookingActivity.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());
		// Once the user is logged in, the same code opens the booking in tab 3.
		assertEquals(3, ((TabHost) app.findViewById(android.R.id.tabhost)).getCurrentTab());
	}
}
