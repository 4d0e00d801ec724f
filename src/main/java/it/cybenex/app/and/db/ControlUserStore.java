/*
 * Keeps at most one ControlUser as JSON in a single AndroidStore key, using Gson with custom type
 * adapters. init builds the instance that get returns. getUser rereads storage on every call.
 * setUser and deleteUser write or remove the stored entry and update the cached field.
 */
package it.cybenex.app.and.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import it.app3.android.ut.store.AndroidStore;
import it.cybenex.app.and.gson.ByteArrayDeserializer;
import it.cybenex.app.and.gson.ByteArraySerializer;
import it.cybenex.app.and.gson.DateTimeDeserializer;
import it.cybenex.app.and.gson.DateTimeSerializer;
import it.cybenex.app.and.gson.PrivateKeyDeserializer;
import it.cybenex.app.and.gson.PrivateKeySerializer;
import it.cybenex.app.and.gson.PublicKeyDeserializer;
import it.cybenex.app.and.gson.PublicKeySerializer;
import it.cybenex.app.and.model.ControlUser;
import it.cybenex.app.and.model.SecurityData;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.joda.time.DateTime;

public class ControlUserStore {

    protected static final String STORE_KEY = "controluser_data_key";

    protected static final String TAG = "ControlUserStore";

    protected static ControlUserStore mInstance;

    protected AndroidStore mAndroidStore;

    protected ControlUser mUser;

    protected Gson mGson;

    private ControlUserStore(Context context){
        mAndroidStore = new AndroidStore(context);
        GsonBuilder bld = new GsonBuilder();

        bld.registerTypeAdapter(SecurityData.UserType.class, new SecurityData.UserTypeDeserializer());
        bld.registerTypeAdapter(SecurityData.UserType.class, new SecurityData.UserTypeSerializer());
        bld.registerTypeAdapter(DateTime.class, new DateTimeDeserializer());
        bld.registerTypeAdapter(DateTime.class, new DateTimeSerializer());
        bld.registerTypeAdapter(PrivateKey.class, new PrivateKeyDeserializer());
        bld.registerTypeAdapter(PrivateKey.class, new PrivateKeySerializer());
        bld.registerTypeAdapter(PublicKey.class, new PublicKeyDeserializer());
        bld.registerTypeAdapter(PublicKey.class, new PublicKeySerializer());
        bld.registerTypeAdapter(byte[].class, new ByteArrayDeserializer());
        bld.registerTypeAdapter(byte[].class, new ByteArraySerializer());
        mGson = bld.create();
    }

    public static ControlUserStore get(){
        return mInstance;
    }

    /**
     * Every call builds a new instance and replaces the one that get returned before.
     */
    public static void init(Context context){
        mInstance = new ControlUserStore(context);
    }

    /**
     * Clears both the cached user and the stored entry, so isRegistered is false afterwards.
     */
    public void deleteUser(){
        mUser = null;
        mAndroidStore.remove(STORE_KEY, AndroidStore.StoreType.Persistent);
    }

    public ControlUser getUser(){
        loadData();
        return mUser;
    }

    /**
     * Goes through getUser, so it reflects storage at call time and not only the cached field.
     */
    public boolean isRegistered(){
        return getUser()!=null;
    }

    protected void loadData(){
        try{
            String json = mAndroidStore.<String>get(STORE_KEY, AndroidStore.StoreType.Persistent);
            // Any exception is swallowed without logging, which leaves mUser unchanged. Gson
            // returns null for a null JSON string, so mUser then becomes null.
            mUser = mGson.fromJson(json, new TypeToken<ControlUser>(){}.getType() );

        }catch (Exception e){
        }
    }

    /**
     * Passing null stores the JSON text null, which reads back as no user.
     */
    public void setUser( ControlUser user ){
        this.mUser = user;
        String json = mGson.toJson(user);
        mAndroidStore.put(STORE_KEY, json, AndroidStore.StoreType.Persistent);
    }
}
