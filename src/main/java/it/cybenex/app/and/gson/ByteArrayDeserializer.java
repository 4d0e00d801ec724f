/*
 * Rebuilds a byte array for Gson from a JSON string by passing it to HexFormatter.decode.
 */
package it.cybenex.app.and.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.lang.reflect.Type;

public class ByteArrayDeserializer implements JsonDeserializer<byte[]> {
    @Override
    public byte[] deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        try {

            final String hexStr = json.getAsJsonPrimitive().getAsString();
            return HexFormatter.decode(hexStr);

        } catch (Exception ex) {
            // Any failure, such as a non-string element or text that decode rejects, gives a null
            // array instead of a Gson parse error.
            return null;
        }

    }
}
