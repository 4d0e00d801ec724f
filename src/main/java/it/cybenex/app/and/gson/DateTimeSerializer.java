/*
 * Turns a Joda DateTime into a JSON string with ISODateTimeFormat.dateTime(), which prints the
 * date, the time with milliseconds and the value's own zone offset; NetworkController registers it
 * so every outgoing DateTime field takes this form.
 */
package it.cybenex.app.and.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Writes an ISO 8601 date-time string, the form DateTimeDeserializer reads.
 */
public class DateTimeSerializer implements JsonSerializer<DateTime> {

    @Override
    public JsonElement serialize(final DateTime src, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(ISODateTimeFormat.dateTime().print(src));
    }
}
