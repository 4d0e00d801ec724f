/*
 * Keeps a list of AccessLog records in one AndroidStore key, stored as JSON through Gson. init
 * creates the single instance that get returns, so get yields null until init has run. Each public
 * method first reloads the whole list from storage into mAccesses. add and clear then write the
 * whole list back, so the in-memory list is a working copy and not a cache.
 */
package it.cybenex.app.and.db;

import android.content.Context;
import android.content.Intent;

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
import it.cybenex.app.and.model.AccessLog;
import it.cybenex.app.and.model.SecurityData;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class AccessesStore {

    public static final String INTENT_ACTION_DATA_CHANGED = "it.cybenex.app.valtebex.and.db.accesses_store_data_changed";
    protected static final String STORE_ACCESSES_KEY = "accesses_store_key";

    protected static final String TAG = "AccessesStore";

    private static AccessesStore mInstance;

    /**
     * Buffer that each loadData call empties and refills.
     */
    protected ArrayList<AccessLog> mAccesses = new ArrayList<>();
    protected AndroidStore mAndroidStore;
    private Gson mGson;

    private AccessesStore(Context context){
        mAndroidStore = new AndroidStore(context);
        GsonBuilder bld = new GsonBuilder();

        // Each of these types gets its own deserializer and serializer, so AccessLog fields of
        // these types can be written and read back.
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

    public static AccessesStore get(){
        return mInstance;
    }

    public static void init(Context context){
        // Only the first call builds the store; later calls keep the existing instance and ignore
        // their context.
        if(mInstance==null) {
            mInstance = new AccessesStore(context);
        }

        get();
    }

    /**
     * Read-modify-write: with 3 stored entries, loadData yields 3, the append makes 4, and all 4
     * are written back.
     */
    public void add(AccessLog access){
        loadData();
        mAccesses.add(access);
        saveAccesses();
    }

    public void clear(){
        loadData();
        mAccesses.clear();
        saveAccesses();
    }

    /**
     * Returns the internal list itself, so its contents change whenever a later call on this store
     * reloads data.
     */
    public List<AccessLog> getAll(){
        loadData();
        return mAccesses;
    }

    public boolean isEmpty(){
        loadData();
        return mAccesses.isEmpty();
    }

    protected void loadData(){
        // Clearing first means a failed read or parse leaves the list empty, not holding old
        // entries.
        mAccesses.clear();

        try{
            String json = mAndroidStore.<String>get(STORE_ACCESSES_KEY, AndroidStore.StoreType.Persistent);
            // Storage holds a JSON array; a null result adds nothing, so the store reads as empty.
            java.util.ArrayList<AccessLog> accesses = mGson.fromJson(json, new TypeToken<List<AccessLog>>(){}.getType() );
            if( accesses != null ){
                mAccesses.addAll(accesses);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void notifyDataChanged(Context context){
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_DATA_CHANGED);
        context.sendBroadcast(intent);
    }

    protected void saveAccesses(){
        String json = mGson.toJson(mAccesses);
        mAndroidStore.put(STORE_ACCESSES_KEY, json, AndroidStore.StoreType.Persistent);
    }
}
