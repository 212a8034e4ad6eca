package it.mivatra.neagestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.ShopBackend;

import com.sun.net.httpserver.HttpServer;

import it.mivatra.neagestapp.activity.user.NeaGestAdminActivity;
import it.mivatra.neagestapp.activity.user.NeaGestCustomerCardActivity;
import it.mivatra.neagestapp.activity.user.NeaGestUserProfileActivity;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UserJobsTest extends WithBackend {
	/**
	 * The activity launched for the current test; the tab and back-press calls go through it.
	 */
	private NeaGestAppActivity app;

	@Before
	public void setUp() throws Exception {
		app = AppDriver.start();
	}

	/**
	 * Dismissing the matched alert lets the next tap reach the screen under it instead of the
	 * dialog.
	 */
	private static void waitForAlert(final String message) {
		alert(message).dismiss();
	}

	/**
	 * Polls until the newest dialog is showing and any of its texts contains message as a
	 * substring, so a prefix of a longer error also matches; it returns that dialog for button
	 * clicks.
	 */
	private static AlertDialog alert(final String message) {
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.latestAlert() != null && AppDriver.latestAlert().isShowing() && AppDriver.texts(AppDriver.latestAlert().getWindow().getDecorView()).contains(message);
			}
		});
		return AppDriver.latestAlert();
	}

	/**
	 * The screen shows no progress and takes input again.
	 */
	private static void assertReleased() {
		// ProgresBar is spelled as the layout id is; GONE, not merely INVISIBLE, is required.
		assertEquals(View.GONE, AppDriver.screen().findViewById(R.id.ProgresBar_tableview).getVisibility());
		assertTrue(AppDriver.screen().findViewById(R.id.TableView_tableview).isEnabled());
	}

	/**
	 * Picks Italia while the server answers nothing, and checks that Annulla in the retry dialog of
	 * the failed load of the regioni gives the screen back.
	 */
	private void cancelAFailedLoadOfTheRegioni() throws Exception {
		// Called in the middle of a form: picking Italia starts the regioni request against this
		// silent server, which makes it fail.
		HttpServer empty = AppDriver.emptyServer();
		AppDriver.pick("Nazione", "Italia");
		// BUTTON_NEGATIVE is the Annulla button of the retry dialog.
		alert("Caricamento Dati per la registrazione fallito").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the work posted by the cancel run before the progress bar and the table are
		// checked.
		AppDriver.settle();
		assertReleased();
		empty.stop(0);
		useBackend();
	}

	@Test
	public void loginChecksItsFieldsAndTheServersAnswer() throws Exception {
		AppDriver.tapTab(app, 4);
		// The first tap opens the login form; the second submits it with both fields still empty.
		AppDriver.tap("Login");
		AppDriver.tap("Login");
		waitForAlert("Username e Password non possono essere vuoti");

		// The administrator's password in another case is no local login: the server refuses it.
		AppDriver.type("Username", app.getString(R.string.system_username));
		AppDriver.type("Password", app.getString(R.string.system_password).toLowerCase());
		AppDriver.tap("Login");
		waitForAlert("Username o password errati");
		assertFalse(NeaGestManager.LOGIN_AUTH);

		// An empty answer is a failed login.
		HttpServer empty = AppDriver.emptyServer();
		AppDriver.type("Username", "mario");
		AppDriver.type("Password", "password1");
		AppDriver.tap("Login");
		waitForAlert("Errore durante il login");
		empty.stop(0);
		useBackend();

		// Username still holds mario from the previous attempt; only the password changes.
		AppDriver.type("Password", "sbagliata");
		AppDriver.tap("Login");
		waitForAlert("Username o password errati");
		assertFalse(NeaGestManager.LOGIN_AUTH);

		AppDriver.type("Password", "password1");
		AppDriver.tap("Login");
		AppDriver.waitForText("Logout");
		// After a login the tab lists exactly Profilo, Carta Fedeltà and Logout, in this order.
		assertTrue(AppDriver.texts(AppDriver.screen()).contains("Profilo\nCarta Fedeltà\nLogout\n"));
		assertEquals("password1", NeaGestManager.getInstance().getUserInfoFromUserDefaults(app).password);

		// Stored, such a pair goes to the server too when the profile tab shows again.
		NeaGestUser stored = new NeaGestUser();
		stored.username = app.getString(R.string.system_username);
		stored.password = app.getString(R.string.system_password).toLowerCase();
		NeaGestManager.getInstance().setUserInfoOnUserDefaults(app, stored);
		// Switching to tab 0 and back makes the profile tab show again, which sends the stored
		// pair. The answer is asynchronous, hence the waitUntil on LOGIN_AUTH.
		AppDriver.tapTab(app, 0);
		AppDriver.tapTab(app, 4);
		AppDriver.waitUntil(() -> !NeaGestManager.LOGIN_AUTH);
	}

	@Test
	public void theAdministratorLogsInLocallyAndSetsTheHostnameLaterCallsUse() throws Exception {
		backend.stop();
		ShopBackend other = ShopBackend.start(0);
		try {
			AppDriver.tapTab(app, 4);
			AppDriver.tap("Login");
			AppDriver.type("Username", "admin");
			AppDriver.type("Password", "SYSTEM_PASSWORD_PLACEHOLDER");
			AppDriver.tap("Login");
			// A local administrator login sends the app back to tab 0 instead of listing a
			// profile.
			assertEquals(0, ((android.widget.TabHost) app.findViewById(android.R.id.tabhost)).getCurrentTab());
			AppDriver.tapTab(app, 4);
			assertTrue(AppDriver.texts(AppDriver.screen()).contains("Configurazione Sistema\nLogout\n"));

			AppDriver.tap("Configurazione Sistema");
			Activity admin = AppDriver.follow(app);
			assertEquals(NeaGestAdminActivity.class, admin.getClass());
			TextView hostname = (TextView) admin.findViewById(R.id.EditText_hostname);
			// The field opens filled with the hostname currently in use.
			assertEquals(NeaGestConfigManager.getHostname(app), hostname.getText().toString());
			String saved = "http://localhost:" + other.getPort() + "/";
			hostname.setText(saved);
			admin.findViewById(R.id.Button_salvaHostname).performClick();
			waitForAlert("L'hostname " + saved + " è stato salvato");

			// Categories loading from the second server show that the saved hostname is read on
			// later calls.
			AppDriver.tapTab(app, 0);
			AppDriver.waitForText("Frutta e Verdura");
		} finally {
			other.stop();
		}
	}

	@Test
	public void logoutForgetsTheUserAndEmptiesTheCarts() {
		AppDriver.login(app, "mario", "password1");
		NeaGestProduct product = new NeaGestProduct();
		product.id = "101";
		// Quantity 2 in the booking cart still counts as one product, because
		// getBookingProductCount counts products, not pieces.
		NeaGestAppActivity.addProduct(product, 2);
		NeaGestAppActivity.addProductToBuiyingKart(product, 1);
		assertEquals(1, NeaGestAppActivity.mBookingCart.getBookingProductCount());

		AppDriver.tap("Logout");
		// Registrazione reappears on the user tab once no user is logged in.
		AppDriver.waitForText("Registrazione");
		assertNull(NeaGestManager.getInstance().getUserInfoFromUserDefaults(app));
		assertFalse(NeaGestManager.LOGIN_AUTH);
		assertEquals(0, NeaGestAppActivity.mBookingCart.getBookingProductCount());
		assertEquals(0, NeaGestAppActivity.mBuyingKart.getBuyingProductCount());
	}

	@Test
	public void registrationChecksTheFormThenRegistersAndLogsIn() throws Exception {
		AppDriver.tapTab(app, 4);
		AppDriver.tap("Registrazione");
		AppDriver.waitForText("Nome (obbligatorio)");
		// With every field empty, the first complaint is about Nome.
		AppDriver.tap("Registrati");
		waitForAlert("Il campo Nome non può essere vuoto!");

		AppDriver.type("Nome (obbligatorio)", "Anna");
		AppDriver.type("Cognome (obbligatorio)", "Bianchi");
		AppDriver.type("Username (obbligatorio)", "anna");
		AppDriver.type("Password (obbligatorio)", "segreta1");
		AppDriver.type("Conferma Password (obbligatorio)", "segreta1");
		AppDriver.type("Email (obbligatorio)", "anna@example.it");
		// The two e-mails differ only in the domain (.it against .com), and that is enough to fail
		// the check.
		AppDriver.type("Conferma Email (obbligatorio)", "anna@example.com");
		AppDriver.tap("Registrati");
		waitForAlert("Le due email non coincidono!");
		AppDriver.type("Conferma Email (obbligatorio)", "anna@example.it");

		AppDriver.pick("Genere", "Femmina");
		// The failed and cancelled load runs first, so the real cascade below starts from a
		// released screen.
		cancelAFailedLoadOfTheRegioni();
		// Each pick loads the next list: Nazione gives Regione, then Provincia, then Comune, and
		// choosing Fiesole fills in CAP 50014.
		AppDriver.pick("Nazione", "Italia");
		AppDriver.waitForText("Regione");
		AppDriver.pick("Regione", "Toscana");
		AppDriver.waitForText("Provincia");
		AppDriver.pick("Provincia", "Firenze");
		AppDriver.waitForText("Comune");
		AppDriver.pick("Comune", "Fiesole");
		AppDriver.waitForText("50014");

		AppDriver.tap("Leggi");
		// Robolectric does not start the policy screen; the intent is only recorded and read back
		// here.
		Intent read = shadowOf(app).getNextStartedActivity();
		assertEquals(NeaGestPrivacyPolicyActivity.class.getName(), read.getComponent().getClassName());
		AppDriver.tap("Registrati");
		waitForAlert("Devi acconsentire al trattamento dei dati personali!");

		// Ticking the consent box is what lets the next Registrati reach the server.
		AppDriver.tap("Ho letto e accetto l'informativa sulla privacy");
		// An empty answer is a failed registration.
		HttpServer empty = AppDriver.emptyServer();
		AppDriver.tap("Registrati");
		waitForAlert("Errore durante la registrazione!");
		empty.stop(0);
		useBackend();
		// A successful registration also logs the new user in, so Logout appears and anna is
		// stored.
		AppDriver.tap("Registrati");
		AppDriver.waitForText("Logout");
		assertEquals("anna", NeaGestManager.getInstance().getUserInfoFromUserDefaults(app).username);

		AppDriver.tap("Profilo");
		AppDriver.waitForText("Bianchi");
		String profile = AppDriver.texts(AppDriver.screen());
		assertTrue(profile, profile.contains("Genere\nFemmina\n"));
		// The profile shows gender and place as label/value pairs, with the comune followed by its
		// CAP.
		assertTrue(profile, profile.contains("Comune\nFiesole\nCAP\n50014\n"));
	}

	@Test
	public void theProfileShowsTheUserAndSavesWhatIsEdited() throws Exception {
		AppDriver.login(app, "mario", "password1");
		// An empty answer is a failed profile request.
		HttpServer empty = AppDriver.emptyServer();
		AppDriver.tap("Profilo");
		waitForAlert("Errore durante la richiesta del profilo.");
		empty.stop(0);
		useBackend();
		// Back from the failed profile request to the tab list before trying again.
		app.onBackPressed();
		AppDriver.waitForText("Profilo");
		AppDriver.tap("Profilo");
		AppDriver.waitForText("Rossi");
		String profile = AppDriver.texts(AppDriver.screen());
		assertTrue(profile, profile.contains("Nome\nMario\nCognome\nRossi\nUsername\nmario\nEmail\nmario.rossi@example.it\n"));
		assertTrue(profile, profile.contains("Telefono\n02 1234567\n"));

		AppDriver.screen().findViewById(R.id.ImageView_profile_edit).performClick();
		// Conferma Email only appears in edit mode, so its presence shows that the edit icon
		// toggled it.
		AppDriver.waitForText("Conferma Email");
		// Going through the e-mail field without changing it asks no confirmation.
		AppDriver.type("Email", "mario.rossi@example.it");
		AppDriver.type("Telefono", "02 7654321");
		// A pause and a resume keep the edits, and the save icon.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
		AppDriver.settle();
		assertNotNull(AppDriver.screen().findViewById(R.id.ImageView_profile_edit).getBackground());
		// The second click on the same icon saves, and the new phone number is then shown
		// read-only.
		AppDriver.screen().findViewById(R.id.ImageView_profile_edit).performClick();
		AppDriver.waitForText("Telefono\n02 7654321\n");

		AppDriver.screen().findViewById(R.id.ImageView_profile_edit).performClick();
		AppDriver.waitForText("Conferma Email");
		cancelAFailedLoadOfTheRegioni();
		// A changed e-mail must be confirmed, so the save below stops on the empty Conferma Email.
		AppDriver.type("Email", "mario@example.it");
		AppDriver.type("Nome", "Mario");
		AppDriver.screen().findViewById(R.id.ImageView_profile_edit).performClick();
		waitForAlert("Il campo Conferma Email non può essere vuoto!");
		AppDriver.type("Conferma Email", "mario@example.it");
		AppDriver.type("Nome", "Mario");
		// A save that the server refuses keeps the edits, to save again.
		HttpServer refusing = AppDriver.jsonServer("{\"Result\":false,\"Errore\":\"Profilo non salvato\"}");
		AppDriver.screen().findViewById(R.id.ImageView_profile_edit).performClick();
		waitForAlert("Profilo non salvato");
		refusing.stop(0);
		useBackend();
		assertReleased();
		// The confirmation typed before the refused save is still in its field.
		assertEquals("mario@example.it", ((TextView) AppDriver.find(AppDriver.screen(), "Conferma Email")).getText().toString());
		AppDriver.screen().findViewById(R.id.ImageView_profile_edit).performClick();
		AppDriver.waitForText("Email\nmario@example.it\n");
	}

	@Test
	public void theCustomerCardShowsTheBarcodeOrTheNotice() throws Exception {
		AppDriver.login(app, "mario", "password1");
		// An empty answer is a failed request, and the refresh asks again.
		HttpServer empty = AppDriver.emptyServer();
		AppDriver.tap("Carta Fedeltà");
		// Carta Fedeltà opens a separate activity, and its request fails against the silent
		// server.
		final Activity card = AppDriver.follow(app);
		assertEquals(NeaGestCustomerCardActivity.class, card.getClass());
		waitForAlert("Errore durante la richiesta del profilo.");
		empty.stop(0);
		useBackend();
		card.findViewById(R.id.ImageViewRefresh).performClick();
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.texts(card.getWindow().getDecorView()).contains("CARD-0001");
			}
		});
		String shown = AppDriver.texts(card.getWindow().getDecorView());
		// The card shows the company, then the surname and the first name, in this order.
		assertTrue(shown, shown.contains("Rossi Alimentari\nRossi\nMario\n"));
		ImageView barcode = (ImageView) card.findViewById(R.id.ImageViewBarcodeCodiceRichiestaCarta);
		// A bitmap wider than zero shows that a barcode was actually drawn for the card.
		assertTrue(((BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth() > 0);

		AppDriver.tap("Logout");
		// lucia logs in with no card, so the screen must show the not-available notice instead.
		AppDriver.login(app, "lucia", "password2");
		AppDriver.tap("Carta Fedeltà");
		final Activity noCard = AppDriver.follow(app);
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.texts(noCard.getWindow().getDecorView()).contains(app.getString(R.string.customer_card_non_disponibile));
			}
		});
	}

	@Test
	public void thePrivacyPolicyFillsInTheCompany() {
		// The policy activity is built directly here, not reached through the registration form.
		Activity policy = Robolectric.buildActivity(NeaGestPrivacyPolicyActivity.class).setup().get();
		String page = AppDriver.shownPage((WebView) policy.findViewById(R.id.WebViewPrivacyPolicy));
		assertTrue(page, page.contains("NeaGest S.r.l., nella persona di Mario Rossi, con sede in Via Roma 1, 20100 Milano"));
		assertTrue(page, page.contains("al telefono 02 1234567, al fax 02 7654321 o all'indirizzo privacy@example.com"));
		// No "{@" left in the page means every placeholder was filled in.
		assertFalse(page, page.contains("{@"));

		// A '#' in the company's address is shown as text: the policy goes on after it.
		RuntimeEnvironment.setQualifiers("mcc007");
		policy = Robolectric.buildActivity(NeaGestPrivacyPolicyActivity.class).setup().get();
		page = AppDriver.shownPage((WebView) policy.findViewById(R.id.WebViewPrivacyPolicy));
		assertTrue(page, page.contains("con sede in Via Roma 1 #4, 20100 Milano, titolare") && page.contains("privacy@example.com"));
	}
}
