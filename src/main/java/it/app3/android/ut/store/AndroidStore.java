/*
 * Keeps string values in one private SharedPreferences file named "AndroidStore", opened through
 * the application context. put and remove commit with apply, so later reads see the change at once
 * while the disk write runs in the background.
 */
package it.app3.android.ut.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store on SharedPreferences; a missing key reads as null.
 */
public class AndroidStore {

    public enum StoreType {
        Persistent
    }

    protected final SharedPreferences preferences;

    public AndroidStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("AndroidStore", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, StoreType type) {
        return (T) preferences.getString(key, null);
    }

    public void put(String key, String value, StoreType type) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key, StoreType type) {
        preferences.edit().remove(key).apply();
    }
}
