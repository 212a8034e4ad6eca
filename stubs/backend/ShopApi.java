/*
 * Stand-in for the shop's backend server, which is not on this machine: the JSON actions of its "api"
 * (catalogue, registration look-ups, users, bookings, buyings), computed from the request and the data of
 * stubs/backend/data.json, which it holds and changes in memory. ShopBackend does the HTTP and crypt part.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class ShopApi {
	/** The actions that the app may also call encrypted, as crypt_<action>. */
	static final Set<String> CRYPT_ACTIONS = new HashSet<String>(Arrays.asList("booking", "booking_ask_delete",
			"booking_save", "bookings", "user_login", "user_logout", "user_profile", "user_user_registration"));
	/** Boolean keys that requests may send as true/false, "true"/"false" or 1/0; stored as JSON booleans. */
	private static final Set<String> BOOLEANS = new HashSet<String>(Arrays.asList("Acquistabile", "HasFullData",
			"Prenotabile", "systemAdmin", "RichiestaAnnullamento", "Confermata", "Annullata"));
	/** The user fields that registration and profile updates set. */
	private static final String[] USER_FIELDS = {"Nome", "Cognome", "Sesso", "DataNasc", "Indirizzo", "Comune",
			"Provincia", "CAP", "Regione", "Nazione", "Telefono", "Mobile", "CF", "PIVA", "Fax", "Email", "SitoWeb",
			"RagioneSociale"};
	private static final String WRONG_LOGIN = "Username o password errati";

	private final JsonObject data;
	private int lastId = 1000;

	ShopApi(JsonObject data) {
		this.data = data;
	}

	/** The JSON reply to an action with its query and form parameters, or null for an unknown action. */
	synchronized JsonElement call(String action, Map<String, String> p) {
		switch (action) {
		case "home_contents": return home(p);
		case "product_categories": return productCategories(p);
		case "product_category": return byId("ProductCategories", "ID", p, c -> productCategory(c, true, p));
		case "product": return byId("Products", "ID", p, x -> product(x, p));
		case "article_categories": return articleCategories();
		case "article_category": return byId("ArticleCategories", "ID", p, c -> articleCategory(c, true));
		case "article": return byId("Articles", "ID", p, a -> article(a, true));
		case "user_user_registration_data": return registrationData();
		case "user_user_registration_data_regioni": return children("Regioni", "IdNazione", p.get("id"));
		case "user_user_registration_data_province": return children("Province", "IdRegione", p.get("id"));
		case "user_user_registration_data_comuni": return children("Comuni", "IdProvincia", p.get("id"));
		case "user_login": return login(p, true);
		case "user_logout": return login(p, false);
		case "user_profile": return profile(p);
		case "user_user_registration": return registration(json(p.get("User")));
		case "bookings": return list("Bookings", auth(p.get("Username"), p.get("Password")));
		case "booking": return booking(json(p.get("Booking")));
		case "booking_ask_delete": return bookingAskDelete(json(p.get("Booking")));
		case "booking_save": return bookingSave(json(p.get("Booking")));
		case "buyings": return list("Buyings", auth(p.get("Username"), p.get("Password")));
		case "buying": return buying(json(p.get("Buying")));
		case "buying_data": return buyingData(p);
		case "buying_save": return buyingSave(json(p.get("Buying")));
		default: return null;
		}
	}

	// ---- catalogue ----

	private JsonObject home(Map<String, String> p) {
		JsonObject home = data.getAsJsonObject("Home"), r = new JsonObject();
		JsonArray articles = new JsonArray(), products = new JsonArray(), categories = new JsonArray();
		for (JsonElement id : home.getAsJsonArray("Articles")) {
			JsonObject a = find("Articles", "ID", id.getAsString());
			if (a != null) articles.add(article(a, false));
		}
		for (JsonElement id : home.getAsJsonArray("ProductCategories")) {
			JsonObject c = find("ProductCategories", "ID", id.getAsString());
			if (c != null) products.add(productCategory(c, false, p));
		}
		for (JsonElement id : home.getAsJsonArray("ArticleCategories")) {
			JsonObject c = find("ArticleCategories", "ID", id.getAsString());
			if (c != null) categories.add(articleCategory(c, false));
		}
		r.add("ArticleCategories", categories);
		r.add("ProductCategories", products);
		r.add("Articles", articles);
		return r;
	}

	private JsonArray productCategories(Map<String, String> p) {
		JsonArray r = new JsonArray();
		for (JsonElement c : data.getAsJsonArray("ProductCategories")) r.add(productCategory(c.getAsJsonObject(), false, p));
		return r;
	}

	private JsonObject productCategory(JsonObject c, boolean full, Map<String, String> p) {
		JsonObject r = c.deepCopy();
		JsonArray products = new JsonArray();
		for (JsonElement x : data.getAsJsonArray("Products"))
			if (str(c, "ID").equals(str(x.getAsJsonObject(), "IDCategory"))) products.add(product(x.getAsJsonObject(), p));
		r.addProperty("NumberOfProducts", products.size());
		r.addProperty("HasFullData", full);
		if (full) r.add("Products", products);
		return r;
	}

	/** A product with prices net, with VAT (showPrezzoIvato) or 0 (showPrezzo=false), Availability -1 when hidden. */
	private JsonObject product(JsonObject x, Map<String, String> p) {
		JsonObject r = x.deepCopy();
		r.remove("Iva");
		double factor = !flag(p.get("showPrezzo"), true) ? 0
				: flag(p.get("showPrezzoIvato"), false) ? 1 + x.get("Iva").getAsDouble() / 100 : 1;
		for (String k : new String[] {"Price", "PriceOffer"})
			r.addProperty(k, Math.round(x.get(k).getAsDouble() * factor * 100) / 100.0);
		if (!flag(p.get("showDisponibilita"), true)) r.addProperty("Availability", -1);
		return r;
	}

	private JsonArray articleCategories() {
		JsonArray r = new JsonArray();
		for (JsonElement c : data.getAsJsonArray("ArticleCategories"))
			if (empty(str(c.getAsJsonObject(), "IDCategory"))) r.add(articleCategory(c.getAsJsonObject(), false));
		return r;
	}

	private JsonObject articleCategory(JsonObject c, boolean full) {
		JsonObject r = c.deepCopy();
		JsonArray articles = new JsonArray(), subcategories = new JsonArray();
		for (JsonElement a : data.getAsJsonArray("Articles"))
			if (str(c, "ID").equals(str(a.getAsJsonObject(), "IDCategory"))) articles.add(article(a.getAsJsonObject(), false));
		for (JsonElement s : data.getAsJsonArray("ArticleCategories"))
			if (str(c, "ID").equals(str(s.getAsJsonObject(), "IDCategory"))) subcategories.add(articleCategory(s.getAsJsonObject(), false));
		r.addProperty("NumberOfArticles", articles.size());
		r.addProperty("NumberOfSubcategories", subcategories.size());
		r.addProperty("HasFullData", full);
		if (full) {
			r.add("Articles", articles);
			r.add("Subcategories", subcategories);
		}
		return r;
	}

	private JsonObject article(JsonObject a, boolean full) {
		JsonObject r = a.deepCopy();
		if (!full) r.remove("Fulltext");
		JsonObject c = find("ArticleCategories", "ID", str(a, "IDCategory"));
		if (c != null) r.addProperty("CategoryTitle", str(c, "Title"));
		r.addProperty("HasFullData", full);
		return r;
	}

	// ---- registration look-ups ----

	private JsonObject registrationData() {
		JsonObject r = new JsonObject();
		r.add("Sessi", data.getAsJsonArray("Sessi").deepCopy());
		r.add("Nazioni", data.getAsJsonArray("Nazioni").deepCopy());
		return r;
	}

	private JsonArray children(String list, String parentKey, String parentId) {
		JsonArray r = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (!str(e.getAsJsonObject(), parentKey).equals(parentId)) continue;
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.remove(parentKey);
			r.add(o);
		}
		return r;
	}

	// ---- users ----

	private JsonObject login(Map<String, String> p, boolean in) {
		JsonObject user = auth(p.get("Username"), p.get("Password"));
		if (user == null) return fail(WRONG_LOGIN);
		if (in) user.addProperty("DeviceToken", p.get("DeviceToken") == null ? "" : p.get("DeviceToken"));
		else user.remove("DeviceToken");
		return ok(null, null);
	}

	synchronized String deviceToken(String username) {
		return str(find("Users", "Username", username), "DeviceToken");
	}

	private JsonObject profile(Map<String, String> p) {
		JsonObject user = auth(p.get("Username"), p.get("Password"));
		return user == null ? fail(WRONG_LOGIN) : ok("User", pub(user));
	}

	/** Registers a user (no WebId) or updates the one with the sent WebId; an empty Password keeps the old one. */
	private JsonObject registration(JsonObject in) {
		JsonObject user;
		if (empty(str(in, "WebId"))) {
			for (String k : new String[] {"Username", "Password", "Nome", "Cognome", "Email"})
				if (empty(str(in, k))) return fail("Il campo " + k + " è obbligatorio");
			if (find("Users", "Username", str(in, "Username")) != null) return fail("Username già in uso");
			user = new JsonObject();
			user.addProperty("WebId", newId());
			user.addProperty("WebDataRegistrazione", format(new Date()));
			user.addProperty("Username", str(in, "Username"));
			data.getAsJsonArray("Users").add(user);
		} else {
			user = find("Users", "WebId", str(in, "WebId"));
			if (user == null) return fail("Utente non trovato");
		}
		if (!empty(str(in, "Password"))) user.addProperty("Password", str(in, "Password"));
		for (String k : USER_FIELDS) {
			if (in.has(k)) user.add(k, in.get(k).deepCopy());
			else user.remove(k);
		}
		return ok("User", pub(user));
	}

	// ---- bookings and buyings ----

	/** The bookings or buyings of a user. */
	private JsonObject list(String list, JsonObject user) {
		if (user == null) return fail(WRONG_LOGIN);
		JsonArray r = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(list))
			if (str(e.getAsJsonObject().getAsJsonObject("User"), "WebId").equals(str(user, "WebId"))) r.add(e.deepCopy());
		return ok(list, r);
	}

	/** The stored booking or buying with the request's Id (and Codice, if sent) owned by user, or null. */
	private JsonObject owned(String list, String idKey, JsonObject in, JsonObject user) {
		JsonObject o = find(list, idKey, str(in, "Id"));
		if (o == null || !str(o.getAsJsonObject("User"), "WebId").equals(str(user, "WebId"))) return null;
		return in.has("Codice") && !str(in, "Codice").equals(str(o, "Codice")) ? null : o;
	}

	private JsonObject booking(JsonObject in) {
		JsonObject user = auth(in), b = user == null ? null : owned("Bookings", "WebId", in, user);
		return user == null ? fail(WRONG_LOGIN) : b == null ? fail("Prenotazione non trovata") : ok("Booking", b.deepCopy());
	}

	private JsonObject bookingAskDelete(JsonObject in) {
		JsonObject user = auth(in), b = user == null ? null : owned("Bookings", "WebId", in, user);
		if (user == null) return fail(WRONG_LOGIN);
		if (b == null) return fail("Prenotazione non trovata");
		if (b.get("Annullata").getAsBoolean()) return fail("La prenotazione è già annullata");
		if (b.get("RichiestaAnnullamento").getAsBoolean()) return fail("L'annullamento è già stato richiesto");
		b.addProperty("RichiestaAnnullamento", true);
		b.addProperty("DataRichiestaAnnullamento", format(new Date()));
		b.addProperty("Stato", "Richiesta di annullamento");
		return ok(null, null);
	}

	private JsonObject bookingSave(JsonObject in) {
		JsonObject user = auth(in);
		if (user == null) return fail(WRONG_LOGIN);
		String when = date(str(in, "DataPrenotazione")), created = date(str(in, "DataCreazione"));
		if (when == null) return fail("Data della prenotazione mancante");
		JsonObject b = new JsonObject();
		String id = newId();
		b.addProperty("WebId", id);
		b.addProperty("Codice", empty(str(in, "Codice")) ? "" : str(in, "Codice"));
		b.addProperty("Barcode", "BK-" + String.format("%06d", Integer.parseInt(id)));
		b.addProperty("Quantita", in.has("Quantita") ? in.get("Quantita").getAsInt() : 0);
		b.add("Prodotti", in.has("Prodotti") ? in.get("Prodotti").deepCopy() : new JsonArray());
		b.addProperty("DataPrenotazione", when);
		b.addProperty("DataCreazione", created == null ? format(new Date()) : created);
		b.addProperty("RichiestaAnnullamento", false);
		b.addProperty("Confermata", false);
		b.addProperty("Annullata", false);
		b.addProperty("Stato", "In attesa di conferma");
		copy(in, b, "Origine", "NoteCliente");
		b.add("User", owner(user));
		data.getAsJsonArray("Bookings").add(b);
		return ok(null, null);
	}

	private JsonObject buying(JsonObject in) {
		JsonObject user = auth(in), b = user == null ? null : owned("Buyings", "Id", in, user);
		return user == null ? fail(WRONG_LOGIN) : b == null ? fail("Acquisto non trovato") : ok("Buying", b.deepCopy());
	}

	private JsonObject buyingData(Map<String, String> p) {
		JsonObject user = auth(p.get("Username"), p.get("Password")), r = new JsonObject();
		r.addProperty("ResultUserRequest", user != null);
		if (user != null) r.add("User", pub(user));
		r.add("Regioni", children("Regioni", "IdNazione", p.get("Nazione")));
		return r;
	}

	private JsonObject buyingSave(JsonObject in) {
		JsonObject user = auth(in);
		if (user == null) return fail(WRONG_LOGIN);
		if (!in.has("Prodotti") || !in.get("Prodotti").isJsonArray() || in.getAsJsonArray("Prodotti").size() == 0)
			return fail("Nessun prodotto nel carrello");
		JsonObject b = new JsonObject();
		b.addProperty("Id", newId());
		b.add("User", owner(user));
		copy(in, b, "ShippingInfo", "Prodotti", "NoteCliente", "Origine");
		b.addProperty("DataCreazione", format(new Date()));
		b.addProperty("Stato", "In attesa di pagamento");
		data.getAsJsonArray("Buyings").add(b);
		return ok(null, null);
	}

	// ---- helpers ----

	private JsonObject auth(String username, String password) {
		JsonObject user = empty(username) ? null : find("Users", "Username", username);
		return user != null && str(user, "Password").equals(password) ? user : null;
	}

	/** The user whose Username/Password a Booking or Buying request carries in its User. */
	private JsonObject auth(JsonObject in) {
		JsonObject u = in.has("User") && in.get("User").isJsonObject() ? in.getAsJsonObject("User") : new JsonObject();
		return auth(str(u, "Username"), str(u, "Password"));
	}

	/** A user as sent to the app: without password and device token. */
	private static JsonObject pub(JsonObject user) {
		JsonObject r = user.deepCopy();
		r.remove("Password");
		r.remove("DeviceToken");
		return r;
	}

	private static JsonObject owner(JsonObject user) {
		JsonObject r = new JsonObject();
		copy(user, r, "WebId", "Username");
		return r;
	}

	private JsonObject byId(String list, String key, Map<String, String> p, Function<JsonObject, JsonObject> view) {
		JsonObject o = find(list, key, p.get("id"));
		return o == null ? new JsonObject() : view.apply(o);
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(list))
			if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
		return null;
	}

	private String newId() {
		return String.valueOf(++lastId);
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k).deepCopy());
	}

	/** A string member ("" when absent or not a plain value). */
	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static boolean flag(String s, boolean otherwise) {
		return empty(s) ? otherwise : "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	static JsonObject ok(String key, JsonElement value) {
		JsonObject r = new JsonObject();
		r.addProperty("Result", true);
		if (key != null) r.add(key, value);
		return r;
	}

	static JsonObject fail(String errore) {
		JsonObject r = new JsonObject();
		r.addProperty("Result", false);
		r.addProperty("Errore", errore);
		return r;
	}

	/** A JSON form value, with its boolean keys turned into JSON booleans. */
	private static JsonObject json(String s) {
		JsonElement e = JsonParser.parseString(s == null ? "" : s);
		if (!e.isJsonObject()) throw new IllegalArgumentException("not a JSON object");
		booleans(e);
		return e.getAsJsonObject();
	}

	private static void booleans(JsonElement e) {
		if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) booleans(x);
		if (!e.isJsonObject()) return;
		for (Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
			JsonElement v = m.getValue();
			if (BOOLEANS.contains(m.getKey()) && v.isJsonPrimitive()) {
				JsonPrimitive x = v.getAsJsonPrimitive();
				m.setValue(new JsonPrimitive(x.isBoolean() ? x.getAsBoolean() : x.isNumber() ? x.getAsDouble() != 0 : flag(x.getAsString(), false)));
			} else booleans(v);
		}
	}

	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	private static String format(Date d) {
		return dateFormat().format(d);
	}

	/** A sent date in the API format, normalised, or null when missing or unreadable. */
	private static String date(String s) {
		try {
			return empty(s) ? null : format(dateFormat().parse(s));
		} catch (ParseException e) {
			return null;
		}
	}
}
