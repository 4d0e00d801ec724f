/*
 * Holds per-device user data as a list of DeviceValtebexUserData, stored as JSON in one
 * AndroidStore key. initIfNeeded builds the single instance and loads storage once. After that
 * every method works on the in-memory list and writes the whole list back through saveData,
 * without reading storage again. saveData writes a HashSet, so equal entries are stored once and
 * come back in set order.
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
import it.cybenex.app.and.model.DeviceValtebexUserData;
import it.cybenex.app.and.model.SecurityData;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;

public class DevicesDataStore {

    public static final String INTENT_ACTION_DATA_CHANGED = "it.cybenex.app.valtebex.and.user_dev_data_store_data_changed";
    protected static final String STORE_USER_DEVICES_DATA_KEY = "user_devices_data_key";

    protected static final String TAG = "DevicesDataStore";

    private static DevicesDataStore mInstance;

    /**
     * loadData and setDevicesValtebexUserData replace this list rather than refill it, so
     * references taken earlier may point to an old list.
     */
    protected ArrayList<DeviceValtebexUserData> mDeviceValtebexUserData = new ArrayList<>();

    protected AndroidStore mAndroidStore;

    protected Gson mGson;

    private DevicesDataStore(Context context){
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

    public static DevicesDataStore get(){
        return mInstance;
    }

    /**
     * This is the only place that loads data. get returns null until this runs, and later calls
     * neither rebuild nor reload.
     */
    public static void initIfNeeded(Context context){
        if(mInstance==null) {
            mInstance = new DevicesDataStore(context);
            mInstance.loadData();
        }
    }

    /**
     * Does not load first and relies on initIfNeeded having filled the list. An equal entry is
     * replaced in place, otherwise the new one is appended, and the list is saved in both cases.
     */
    public synchronized void addOrUpdate(Context context, DeviceValtebexUserData deviceValtebexUserData){
        if(deviceValtebexUserData == null)
            return;

        int i=0;
        boolean found=false;
        for(DeviceValtebexUserData b:mDeviceValtebexUserData){
            if(b!=null && b.equals(deviceValtebexUserData)){
                found=true;
                break;
            }
            i++;
        }

        if(found){
            mDeviceValtebexUserData.remove(i);
            mDeviceValtebexUserData.add(i, deviceValtebexUserData);
        }else{
            mDeviceValtebexUserData.add(deviceValtebexUserData);
        }

        saveData();
    }


    /**
     * Returns the live list; changes made through it stay in memory and are not stored until
     * another write calls saveData.
     */
    public ArrayList<DeviceValtebexUserData> getDevicesValtebexUserData(){
        return mDeviceValtebexUserData;
    }

    protected synchronized void loadData(){

        try{
            String json = mAndroidStore.<String>get(STORE_USER_DEVICES_DATA_KEY, AndroidStore.StoreType.Persistent);
            // A read or parse failure, or a null result, falls back to an empty list below, so the
            // field is never left null.
            mDeviceValtebexUserData = mGson.fromJson(json, new TypeToken<List<DeviceValtebexUserData>>(){}.getType() );

        }catch (Exception e){
            e.printStackTrace();
        }

        if(mDeviceValtebexUserData == null){
            mDeviceValtebexUserData = new ArrayList<>();
        }
    }

    protected void notifyDataChanged(Context context){
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_DATA_CHANGED);
        context.sendBroadcast(intent);
    }

    /**
     * Removes the first entry matching the serial and saves the rest.
     */
    public synchronized void remove(Context context, String serial){

        for(int i = 0; i < mDeviceValtebexUserData.size(); i++){
            DeviceValtebexUserData d = mDeviceValtebexUserData.get(i);
            // A null serial matches nothing, because equals is called on the stored serial, which
            // must be non-null; with no match nothing is saved.
            if(d!=null && d.getSerial()!=null && d.getSerial().equals(serial)){
                mDeviceValtebexUserData.remove(i);
                saveData();
                return;
            }
        }

    }

    protected synchronized void saveData(){
        if(mDeviceValtebexUserData == null)
            mDeviceValtebexUserData = new ArrayList<>();

        // The HashSet copy merges equal entries, so the stored array can be shorter than the list.
        String json = mGson.toJson(new HashSet<>(mDeviceValtebexUserData));
        mAndroidStore.put(STORE_USER_DEVICES_DATA_KEY, json, AndroidStore.StoreType.Persistent);
    }

    /**
     * Copies addresses across before replacing the list: for each old entry whose device has an
     * address, every new entry equal to it gets that address, overwriting its own. Example: old X
     * at a1 and new X2 equal to X; X2 ends with a1.
     */
    public void setDevicesValtebexUserData(List<DeviceValtebexUserData> deviceValtebexUserData) {
        for(DeviceValtebexUserData c :  mDeviceValtebexUserData){
            for(DeviceValtebexUserData n :  deviceValtebexUserData){
                if(c!=null && c.getDevice()!=null && c.getDevice().getAddress()!=null && c.equals(n)) {
                    n.getDevice().setAddress(c.getDevice().getAddress());
                }
            }
        }

        // A copy of the argument becomes the store's list, and then the whole list is saved.
        mDeviceValtebexUserData = new ArrayList<>(deviceValtebexUserData);
        saveData();
    }
}
