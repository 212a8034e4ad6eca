/*
 * Models a booking exchanged with a server. Gson fills the annotated fields, and getJsonObject and
 * getJsonObjectID build outgoing JSON from chosen fields through NLJsonHelper, with calendar and
 * boolean adapters. The current state is derived from the three flags and their dates, not from
 * the stato string. Product lines live in prodotti, which addProduct creates on first use.
 * addProduct merges quantities into a line already present, matched by case-insensitive id. The
 * count and total methods read the same list and treat a null list as empty.
 */
package it.mivatra.neagestapp.core.model.booking;

import com.google.gson.annotations.SerializedName;

import it.mivatra.helper.NLDateHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.json.NLJsonBooleanSerializerHelper;
import it.mivatra.helper.json.NLJsonGregorianCalendarSerializerHelper;
import it.mivatra.helper.json.NLJsonHelper;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NeaGestBooking {

	@SerializedName("WebId")
	public String id;

	@SerializedName("Codice")
	public String codice;

	@SerializedName("Barcode")
	public String barcode;

	@SerializedName("Quantita")
	public int quantita;

	@SerializedName("Prodotti")
	public List<NeaGestBookingProduct> prodotti;

	@SerializedName("DataPrenotazione")
	public Calendar dataPrenotazione;

	@SerializedName("DataCreazione")
	public Calendar dataCreazione;

	@SerializedName("DataConferma")
	public Calendar dataConferma;

	@SerializedName("DataAnnullamento")
	public Calendar dataAnnullamento;

	@SerializedName("DataRichiestaAnnullamento")
	public Calendar dataRichiestaAnnullamento;

	@SerializedName("RichiestaAnnullamento")
	public Boolean richiestaAnnullamento;

	@SerializedName("Confermata")
	public Boolean confermata;

	@SerializedName("Annullata")
	public Boolean annullata;

	@SerializedName("Stato")
	public String stato;

	@SerializedName("Origine")
	public String origine;

	@SerializedName("NoteCliente")
	public String noteCliente;

	@SerializedName("NoteGestore")
	public String noteGestore;

	/**
	 * Number of hours before dataPrenotazione by which a cancellation must be requested;
	 * getDataFineTicketRichiestaAnnullamento turns it into a deadline.
	 */
	@SerializedName("OreLimiteRichiestaAnnullamento")
	public int oreLimiteRichiestaAnnullamento;

	@SerializedName("User")
	public NeaGestUser user;

	public enum Stato {
		ANNULLATA, ATTESA_ANNULLAMENTO, CONFERMATA, ATTESA_CONFERMA
	};

	/**
	 * Derives the state from the flags. Among the flags that are set and also have a date, the
	 * latest date wins; with none of them, the state is ATTESA_CONFERMA. A null flag is not set.
	 */
	public Stato getStatoCorrente() {
		// HashMap iteration order is not specified. If two set states share the same date,
		// whichever is visited first stays, so the winner of a tie is not fixed.
		HashMap<Stato, Calendar> stati = new HashMap<Stato, Calendar>();

		// A flag without its date is ignored. For example, confermata true with dataConferma null
		// gives ATTESA_CONFERMA when no other state is set.
		if (Boolean.TRUE.equals(annullata) && dataAnnullamento != null)
			stati.put(Stato.ANNULLATA, dataAnnullamento);
		if (Boolean.TRUE.equals(richiestaAnnullamento) && dataRichiestaAnnullamento != null)
			stati.put(Stato.ATTESA_ANNULLAMENTO, dataRichiestaAnnullamento);
		if (Boolean.TRUE.equals(confermata) && dataConferma != null)
			stati.put(Stato.CONFERMATA, dataConferma);

		// The most recent state wins
		Stato stato = null;
		Calendar dateStato = null;
		for (Map.Entry<Stato, Calendar> entry : stati.entrySet()) {
			if ((stato == null)) {
				dateStato = entry.getValue();
				stato = entry.getKey();
			} else if (NLDateHelper.compare(entry.getValue(), dateStato) > 0) {
				stato = entry.getKey();
				dateStato = entry.getValue();
			}
		}

		if (stato == null)
			stato = Stato.ATTESA_CONFERMA;

		return stato;

	}

	/**
	 * Maps each state to its Italian label; ATTESA_CONFERMA falls to the last branch.
	 */
	public String getStatoCorrenteAsString() {
		Stato stato = getStatoCorrente();

		return stato.equals(Stato.ANNULLATA) ? "Annullata"
				: stato.equals(Stato.ATTESA_ANNULLAMENTO) ? "Attesa annullamento"
						: stato.equals(Stato.CONFERMATA) ? "Confermata"
								: "Attesa conferma";
	}

	/**
	 * dataCreazione must be non-null; the LONG date style follows the given locale.
	 */
	public String getDataCreazione(Locale locale) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, locale);
		return df.format(dataCreazione.getTime());
	}

	public String getOraCreazione(Locale locale) {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		return df.format(dataCreazione.getTime());
	}

	/**
	 * dataPrenotazione must be non-null, as in getOraPrenotazione below.
	 */
	public String getDataPrenotazione(Locale locale) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, locale);
		return df.format(dataPrenotazione.getTime());
	}

	public String getOraPrenotazione(Locale locale) {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		return df.format(dataPrenotazione.getTime());
	}

	/**
	 * Subtracts the hour limit from the booking time. A booking at 18:00 with a limit of 24 gives
	 * a deadline of 18:00 on the day before.
	 */
	public Calendar getDataFineTicketRichiestaAnnullamento() {
		return NLDateHelper.getDateByAddingHours(dataPrenotazione,
				-oreLimiteRichiestaAnnullamento);
	}

	/**
	 * Returns an empty string when the deadline is null. Otherwise it formats a MEDIUM date and a
	 * SHORT time in the locale; the deadline is computed once for the check and again for
	 * formatting.
	 */
	public String getDataFineTicketRichiestaAnnullamento(Locale locale) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.SHORT, locale);
		return getDataFineTicketRichiestaAnnullamento() == null ? "" : df
				.format(getDataFineTicketRichiestaAnnullamento().getTime());

	}

	/**
	 * Builds JSON with only the identifying fields Id, User and Codice, leaving out each one that
	 * is null. The adapters are registered first, so any Calendar or Boolean inside User is
	 * written in the helper's format.
	 */
	public String getJsonObjectID() {

		HashMap<String, Object> dict = new HashMap<String, Object>();

		// Preparo il costruttore
		NLJsonHelper<HashMap<String, Object>> jsonSerializer = new NLJsonHelper<HashMap<String, Object>>(
				null);
		jsonSerializer.registerTypeAdapter(GregorianCalendar.class,
				new NLJsonGregorianCalendarSerializerHelper());
		jsonSerializer.registerTypeAdapter(Calendar.class,
				new NLJsonGregorianCalendarSerializerHelper());
		jsonSerializer.registerTypeAdapter(Boolean.class,
				new NLJsonBooleanSerializerHelper());

		if (this.id != null)
			dict.put("Id", this.id);

		if (this.user != null) {
			dict.put("User", this.user);
		}

		if (this.codice != null)
			dict.put("Codice", codice);

		return jsonSerializer.serialize(dict);
	}

	/**
	 * Builds the full payload: the identifying fields plus quantity, notes, dates, origin and
	 * product lines, each left out when null. Quantita is a primitive, so it is always sent, as 0
	 * when unset.
	 */
	public String getJsonObject() {

		HashMap<String, Object> dict = new HashMap<String, Object>();

		// Preparo il costruttore
		NLJsonHelper<HashMap<String, Object>> jsonSerializer = new NLJsonHelper<HashMap<String, Object>>(
				null);
		// The adapter is registered under both classes, so it applies whether a value is seen as
		// Calendar or as its GregorianCalendar subclass.
		jsonSerializer.registerTypeAdapter(GregorianCalendar.class,
				new NLJsonGregorianCalendarSerializerHelper());
		jsonSerializer.registerTypeAdapter(Calendar.class,
				new NLJsonGregorianCalendarSerializerHelper());
		jsonSerializer.registerTypeAdapter(Boolean.class,
				new NLJsonBooleanSerializerHelper());

		if (this.id != null)
			dict.put("Id", this.id);

		if (this.user != null) {
			dict.put("User", this.user);
		}

		if (this.codice != null)
			dict.put("Codice", codice);

		dict.put("Quantita", this.quantita);

		if (this.noteCliente != null)
			dict.put("NoteCliente", this.noteCliente);

		if (this.noteGestore != null)
			dict.put("NoteGestore", this.noteGestore);

		if (this.dataPrenotazione != null)
			dict.put("DataPrenotazione", this.dataPrenotazione);

		if (this.dataCreazione != null)
			dict.put("DataCreazione", this.dataCreazione);

		if (this.origine != null)
			dict.put("Origine", this.origine);

		if (this.prodotti != null)
			dict.put("Prodotti", this.prodotti);

		return jsonSerializer.serialize(dict);
	}

	/**
	 * Does nothing for a null product or a zero quantity. Otherwise it adds to the line found by
	 * getBookingProductWith or appends a new line. A negative quantity subtracts: adding 3 then -5
	 * leaves the line at -2, and the line stays in the list.
	 */
	public void addProduct(NeaGestProduct prodotto, int quantita) {

		if (prodotto != null & quantita != 0) {
			NeaGestBookingProduct bookingProduct = getBookingProductWith(prodotto);
			if (bookingProduct == null) {
				bookingProduct = new NeaGestBookingProduct();
				if (prodotti == null)
					prodotti = new LinkedList<NeaGestBookingProduct>();
				prodotti.add(bookingProduct);
			}

			// The stored product is replaced by the instance just passed in, so a merged line
			// keeps the latest product data.
			bookingProduct.prodotto = prodotto;
			bookingProduct.quantita += quantita;
			
		}
	}

	/**
	 * Matches lines by product id, ignoring case. A query or line with a null or empty id never
	 * matches, so addProduct always gives such a product a new line.
	 */
	public NeaGestBookingProduct getBookingProductWith(NeaGestProduct prodotto) {
		if (prodotti != null) {
			for (int i = 0; i < prodotti.size(); i++) {
				NeaGestBookingProduct bookingProduct = prodotti.get(i);
				if (bookingProduct != null && bookingProduct.prodotto != null
						&& !NLStringHelper.isNullOrEmpty(prodotto.id)
						&& !NLStringHelper.isNullOrEmpty(bookingProduct.prodotto.id)
						&& bookingProduct.prodotto.id.equalsIgnoreCase(prodotto.id))
					return bookingProduct;
			}
			return null;
		}
		return null;
	}

	/**
	 * Counts lines, not units; getBookingProductItemsCount sums quantities instead. Example: lines
	 * of 2 and 3 give 2 here and 5 there.
	 */
	public int getBookingProductCount() {
		return prodotti == null ? 0 : prodotti.size();
	}

	public int getBookingProductItemsCount() {
		if (prodotti == null)
			return 0;
		else {
			int count = 0;
			for (int i = 0; i < prodotti.size(); i++) {
				NeaGestBookingProduct bookingProduct = prodotti.get(i);

				if (bookingProduct != null)
					count += bookingProduct.quantita;
			}
			return count;
		}

	}

	/**
	 * Sums each line's quantity times its offer price. Null lines and lines without a product add
	 * 0.
	 */
	public double getTotal() {
		double total = 0;
		if (prodotti == null)
			return total;
		for (int i = 0; i < prodotti.size(); i++) {
			NeaGestBookingProduct bookingProduct = prodotti.get(i);

			if (bookingProduct != null)
				total += bookingProduct.getTotal();
		}
		return total;
	}

	/**
	 * Uses the product's equals rather than the id match of getBookingProductWith, and removes
	 * every matching line, not only the first.
	 */
	public void removeProduct(NeaGestProduct product) {
		if (prodotti != null) {
			for (int i = 0; i < prodotti.size(); i++) {
				NeaGestBookingProduct bookingProduct = prodotti.get(i);

				// The index steps back, so the line that moves into place is checked too.
				if (bookingProduct != null && bookingProduct.prodotto != null && bookingProduct.prodotto.equals(product))
					prodotti.remove(i--);
			}
		}
	}

}
