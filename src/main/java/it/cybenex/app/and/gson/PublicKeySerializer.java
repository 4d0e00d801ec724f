/*
 * Writes an elliptic-curve PublicKey as a JSON string that holds its 64 raw coordinate bytes from
 * SecurityHelper.encodePublicKey, passed through HexFormatter.encode.
 */
package it.cybenex.app.and.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.cybenex.app.and.helper.SecurityHelper;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.lang.reflect.Type;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

public class PublicKeySerializer implements JsonSerializer<PublicKey> {
    @Override
    public JsonElement serialize(PublicKey src, Type typeOfSrc, JsonSerializationContext context)
    {
        try {

            // The cast needs an ECPublicKey; any other key type throws ClassCastException, which
            // the catch turns into a null element.
            final String b64String = HexFormatter.encode(SecurityHelper.getInstance().encodePublicKey((ECPublicKey)src));
            return new JsonPrimitive(b64String);

        } catch (Exception ex) {
            return null;
        }

     }
}
