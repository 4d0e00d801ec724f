/*
 * Keeps the known DeviceValtebex devices in mDevicePilomats and stores them as a JSON array in one
 * AndroidStore key. Reads go through loadDataIfNeeded, which loads storage only while the
 * in-memory list is empty; once the list is filled, storage is not read again. Writes change the
 * list and then save the whole list, and addOrUpdate and remove also broadcast
 * INTENT_ACTION_DATA_CHANGED. addOrUpdate, remove and getDevices match devices by equals, and
 * saving goes through a HashSet.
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
import it.cybenex.app.and.model.ControlDevice;
import it.cybenex.app.and.model.DeviceValtebex;
import it.cybenex.app.and.model.SecurityData;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;

public class DeviceStore {

    public static final String INTENT_ACTION_DATA_CHANGED = "it.cybenex.app.valtebex.and.db.device_store_data_changed";
    protected static final String STORE_GATEDEVICE_KEY = "gate_device_store_key";

    protected static final String TAG = "DeviceStore";

    private static DeviceStore mInstance;

    /**
     * In-memory copy of the devices; loadDataIfNeeded treats an empty list as not yet loaded.
     */
    protected ArrayList<DeviceValtebex> mDevicePilomats = new ArrayList<>();
    protected AndroidStore mAndroidStore;
    protected Gson mGson;

    private DeviceStore(Context context){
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

    public static DeviceStore get(){
        return mInstance;
    }

    /**
     * Only the first call builds the store; later calls do nothing.
     */
    public static void init(Context context){
        if(mInstance==null) {
            mInstance = new DeviceStore(context);
        }
    }

    /**
     * Only DeviceValtebex instances are accepted; null or any other type throws
     * InvalidDeviceException.
     */
    public synchronized void addOrUpdate(Context context, ControlDevice valtebexDevice){
        init(context);
        if(valtebexDevice == null){
            throw new InvalidDeviceException();
        }
        else if(!(valtebexDevice instanceof DeviceValtebex)){
            throw new InvalidDeviceException();
        }

        // Loads first so the match below sees stored devices and the save that follows does not
        // drop them.
        loadDataIfNeeded();
        if(valtebexDevice instanceof DeviceValtebex) {
            addOrUpdateDeviceGate(((DeviceValtebex) valtebexDevice));
        }
        notifyDataChanged(context);
    }

    /**
     * Replaces an equal device at its index, keeping its place, or appends a new one, then saves.
     * Example: with devices [A, B, C] and an updated B, the old B is removed at index 1 and the
     * new B is inserted there.
     */
    protected synchronized void addOrUpdateDeviceGate(DeviceValtebex valtebexDevice){
        if( valtebexDevice==null )
            return;

        int i=0;
        boolean found=false;
        for(DeviceValtebex b:mDevicePilomats){
            if(b!=null && b.equals(valtebexDevice)){
                found=true;
                break;
            }
            i++;
        }

        if(found){
            mDevicePilomats.remove(i);
            mDevicePilomats.add(i, valtebexDevice);
        }else{
            mDevicePilomats.add(valtebexDevice);
        }

        saveDeviceGates();
    }

    /**
     * Linear scan that returns the first non-null device whose address equals the argument; a null
     * address returns null without loading.
     */
    public ControlDevice getByAddress(String address){
        if(address==null)
            return null;

        loadDataIfNeeded();
        for(DeviceValtebex b:mDevicePilomats){
            if( b!=null && address.equals(b.getAddress())){
                return b;
            }
        }

        return null;
    }

    /**
     * Unlike getByAddress, a null serial still triggers loading before the scan returns null.
     */
    public ControlDevice getBySerial(String serial){

        loadDataIfNeeded();
        for(DeviceValtebex b:mDevicePilomats){
            if( b!=null && serial!=null && serial.equals(b.getSerial())){
                return b;
            }
        }

        return null;
    }

    /**
     * Returns a new list without nulls or entries equal to one already added, so callers can
     * change it without affecting the store.
     */
    public List<ControlDevice> getDevices(){
        loadDataIfNeeded();
        List<ControlDevice> list = new ArrayList<>();
        for(DeviceValtebex b:mDevicePilomats){
            if( b!=null && !list.contains(b) ){
                list.add(b);
            }
        }
        return list;
    }

    /**
     * True only if storage also holds no devices, because an empty list triggers a load first.
     */
    public boolean isEmpty(){
        loadDataIfNeeded();
        return mDevicePilomats.isEmpty();
    }

    protected synchronized void  loadDataIfNeeded() {

        // A non-empty list counts as loaded; an empty one rereads storage on each call.
        if(!mDevicePilomats.isEmpty()){
            return;
        }

        try{
            String json = mAndroidStore.<String>get(STORE_GATEDEVICE_KEY, AndroidStore.StoreType.Persistent);
            // Parsed as a HashSet, so entries come back in set iteration order, not the order they
            // were added.
            HashSet<DeviceValtebex> devicesSet = mGson.fromJson(json, new TypeToken<HashSet<DeviceValtebex>>(){}.getType() );

            if( devicesSet != null ){
                for(DeviceValtebex bled: devicesSet){
                    if(bled!=null)
                        mDevicePilomats.add(bled);
                }
            }

        }catch (Exception e){
            // On failure the list stays empty, so the next call tries to load again.
            e.printStackTrace();
        }
    }

    protected void notifyDataChanged(Context context){
        if(context!=null) {
            Intent intent = new Intent();
            intent.setAction(INTENT_ACTION_DATA_CHANGED);
            context.sendBroadcast(intent);
        }
    }

    public void remove(Context context, ControlDevice ced){

        if(ced == null)
            return;
        loadDataIfNeeded();
        int i;
        // Scans from the end and removes only the last equal device, then saves and broadcasts;
        // with no match nothing is saved or sent.
        for(i=mDevicePilomats.size()-1; i>=0; i--){
            if(ced.equals(mDevicePilomats.get(i))){
                mDevicePilomats.remove(i);
                saveDeviceGates();
                notifyDataChanged(context);
                return;
            }
        }
    }

    /**
     * Clears memory and the stored key without sending a broadcast.
     */
    public synchronized void removeAll(){
        mDevicePilomats.clear();
        mAndroidStore.remove(STORE_GATEDEVICE_KEY, AndroidStore.StoreType.Persistent);
    }

    protected synchronized void saveDeviceGates(){
        if(mDevicePilomats == null)
            mDevicePilomats = new ArrayList<>();

        // Copying into a HashSet merges entries that are equal by equals and hashCode before
        // writing.
        String json = mGson.toJson(new HashSet<>(mDevicePilomats));
        mAndroidStore.put(STORE_GATEDEVICE_KEY, json, AndroidStore.StoreType.Persistent);
    }

    /**
     * Inner non-static class; thrown by addOrUpdate for null or non-DeviceValtebex input.
     */
    public class InvalidDeviceException extends RuntimeException{ }
}
