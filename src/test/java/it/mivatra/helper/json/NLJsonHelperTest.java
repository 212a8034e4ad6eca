/*
 * Checks the JSON helper with the date and Boolean adapters registered: lenient booleans and a UTC
 * date are read and written back in the same form, and a date in another format reads as null.
 */
package it.mivatra.helper.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NLJsonHelperTest {
	public static class Item {
		Calendar date;
		Boolean a;
		Boolean b;
		Boolean c;
		Boolean d;
	}

	private NLJsonHelper<Item> helper() {
		NLJsonHelper<Item> helper = new NLJsonHelper<Item>(Item.class);
		helper.registerTypeAdapter(GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper());
		helper.registerTypeAdapter(Calendar.class, new NLJsonGregorianCalendarSerializerHelper());
		helper.registerTypeAdapter(Boolean.class, new NLJsonBooleanSerializerHelper());
		return helper;
	}

	@Test
	public void readsAndWritesDatesAsUtcAndTolerantBooleans() {
		// "1" passes the string test, 0 the number test, "True" passes parseBoolean, which ignores
		// case, and true passes the boolean test.
		Item item = helper().deserialize("{\"date\":\"2013-05-21 18:30:00\",\"a\":\"1\",\"b\":0,\"c\":\"True\",\"d\":true}");

		// A UTC copy makes the field checks independent of the machine's time zone.
		Calendar utc = (Calendar) item.date.clone();
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(2013, utc.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, utc.get(Calendar.MONTH));
		assertEquals(18, utc.get(Calendar.HOUR_OF_DAY));
		assertTrue(item.a);
		assertFalse(item.b);
		assertTrue(item.c);
		assertTrue(item.d);

		String json = helper().serialize(item);
		assertTrue(json, json.contains("\"date\":\"2013-05-21 18:30:00\""));
		assertTrue(json, json.contains("\"b\":false"));
	}

	@Test
	public void anUnreadableDateBecomesNull() {
		// Day/month/year text does not fit the expected format, so the field is left null instead
		// of the read failing.
		assertNull(helper().deserialize("{\"date\":\"21/05/2013\"}").date);
	}
}
