/*
 * Gives the installation a stable random identifier. The first call creates a UUID and saves it in
 * the persistent store, and later calls read it back.
 */
package it.cybenex.app.and.helper;

import android.content.Context;

import it.app3.android.ut.store.AndroidStore;

import java.util.UUID;

public class DeviceIdentity {
    protected static AndroidStore store;
    protected static String uuidKey = "uuid_solo_key";

    public static String getDeviceUuid(Context context) {
        if (store == null) {
            store = new AndroidStore(context);
        }
        String deviceUuid;
        try {
            deviceUuid = store.get(uuidKey, AndroidStore.StoreType.Persistent);
        } catch(Exception ex) {
            deviceUuid = null;
        }
        if (deviceUuid == null) {
            deviceUuid = UUID.randomUUID().toString();
            store.put(uuidKey, deviceUuid, AndroidStore.StoreType.Persistent);
        }
        return deviceUuid;
    }
}
