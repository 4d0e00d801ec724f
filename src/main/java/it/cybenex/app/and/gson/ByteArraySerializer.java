/*
 * Writes a byte array to Gson as the single JSON string that HexFormatter.encode produces.
 */
package it.cybenex.app.and.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.lang.reflect.Type;

public class ByteArraySerializer implements JsonSerializer<byte[]> {
    @Override
    public JsonElement serialize(final byte [] data, final Type typeOfSrc, final JsonSerializationContext context)
    {
        try {

            final String base64PrivKey = HexFormatter.encode(data);
            return new JsonPrimitive(base64PrivKey);

        } catch (Exception ex) {
            // An exception during encoding gives a null element instead of being passed on to
            // Gson.
            return null;
        }

    }
}
