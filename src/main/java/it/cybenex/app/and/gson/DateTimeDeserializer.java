/*
 * Parses a Joda DateTime from a JSON string in the full ISO 8601 date-time format, which includes
 * milliseconds and a zone offset.
 */
package it.cybenex.app.and.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class DateTimeDeserializer implements JsonDeserializer<DateTime> {

    @Override
    public DateTime deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {

        // There is no catch here, so malformed text throws out of Gson and aborts the whole
        // fromJson call instead of nulling one field.
        return ISODateTimeFormat.dateTime().parseDateTime(json.getAsJsonPrimitive().getAsString());
    }
}
