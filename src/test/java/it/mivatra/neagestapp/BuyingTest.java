/*
 * Robolectric tests that drive the cart's "Acquisti" flow through the app's UI against a test
 * backend: adding products from a category's rows, the module form prefilled from the logged-in
 * user with its region, province and town pickers, the summary, confirmation into the cart list,
 * and a bought item's detail. Failures are staged by starting an empty server and later calling
 * useBackend, or by stopping the backend. The private helpers press buttons on the newest alert,
 * read its message and find views by exact text. Each test logs in as mario and selects the
 * "Acquisti" segment before anything else.
 */
package it.mivatra.neagestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import it.mivatra.neagestapp.activity.cart.NeaGestBuyingActivity;
import it.mivatra.neagestapp.activity.cart.NeaGestBuyingModuleActivity;
import it.mivatra.neagestapp.activity.cart.NeaGestBuyingSummaryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BuyingTest extends WithBackend {

	@Before
	public void setUp() throws Exception {
		// The buying data is fetched once per process and the cart is static: start both afresh.
		NeaGestBuyingModuleActivity.mBuyingData = null;
		NeaGestAppActivity.resetBuyingCart(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aNewBuyingGoesFromTheCategoryRowsThroughTheFormAndTheSummaryToTheCartList() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.login(app, "mario", "password1");
		AppDriver.tapTab(app, 3);
		showBuyings();
		// An empty list here shows that setUp left no earlier purchase behind.
		AppDriver.waitForText("Non ci sono Acquisti");

		AppDriver.tapTab(app, 1);
		AppDriver.tap("Frutta e Verdura");
		// Once the rows are shown, withText collects every "+1 Acquisto" button in tree order, and
		// the next line clicks the second of them directly.
		AppDriver.waitForText("Mele Golden");
		// Arance di Sicilia, then Mele Golden: "Continua" stays on the rows, "Acquisto" opens the form.
		withText(AppDriver.screen(), "+1 Acquisto").get(1).performClick();
		AppDriver.settle();
		assertEquals("L'articolo è stato aggiunto all'Aquisto", message(AppDriver.latestAlert()));
		press(DialogInterface.BUTTON_NEGATIVE);
		AppDriver.tap("+1 Acquisto");
		press(DialogInterface.BUTTON_POSITIVE);

		// The form is prefilled from the user's data, region, province and town too (same country).
		AppDriver.waitForText("Rossi Mario");
		// The first argument is the failure message, so a failing check prints every text on
		// screen; Arance di Sicilia is still listed because only Rimuovi takes it out later.
		assertTrue(AppDriver.texts(AppDriver.screen()), AppDriver.texts(AppDriver.screen()).contains("Modulo Acquisto\nRossi Mario\nVia Roma 10\n333 1234567\nItalia\nLombardia\nMilano\nMilano\n20121\nNote\nAcquista\nProdotti\nArance di Sicilia\n"));

		// The prefilled province's towns are ready to pick; then another region, province and town.
		waitForLoad();
		// The form shows Milano twice, as province and as town; index 1 is the later one in tree
		// order, the town, which the next assertion sees replaced by Sesto San Giovanni with its
		// 20099 postcode.
		withText(AppDriver.screen(), "Milano").get(1).performClick();
		AppDriver.settle();
		AppDriver.choose("Sesto San Giovanni");
		assertTrue(AppDriver.texts(AppDriver.screen()).contains("Lombardia\nMilano\nSesto San Giovanni\n20099\n"));
		// The new region's provinces fail to load: "Annulla" gives the form back, and the province
		// field loads them again rather than offering the old region's.
		HttpServer empty = AppDriver.emptyServer();
		// Picking Toscana while the empty server is up makes the provinces request fail; waitUntil
		// polls because the alert only appears once the reply has come back.
		AppDriver.pick("Lombardia", "Toscana");
		AppDriver.waitUntil(() -> "Caricamento Dati Province fallito.".equals(message(AppDriver.latestAlert())));
		press(DialogInterface.BUTTON_NEGATIVE);
		// After the failure both the progress bar and the table must be released, or the form
		// would stay locked.
		assertTrue(AppDriver.screen().findViewById(R.id.ProgresBar_tableview).getVisibility() != View.VISIBLE);
		assertTrue(AppDriver.screen().findViewById(R.id.TableView_tableview).isEnabled());
		// The empty server is stopped and the backend restored before Provincia is tapped, so the
		// retried request succeeds and Firenze can be picked.
		empty.stop(0);
		useBackend();
		AppDriver.tap("Provincia");
		waitForLoad();
		AppDriver.pick("Provincia", "Firenze");
		// Each pick loads the next level, so the town list must arrive before Fiesole can be
		// chosen.
		waitForLoad();
		AppDriver.pick("Comune", "Fiesole");
		assertTrue(AppDriver.texts(AppDriver.screen()).contains("Italia\nToscana\nFirenze\nFiesole\n50014\n"));

		// Rimuovi takes out Arance di Sicilia, leaving Mele Golden as the only product, whose
		// quantity is then raised from 1 to 3.
		AppDriver.tap("Rimuovi");
		assertFalse(AppDriver.texts(AppDriver.screen()).contains("Arance di Sicilia"));
		AppDriver.pick("1", "3");
		// The picker opens on the product's quantity, so confirming it unchanged keeps it.
		AppDriver.tap("3");
		press(DialogInterface.BUTTON_POSITIVE);
		String form = AppDriver.texts(AppDriver.screen());
		assertTrue(form, form.contains("Mele Golden\n"));
		// The totals for 3 Mele Golden at € 2.07 plus € 1.50 shipping each, the unit values the
		// detail test shows: 3 × 2.07 = 6.21 for the products, 3 × 1.50 = 4.50 for shipping, and
		// 6.21 + 4.50 = 10.71 in all.
		assertTrue(form, form.contains("Carrello\nProdotti\n3\nTotale Spedizione\n€ 4.50\nTotale Prodotti\n€ 6.21\nTotale\n€ 10.71\n"));

		AppDriver.tap("Acquista");
		AppDriver.waitForText("Riepilogo Prenotazione");
		assertEquals(NeaGestBuyingSummaryActivity.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());
		String summary = AppDriver.texts(AppDriver.screen());
		assertTrue(summary, summary.contains("Nome Destinatario\nRossi Mario\nIndirizzo spedizione\nVia Roma 10\nTelefono\n333 1234567\n"));
		// The summary carries the Toscana address chosen in the form, not the user's prefilled
		// Lombardia one.
		assertTrue(summary, summary.contains("Regione\nToscana\nProvincia\nFirenze\nComune\nFiesole\nCap\n50014\n"));
		assertTrue(summary, summary.contains("Quantita: 3\nCarrello\nProdotti\n3\nTotale Spedizione\n€ 4.50\nTotale Prodotti\n€ 6.21\nTotale\n€ 10.71\nConferma\n"));

		AppDriver.tap("Conferma");
		AppDriver.waitForText("Prodotti: 3");
		String list = AppDriver.texts(AppDriver.screen());
		// The entry joins the product count and the total with a CRLF before the date, and the
		// detail test cuts that date out of this same text.
		assertTrue(list, list.contains("Nuovo Acquisto\nI miei acquisti\nProdotti: 3\nTotale: € 10.71\r\nData: "));
		// After confirming, the list is shown with the Acquisti segment selected.
		assertTrue(((RadioButton) AppDriver.screen().findViewById(R.id.RadioButtonBuying)).isChecked());

		// The bought products left the cart.
		AppDriver.tap("Nuovo Acquisto");
		AppDriver.waitForText("Il Carrello è vuoto");
	}

	@Test
	public void aBuyingInTheCartListOpensItsDetail() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.login(app, "mario", "password1");
		AppDriver.tapTab(app, 3);
		showBuyings();
		openTheFormWithMeleGolden(app);
		buy();
		String list = AppDriver.texts(AppDriver.screen());
		// Cuts the date out of the list: the 6 skips the length of "Data: " and the end is the
		// next newline, so the detail page is checked against the same date.
		String date = list.substring(list.indexOf("Data: ") + 6, list.indexOf('\n', list.indexOf("Data: ")));

		AppDriver.tap("Prodotti: 1");
		AppDriver.waitForText("Dettaglio Acquisto");
		assertEquals(NeaGestBuyingActivity.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());
		String detail = AppDriver.texts(AppDriver.screen());
		assertTrue(detail, detail.contains("Dettaglio Acquisto\nData\n" + date + "\nStato\nIn attesa di pagamento\nNome Destinatario\nRossi Mario\nIndirizzo spedizione\nVia Roma 10\nTelefono\n333 1234567\nNazione\nItalia\nRegione\nLombardia\nProvincia\nMilano\nComune\nMilano\nCap\n20121\n"));
		// One Mele Golden: € 2.07 + € 1.50 shipping = € 3.57.
		assertTrue(detail, detail.contains("Prodotti\nMele Golden\nPrezzo: € 2.07\nCosto spedizione: € 1.50\nQuantita: 1\nCarrello\nProdotti\n1\nTotale Spedizione\n€ 1.50\nTotale Prodotti\n€ 2.07\nTotale\n€ 3.57\n"));
		assertTrue(AppDriver.screen().findViewById(R.id.ProgresBar_tableview).getVisibility() != View.VISIBLE);
	}

	@Test
	public void anEmptyRecipientStopsTheBuyingAndAFailedDetailRequestShowsTheAppsMessage() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.login(app, "mario", "password1");
		AppDriver.tapTab(app, 3);
		showBuyings();
		// The buying data fails to load: the form still opens for use, without the user's data.
		AppDriver.tapTab(app, 1);
		AppDriver.tap("Frutta e Verdura");
		AppDriver.waitForText("Mele Golden");
		HttpServer empty = AppDriver.emptyServer();
		AppDriver.tap("+1 Acquisto");
		press(DialogInterface.BUTTON_POSITIVE);
		// With the empty server up the buying data cannot load, yet the form must come back
		// enabled.
		waitForLoad();
		assertTrue(AppDriver.screen().findViewById(R.id.TableView_tableview).isEnabled());
		empty.stop(0);
		useBackend();
		app.onBackPressed();
		AppDriver.waitForText("Nuovo Acquisto");
		AppDriver.tap("Nuovo Acquisto");
		// With the backend restored, opening the form again brings back the prefill.
		AppDriver.waitForText("Rossi Mario");
		AppDriver.type("Rossi Mario", "");
		AppDriver.tap("Nome Destinatario");
		AppDriver.tap("Acquista");
		// Clearing the recipient name must block the purchase with this alert and keep the module
		// form as the current fragment.
		assertEquals("Il campo Nome Destinatario non può essere vuoto!", message(AppDriver.latestAlert()));
		assertEquals(NeaGestBuyingModuleActivity.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());
		press(DialogInterface.BUTTON_POSITIVE);

		AppDriver.type("Nome Destinatario", "Mario Rossi");
		AppDriver.tap("Mario Rossi");
		// A save answered with nothing says so and leaves the buying to confirm again.
		AppDriver.tap("Acquista");
		AppDriver.waitForText("Riepilogo Prenotazione");
		// Only the confirmation goes to the empty server, so the save fails and the summary stays
		// up for a second Conferma.
		empty = AppDriver.emptyServer();
		AppDriver.tap("Conferma");
		AppDriver.waitUntil(() -> "Errore durante la prenotazione".equals(message(AppDriver.latestAlert())));
		press(DialogInterface.BUTTON_POSITIVE);
		empty.stop(0);
		useBackend();
		AppDriver.tap("Conferma");
		AppDriver.waitForText("Prodotti: 1");
		// With the backend stopped, the detail request cannot connect; the detail page must still
		// become current, with its progress bar hidden.
		backend.stop();
		AppDriver.tap("Prodotti: 1");
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Impossibile connettersi al Server! Controlla se sei connesso a Internet.".equals(message(AppDriver.latestAlert()));
			}
		});
		assertEquals(NeaGestBuyingActivity.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());
		assertTrue(AppDriver.screen().findViewById(R.id.ProgresBar_tableview).getVisibility() != View.VISIBLE);
	}

	/**
	 * Adds one Mele Golden from its category row and opens the buying form, prefilled for mario.
	 */
	private static void openTheFormWithMeleGolden(NeaGestAppActivity app) {
		AppDriver.tapTab(app, 1);
		AppDriver.tap("Frutta e Verdura");
		AppDriver.waitForText("Mele Golden");
		AppDriver.tap("+1 Acquisto");
		press(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitForText("Rossi Mario");
	}

	/**
	 * Buys the cart of one product from the form and waits for the cart list to show it.
	 */
	private static void buy() {
		AppDriver.tap("Acquista");
		AppDriver.waitForText("Riepilogo Prenotazione");
		AppDriver.tap("Conferma");
		AppDriver.waitForText("Prodotti: 1");
	}

	/**
	 * Taps the cart's "Acquisti" segment.
	 */
	private static void showBuyings() {
		AppDriver.screen().findViewById(R.id.RadioButtonBuying).performClick();
		AppDriver.settle();
	}

	/**
	 * Waits for the module's progress bar to go, once the pickers' data has arrived.
	 */
	private static void waitForLoad() {
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.screen().findViewById(R.id.ProgresBar_tableview).getVisibility() != View.VISIBLE;
			}
		});
	}

	/**
	 * Clicks a button of the newest alert, then settles so that the click's effects are in place
	 * before the next step.
	 */
	private static void press(int button) {
		AppDriver.latestAlert().getButton(button).performClick();
		AppDriver.settle();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static List<View> withText(View root, String text) {
		List<View> found = new ArrayList<View>();
		collect(root, text, found);
		return found;
	}

	/**
	 * Depth-first with each parent before its children, it collects every TextView, buttons
	 * included, whose whole text equals text; this order is what makes get(1) the second match on
	 * screen.
	 */
	private static void collect(View view, String text, List<View> found) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text, found);
	}
}
