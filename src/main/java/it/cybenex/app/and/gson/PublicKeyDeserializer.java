/*
 * Rebuilds a PublicKey from a JSON string whose decoded bytes are the raw 64-byte X and Y
 * coordinates; SecurityHelper.decodePublicKey adds the point prefix and builds a secp256r1 key.
 */
package it.cybenex.app.and.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import it.cybenex.app.and.helper.SecurityHelper;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.lang.reflect.Type;
import java.security.PublicKey;

public class PublicKeyDeserializer implements JsonDeserializer<PublicKey> {
    @Override
    public PublicKey deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        try {

            final String hexStr = json.getAsJsonPrimitive().getAsString();
            final byte[] decodedBytes = HexFormatter.decode(hexStr);
            return SecurityHelper.getInstance().decodePublicKey(decodedBytes);

        } catch (Exception ex) {
            // Input of the wrong length or a provider error returns null instead of raising a
            // parse error.
            return null;
        }

    }
}
