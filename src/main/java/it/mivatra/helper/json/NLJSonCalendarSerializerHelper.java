/*
 * Gson deserializer that takes a JSON string and turns it into a Calendar through
 * NLDateHelper.getStandardDateTimeFromString; register it on a GsonBuilder for Calendar fields.
 */
package it.mivatra.helper.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import it.mivatra.helper.NLDateHelper;

import java.lang.reflect.Type;
import java.util.Calendar;

public class NLJSonCalendarSerializerHelper implements JsonDeserializer<Calendar> {
	@Override
	public Calendar deserialize(JsonElement json, Type typeOfT,	JsonDeserializationContext context) throws JsonParseException {
		// getAsString throws when the element is a JSON object, which Gson then reports to the
		// caller.
		return NLDateHelper.getStandardDateTimeFromString(json.getAsString());
	}
}
