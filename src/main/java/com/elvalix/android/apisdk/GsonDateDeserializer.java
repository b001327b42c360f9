/*
 * Gson deserializer that turns a JSON string into a Date. It tries a seconds-precision pattern,
 * then a variant with a suffix, then the "/Date(millis)/" form. If the last form fails to parse,
 * that failure is rethrown as JsonParseException.
 */
package com.elvalix.android.apisdk;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GsonDateDeserializer implements JsonDeserializer<Date> {

	public Date deserialize(JsonElement el, Type type, JsonDeserializationContext jdc) throws JsonParseException {
		// The placeholder is always replaced or an exception thrown, so the current time is never
		// returned.
		Date date = new Date();
		// This call sits outside the try, so a non-primitive element throws Gson's
		// IllegalStateException instead of JsonParseException.
		String strDate = el.getAsJsonPrimitive().getAsString();

		try {
			// Each call builds its own formatter with no zone set, so the default zone applies.
			// parse reads from the start and tolerates trailing text, so a value with a
			// fractional-seconds suffix succeeds here with the suffix ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.s");
				date = sdf.parse(strDate);
			} catch (ParseException e2) {
				try {
					// Milliseconds wrapped in "/Date(...)/", optionally with a timezone offset
					long t;
					// "/Date(1367403630000-0500)/" or "+0100" drops the last 7 characters, giving
					// 1367403630000, so the offset is ignored. "/Date(1367403630000)/" and
					// "/Date(-86400000)/" drop only ")/".
					if (strDate.matches("/Date\\(-?\\d+[+-]\\d{4}\\)/")) {
						t = Long.parseLong(strDate.substring(6, strDate.length() - 7));
					} else {
						t = Long.parseLong(strDate.substring(6, strDate.length() - 2));
					}
					date = new Date(t);
				} catch (NumberFormatException eee) {
					throw new JsonParseException(eee.getMessage(), eee);
				} catch (Exception eee) {
					throw new JsonParseException(eee.getMessage(), eee);
				}
            }
		} catch (Exception e) {
			// Reached only when the first parse fails with something other than ParseException.
			// Exceptions thrown inside the ParseException handler propagate directly and are not
			// caught here.
			throw new JsonParseException(e.getMessage(), e);
		}
		return date;
	}
}
