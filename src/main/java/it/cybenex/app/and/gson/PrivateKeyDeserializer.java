/*
 * Rebuilds a PrivateKey from a JSON string: HexFormatter.decode gives the bytes, and
 * SecurityHelper.decodePrivateKey reads them as a PKCS#8 EC key through the SC provider.
 */
package it.cybenex.app.and.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import it.cybenex.app.and.helper.SecurityHelper;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.lang.reflect.Type;
import java.security.PrivateKey;

public class PrivateKeyDeserializer implements JsonDeserializer<PrivateKey> {
    @Override
    public PrivateKey deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        try {

            final String hexStr = json.getAsJsonPrimitive().getAsString();
            final byte[] decodedBytes = HexFormatter.decode(hexStr);
            return SecurityHelper.getInstance().decodePrivateKey(decodedBytes);

        } catch (Exception ex) {
            // Bad text, bad key bytes or a missing provider all end here, which leaves the field
            // null instead of failing the parse.
            return null;
        }

    }
}
