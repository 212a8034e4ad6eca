/*
 * Exercises bookings end to end through the UI. It covers the cart tab's bookings segment, login,
 * the booking module's field checks, the summary, confirmation against the backend or a one-off
 * JSON or empty server, the booking detail with its cancel request, and products added to a
 * booking. The tests share private helpers that tap a field and then operate whichever date, time,
 * number or alert dialog it raised, always taking the newest showing dialog of exactly the wanted
 * class. Expected dates and times are rebuilt with the screen locale's formats, so the checks
 * follow the device configuration rather than fixed strings.
 */
package it.mivatra.neagestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import it.mivatra.neagestapp.activity.cart.NeaGestBookingActivity;
import it.mivatra.neagestapp.activity.cart.NeaGestBookingModuleActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class BookingTest extends WithBackend {

	@Test
	public void aNewBookingGoesThroughLoginAndTheChecksToTheSummaryAndTheCartList() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		// Logged out, the segments still switch the list between buyings and bookings.
		AppDriver.tapTab(app, 3);
		AppDriver.screen().findViewById(R.id.RadioButtonBuying).performClick();
		AppDriver.waitForText("Nuovo Acquisto");
		// Switching back to the bookings segment makes the Nuova Prenotazione tapped next the
		// bookings one.
		bookings(app);
		// Logged out, this leads to the login form first. After login, the Continua Prenotazione
		// prompt opens the booking module.
		AppDriver.tap("Nuova Prenotazione");
		AppDriver.type("Username", "mario");
		AppDriver.type("Password", "password1");
		AppDriver.tap("Login");
		AppDriver.waitForText("Continua Prenotazione");
		AppDriver.tap("Continua Prenotazione");
		assertEquals(NeaGestBookingModuleActivity.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());

		// Prenota validates the fields in order: date, then time, then people. Each failure raises
		// an alert, which answer checks and dismisses before the next field is filled.
		AppDriver.tap("Prenota");
		answer("Il campo data prenotazione non può essere vuoto!");
		// Yesterday (days -1) is refused with an alert at once, so no time picker follows it.
		pickDate(-1);
		answer("Non puoi prenotare per questa data!");
		// Today's time picker opens on 00:00, which has passed unless the day has just begun (or is
		// about to end, and today would be tomorrow by the time it is checked).
		int minute;
		// minute counts minutes since midnight: 0 at 00:00 and 1439 (24 * 60 - 1) at 23:59. The
		// loop sleeps a second at a time until both are past.
		while ((minute = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE)) == 0 || minute == 24 * 60 - 1)
			Thread.sleep(1000);
		pickDate(0);
		pickTime(0, 0);
		answer("Non puoi prenotare per questa data");
		// The refused time leaves the time field empty, so the next Prenota complains about the
		// hour.
		AppDriver.tap("Prenota");
		answer("Il campo ora prenotazione non può essere vuoto!");
		// Tomorrow at 20:30 is accepted; day is kept to rebuild the expected date text.
		Calendar day = pickDate(1);
		pickTime(20, 30);
		AppDriver.tap("Prenota");
		answer("Il campo Persone non può essere vuoto!");
		AppDriver.tap("Persone");
		pickNumber(2);
		// The picker opens on the number chosen, so confirming it unchanged keeps it.
		AppDriver.tap("2");
		keepNumber();

		AppDriver.tap("Prenota");
		// The expected strings put a newline after every text, so the whole summary is compared as
		// one string in screen order.
		String summary = "Riepilogo Prenotazione\nData Pren.\n" + date(day) + "\nOra Pren.\n" + time() + "\nPersone\n2\n";
		assertEquals(summary + "Conferma\n", AppDriver.texts(AppDriver.screen()));
		// Back returns from the summary to the module with its fields kept, so only the note is
		// added before booking again.
		app.onBackPressed();
		AppDriver.type("Note", "Tavolo vicino alla finestra");
		AppDriver.tap("Prenota");
		assertEquals(summary + "Tavolo vicino alla finestra\nConferma\n", AppDriver.texts(AppDriver.screen()));
		// A server answering nothing leaves the booking to confirm again.
		HttpServer empty = AppDriver.emptyServer();
		// The failed confirm leaves the summary on screen, so the same Conferma is tapped again
		// once useBackend has been called.
		AppDriver.tap("Conferma");
		waitAndAnswer("Errore durante la prenotazione");
		empty.stop(0);
		useBackend();

		AppDriver.tap("Conferma");
		AppDriver.waitForText("Persone: 2");
		String list = AppDriver.texts(AppDriver.screen());
		// contains is used because the creation date that follows is not fixed. The row text
		// carries a CRLF before that date, hence the \r\n in the expected part.
		assertTrue(list, list.contains("Nuova Prenotazione\nLe mie prenotazioni\nPersone: 2\nPrenotazione: " + date(day) + " " + time() + "\r\nData: "));
		// A booking just confirmed from the app shows the awaiting-confirmation icon, compared by
		// drawable resource.
		assertEquals(R.drawable.cell_booking_feedback_attesa_conferma, icon("Persone: 2"));

		// A booking whose answer leaves out flags takes its state from the flags it has.
		AppDriver.screen().findViewById(R.id.RadioButtonBuying).performClick();
		AppDriver.waitForText("I miei acquisti");
		// Switching to buyings and back makes the bookings list load again, this time from this
		// one-booking answer.
		HttpServer server = AppDriver.jsonServer("{\"Result\":true,\"Bookings\":[{\"WebId\":\"9\",\"Codice\":\"\",\"Quantita\":3,\"DataPrenotazione\":\"2030-05-04 20:30:00\","
				+ "\"DataCreazione\":\"2030-05-01 10:00:00\",\"Confermata\":true,\"DataConferma\":\"2030-05-02 10:00:00\"}]}");
		bookings(app);
		AppDriver.waitForText("Persone: 3");
		assertEquals(R.drawable.cell_booking_feedback_confermato, icon("Persone: 3"));
		server.stop(0);
	}

	@Test
	public void theAdminIsRefusedANewBooking() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.tapTab(app, 4);
		AppDriver.tap("Login");
		// The system credentials are read from string resources, so the login uses whatever admin
		// account the app's resources define.
		AppDriver.type("Username", app.getString(R.string.system_username));
		AppDriver.type("Password", app.getString(R.string.system_password));
		AppDriver.tap("Login");
		bookings(app);
		AppDriver.tap("Nuova Prenotazione");
		// The refusal comes as an alert instead of the module opening.
		answer("L'amministratore non può prenotare");
	}

	@Test
	public void theDetailShowsABookingAndSendsItsCancelRequest() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.login(app, "mario", "password1");
		bookings(app);
		// Two bookings a day apart, with 2 and 4 people, so each row can be found by its 'Persone:
		// n' title.
		Calendar first = book(1, 2, "Vicino alla finestra");
		Calendar second = book(2, 4, null);
		AppDriver.tap("Persone: 4");
		AppDriver.waitForText("Stato");
		// The open detail is readable through the static NeaGestBookingActivity.mBooking; its id
		// is kept for the push check below.
		String secondId = NeaGestBookingActivity.mBooking.id;
		app.onBackPressed();

		AppDriver.tap("Persone: 2");
		AppDriver.waitForText("Stato");
		// The detail is read in full: state, date and time, people, the cancel button, the booking
		// code and the client note.
		assertEquals("Dettaglio Prenotazione\nStato\nAttesa conferma\nData Pren.\n" + date(first) + "\nOra Pren.\n" + time()
				+ "\nPersone\n2\nRichiedi Annullamento\nBK-001001\nNote Cliente\nVicino alla finestra\n", AppDriver.texts(AppDriver.screen()));
		// The barcode image must have been given a drawable.
		assertNotNull(((ImageView) AppDriver.screen().findViewById(R.id.ImageView_barcode)).getDrawable());
		AppDriver.tap("Richiedi Annullamento");
		// A successful cancel request changes the state text in place.
		AppDriver.waitForText("Attesa annullamento");

		app.onBackPressed();
		// The list reloads asynchronously, so the wait covers both the row reappearing and its
		// icon turning to awaiting cancellation. The other booking keeps its awaiting-confirmation
		// icon.
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.texts(AppDriver.screen()).contains("Persone: 2") && icon("Persone: 2") == R.drawable.cell_booking_feedback_attesa_annullamento;
			}
		});
		assertEquals(R.drawable.cell_booking_feedback_attesa_conferma, icon("Persone: 4"));

		// A booking opened by its id, as a push opens it, is that one and not the one seen last.
		app.openPageFromPushNotification(app.getString(R.string.key_booking), secondId);
		AppDriver.waitForText("Stato");
		String detail = AppDriver.texts(AppDriver.screen());
		assertTrue(detail, detail.contains("Data Pren.\n" + date(second) + "\nOra Pren.\n" + time() + "\nPersone\n4\n"));

		// A cancel request that fails, by an empty answer or no connection, says so and gives the
		// tabs back.
		HttpServer empty = AppDriver.emptyServer();
		AppDriver.tap("Richiedi Annullamento");
		waitAndAnswer("Errore durante la richiesta di annullamento");
		empty.stop(0);
		// useBackend is not called after the empty server stops, and this second attempt reports
		// that the server cannot be reached.
		AppDriver.tap("Richiedi Annullamento");
		waitAndAnswer("Impossibile connettersi al Server! Controlla se sei connesso a Internet.");
		assertTrue(((TabHost) app.findViewById(android.R.id.tabhost)).getTabWidget().isEnabled());
	}

	@Test
	@Config(qualifiers = "mcc005")
	public void withoutAQuantityTheCancelRequestIsStillOffered() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.login(app, "mario", "password1");
		bookings(app);
		AppDriver.tap("Nuova Prenotazione");
		Calendar day = pickDate(1);
		pickTime(20, 30);
		// Without a quantity row, the note row opens no quantity picker.
		View row = AppDriver.find(AppDriver.screen(), "Note");
		// The note text itself has no listener; climbing the parents finds the clickable row.
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
		AppDriver.settle();
		// Every number picker dialog shown so far must be closed by now.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertTrue(!dialog.isShowing() || dialog.findViewById(R.id.numberPicker) == null);
		AppDriver.tap("Prenota");
		assertEquals("Riepilogo Prenotazione\nData Pren.\n" + date(day) + "\nOra Pren.\n" + time() + "\nConferma\n", AppDriver.texts(AppDriver.screen()));
		AppDriver.tap("Conferma");
		// Without a people count, the list row is titled by date and time, and that title also
		// opens it.
		AppDriver.waitForText(date(day) + " " + time());

		AppDriver.tap(date(day) + " " + time());
		AppDriver.waitForText("Stato");
		AppDriver.tap("Richiedi Annullamento");
		AppDriver.waitForText("Attesa annullamento");
	}

	@Test
	@Config(qualifiers = "mcc002")
	public void productsAddedFromTheirRowsAndPagesGoIntoTheBooking() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.login(app, "mario", "password1");
		AppDriver.tapTab(app, 1);
		AppDriver.waitForText("Bevande");
		AppDriver.tap("Bevande");
		AppDriver.waitForText("Chianti Classico DOCG");
		// The row button adds one unit of the first product, Chianti; the negative answer stays on
		// the rows.
		AppDriver.tap("+1 Prenotazione");
		answer("L'articolo è stato aggiunto alla Prenotazione", DialogInterface.BUTTON_NEGATIVE);

		AppDriver.tap("Acqua minerale naturale 6x1,5 l");
		AppDriver.waitForText("+1 Prenotazione");
		// The quantity field, which shows 1.
		AppDriver.tap("1");
		pickNumber(3);
		// After picking 3 the button reads +3 Prenotazione. The positive answer leads to the
		// booking module, whose texts are read next.
		AppDriver.tap("+3 Prenotazione");
		answer("L'articolo è stato aggiunto alla Prenotazione", DialogInterface.BUTTON_POSITIVE);
		String module = AppDriver.texts(AppDriver.screen());
		assertTrue(module, module.contains("Chianti Classico DOCG\n"));
		assertTrue(module, module.contains("Quantità:\n1\nRimuovi\nAcqua minerale naturale 6x1,5 l\n"));
		// Totals: 1 × 10.37 + 3 × 2.93 = 19.16 over 4 products.
		assertTrue(module, module.contains("Quantità:\n3\nRimuovi\nCarrello\nProdotti\n4\nTotale\n€ 19.16\n"));
		// The picker opens on the product's quantity, so confirming it unchanged keeps it.
		AppDriver.tap("3");
		keepNumber();
		assertTrue(AppDriver.texts(AppDriver.screen()).contains("Carrello\nProdotti\n4\n"));

		// The first product's quantity field.
		AppDriver.tap("1");
		pickNumber(2);
		// Chianti at 2 gives 20.74 + 8.79 = 29.53 over 5 products.
		assertTrue(AppDriver.texts(AppDriver.screen()).contains("Carrello\nProdotti\n5\nTotale\n€ 29.53\n"));
		AppDriver.tap("Rimuovi");
		module = AppDriver.texts(AppDriver.screen());
		// With Chianti removed, 3 × 2.93 = 8.79 over 3 products remains.
		assertTrue(module, !module.contains("Chianti Classico DOCG") && module.contains("Carrello\nProdotti\n3\nTotale\n€ 8.79\n"));

		pickDate(1);
		pickTime(20, 30);
		AppDriver.tap("Persone");
		pickNumber(2);
		AppDriver.tap("Prenota");
		String summary = AppDriver.texts(AppDriver.screen());
		// The summary lists each product with its unit price and quantity ahead of the totals.
		assertTrue(summary, summary.contains("Prodotti\nAcqua minerale naturale 6x1,5 l\nPrezzo: € 2.93 al pz\nQuantità: 3\nCarrello\nProdotti\n3\nTotale\n€ 8.79\nConferma\n"));
		AppDriver.tap("Conferma");
		AppDriver.waitForText("Persone: 2");
		AppDriver.tap("Persone: 2");
		AppDriver.waitForText("Stato");
		String detail = AppDriver.texts(AppDriver.screen());
		// The detail repeats the product count and total taken from the confirmed booking.
		assertTrue(detail, detail.contains("Prodotti\n3\nTotale Prodotti\n€ 8.79\nRichiedi Annullamento\n"));
		assertTrue(detail, detail.contains("Prodotti\nAcqua minerale naturale 6x1,5 l\nPrezzo: € 2.93 al pz\nQuantità: 3\n"));
	}

	/** Opens the cart tab on its bookings segment (the chosen segment outlives the tests). */
	private static void bookings(NeaGestAppActivity app) {
		AppDriver.tapTab(app, 3);
		// The segment is clicked even when it is already chosen, and the wait confirms the
		// bookings list is shown.
		AppDriver.screen().findViewById(R.id.RadioButtonBooking).performClick();
		AppDriver.settle();
		AppDriver.waitForText("Le mie prenotazioni");
	}

	/** Books from the cart list for the day days ahead at 20:30, and waits for the list again. */
	private static Calendar book(int days, int people, String note) {
		AppDriver.tap("Nuova Prenotazione");
		Calendar day = pickDate(days);
		pickTime(20, 30);
		AppDriver.tap("Persone");
		pickNumber(people);
		if (note != null)
			AppDriver.type("Note", note);
		AppDriver.tap("Prenota");
		// Conferma is on the summary that Prenota opened. The wait is for the new row in the list.
		AppDriver.tap("Conferma");
		AppDriver.waitForText(String.format("Persone: %d", people));
		return day;
	}

	/** Chooses the day days from today in the date picker; a valid day opens the time picker. */
	private static Calendar pickDate(int days) {
		AppDriver.tap("Data Prenotazione");
		// Calendar.add rolls month and year over, so days past a month's end stay valid; -1 gives
		// yesterday.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		DatePickerDialog dialog = shown(DatePickerDialog.class);
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		return day;
	}

	/**
	 * Works on the time picker that a valid date opened; only hour and minute are set.
	 */
	private static void pickTime(int hour, int minute) {
		TimePickerDialog dialog = shown(TimePickerDialog.class);
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	private static void pickNumber(int value) {
		// The NumberPicker inside the alert is set directly and then confirmed with the positive
		// button.
		AlertDialog dialog = shown(AlertDialog.class);
		((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	/** Confirms the number picker on screen as it opened. */
	private static void keepNumber() {
		shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	private static void answer(String message) {
		answer(message, DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for an alert, the answer to a request, and answers it as answer does. */
	private static void waitAndAnswer(String message) {
		// The request's alert arrives later, so it is waited for before answer looks it up. A null
		// alert and a dismissed one both keep the wait going.
		AppDriver.waitUntil(() -> AppDriver.latestAlert() != null && AppDriver.latestAlert().isShowing());
		answer(message);
	}

	/** Checks the message of the alert on screen and presses one of its buttons. */
	private static void answer(String message, int button) {
		// A standard AlertDialog shows its message in android.R.id.message.
		AlertDialog alert = shown(AlertDialog.class);
		assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		alert.getButton(button).performClick();
		AppDriver.settle();
	}

	/**
	 * The latest dialog of the class that is showing. Refreshing the booking module's table also
	 * focuses its date field, which opens a date picker of its own.
	 */
	private static <T extends Dialog> T shown(Class<T> type) {
		// Searches newest first. getClass() must equal type exactly, because DatePickerDialog and
		// TimePickerDialog extend AlertDialog and would otherwise answer an AlertDialog lookup.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).getClass() == type && dialogs.get(i).isShowing())
				return type.cast(dialogs.get(i));
		// With no match, the test fails with the wanted class name.
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	/** The drawable resource of the status icon in the list row with the title. */
	private static int icon(String title) {
		View row = AppDriver.find(AppDriver.screen(), title);
		// Climbs from the title text to the row that holds the helper library's image view.
		while (row.findViewById(it.mivatra.helper.R.id.image) == null)
			row = (View) row.getParent();
		// Robolectric's shadow records the resource the background was created from, which is
		// compared with the drawable ids.
		return shadowOf(row.findViewById(it.mivatra.helper.R.id.image).getBackground()).getCreatedFromResId();
	}

	private static Locale locale() {
		// The locale of the configuration the app runs under, so the formats match the test's
		// qualifiers.
		return AppDriver.screen().getResources().getConfiguration().locale;
	}

	private static String date(Calendar day) {
		// LONG date style, the way the summary, detail and rows render the booking day.
		return DateFormat.getDateInstance(DateFormat.LONG, locale()).format(day.getTime());
	}

	/** The time of the bookings that the tests make, 20:30, as the app shows it. */
	private static String time() {
		// Today's date with hour and minute set. SHORT time style shows only those, so the seconds
		// left over from now do not matter.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 20);
		at.set(Calendar.MINUTE, 30);
		return DateFormat.getTimeInstance(DateFormat.SHORT, locale()).format(at.getTime());
	}
}
