/*
 * Two-way Gson adapter for Calendar. serialize writes NLDateHelper.getStringFromDateTime as a JSON
 * string primitive. deserialize parses the element's string with
 * NLDateHelper.getStandardDateTimeFromString.
 */
package it.mivatra.helper.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.mivatra.helper.NLDateHelper;

import java.lang.reflect.Type;
import java.util.Calendar;

public class NLJsonGregorianCalendarSerializerHelper implements JsonSerializer<Calendar>, JsonDeserializer<Calendar> {
	public JsonElement serialize(Calendar src, Type typeOfSrc, JsonSerializationContext context) {
		// Parsing uses a different NLDateHelper method, so a round trip returns the same value
		// only if both methods use matching formats.
		String dateFormatted = NLDateHelper.getStringFromDateTime(src);
		return new JsonPrimitive(dateFormatted);
	}

	public Calendar deserialize(JsonElement json, Type typeOfT,	JsonDeserializationContext context) throws JsonParseException {
		return NLDateHelper.getStandardDateTimeFromString(json.getAsString());
	}

}
