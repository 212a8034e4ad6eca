/*
 * Gson adapter for Boolean: serialize emits a JSON boolean, and deserialize maps a JSON primitive
 * to true or false by its kind.
 */
package it.mivatra.helper.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads true/false, "true"/"True", 1/0 and "1"/"0"; writes true/false.
 */
public class NLJsonBooleanSerializerHelper implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
	public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src);
	}

	public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json.isJsonNull())
			return null;
		// An array or object is not a primitive and makes Gson throw here.
		JsonPrimitive value = json.getAsJsonPrimitive();
		if (value.isBoolean())
			return value.getAsBoolean();
		if (value.isNumber())
			return value.getAsInt() != 0;
		String s = value.getAsString().trim();
		// After trimming, only "1" or any casing of "true" gives true; "yes", "0" or blank text
		// give false.
		return "1".equals(s) || Boolean.parseBoolean(s);
	}
}
