/*
 * Writes a PrivateKey as a JSON string by passing the bytes from SecurityHelper.encodePrivateKey
 * (the key's getEncoded form) to HexFormatter, the reverse of what PrivateKeyDeserializer does.
 */
package it.cybenex.app.and.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.cybenex.app.and.helper.SecurityHelper;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.lang.reflect.Type;
import java.security.PrivateKey;

public class PrivateKeySerializer implements JsonSerializer<PrivateKey> {
    @Override
    public JsonElement serialize(final PrivateKey key, final Type typeOfSrc, final JsonSerializationContext context)
    {
        try {

            final String base64PrivKey = HexFormatter.encode(SecurityHelper.getInstance().encodePrivateKey(key));
            return new JsonPrimitive(base64PrivKey);

        } catch (Exception ex) {
            // Any exception while encoding gives a null element instead of being passed on.
            return null;
        }

    }
}
