/*
 * Converts model values to and from plain forms for storage. User types become ints, BigInteger
 * and DateTime become strings, a hex string becomes an EC key pair, and action lists become JSON
 * and back. The methods keep no state and each works on its own.
 */
package it.cybenex.app.and.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.cybenex.app.and.model.ActionValtebex;
import it.cybenex.app.and.model.SecurityData;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class Converters {

    /**
     * Admin maps to 0, and null and every other type map to 1. toUserType reads 1 back as User, so
     * a null type round-trips to User.
     */
    public int fromUserType(SecurityData.UserType type){
        if(type==null) return 1;

        if(type== SecurityData.UserType.Admin )
            return 0;
        else
            return 1;
    }

    /**
     * Any value other than 0, including negative values, yields User.
     */
    public SecurityData.UserType toUserType(int userType){
        if(userType==0)
            return SecurityData.UserType.Admin;
        else
            return SecurityData.UserType.User;
    }

    /**
     * Returns the decimal string form; a null argument throws NullPointerException.
     */
    public String fromBigInteger(BigInteger b){
        return b.toString();
    }

    /**
     * Parses decimal text; non-numeric text throws NumberFormatException.
     */
    public BigInteger toBigInteger(String b){
        return new BigInteger(b);
    }

    /**
     * Uses Joda's ISO-8601 text, which toDateTime parses back.
     */
    public String fromDateTime(DateTime dateTime) {
        return dateTime == null ? null : dateTime.toString();
    }

    public DateTime toDateTime(String dateTimeString) {
        return dateTimeString == null ? null : DateTime.parse(dateTimeString);
    }

    public String fromKeyPair(KeyPair keyPair) {
        if( keyPair == null )
            return null;

        byte[] publicKey = keyPair.getPublic().getEncoded();
        byte[] privateKey = keyPair.getPrivate().getEncoded();

        // the hex encodings are computed but not returned
        HexFormatter.toHex(publicKey);
        HexFormatter.toHex(privateKey);
        return null;
    }

    public KeyPair toKeyPair(String keysHexEncoded) {
        if( keysHexEncoded == null )
            return null;

        // first 64 hex chars hold the public key, the rest the private key
        byte[] publicKey = HexFormatter.fromHex(keysHexEncoded.substring(0, 64));
        // A string shorter than 64 characters makes substring throw before the try, so that case
        // does not become null.
        byte[] privateKey = HexFormatter.fromHex(keysHexEncoded.substring(64));
        try {
            // Both keys are rebuilt with the EC algorithm from the provider named SC; any failure
            // here prints a stack trace and returns null.
            KeyFactory kf = KeyFactory.getInstance("EC", "SC");
            PrivateKey pKey = kf.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
            PublicKey pubKey = kf.generatePublic(new X509EncodedKeySpec(publicKey));

            KeyPair keyPair = new KeyPair(pubKey, pKey);
            return keyPair;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String fromActionList(List<ActionValtebex> actionValtebexList) {
        if(actionValtebexList == null)
            return null;

        // Uses a plain Gson without the custom adapters, so ActionValtebex fields are serialized
        // by reflection alone.
        Gson gson = new Gson();
        String json = gson.toJson(actionValtebexList);
        return json;
    }

    /**
     * Null input yields an immutable empty list rather than null.
     */
    public List<ActionValtebex> toActionList(String json) {
        if( json == null)
            return Collections.emptyList();

        Gson gson = new Gson();
        Type listOfObjects = new TypeToken<List<ActionValtebex>>(){}.getType();
        List<ActionValtebex> actionValtebexList = gson.fromJson(json, listOfObjects );
        return actionValtebexList;
    }
}
