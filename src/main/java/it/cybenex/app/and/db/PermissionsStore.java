/*
 * Keeps the app's list of UserPermissions as one shared instance, stored as JSON under a single
 * key of an AndroidStore. initIfNeeded creates the instance and loads the stored list once, and
 * get returns null until that first call. setUserPermissions replaces the list with a copy and
 * writes it back at once. The Gson instance has adapters for the user type, Joda dates, keys and
 * byte arrays, so these fields can go to text and back.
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
import it.cybenex.app.and.model.SecurityData;
import it.cybenex.app.and.model.UserPermissions;

import java.lang.reflect.Type;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;

public class PermissionsStore {

	protected static final String TAG = "PermissionsStore";
	
	/**
	 * Action of the broadcast sent by notifyDataChanged; receivers filter on this exact string.
	 */
	public static final String INTENT_ACTION_DATA_CHANGED = "it.cybenex.app.valtebex.and.permission_store_data_changed";

	protected static final String STORE_PERMS_KEY = "permissions_data_key";
	
	private static PermissionsStore mInstance;

	protected AndroidStore mAndroidStore;
	/**
	 * Starts empty, so lookups still work if loadData fails before it assigns a new list.
	 */
	protected ArrayList<UserPermissions> mUserPermissions = new ArrayList<>();
	protected Gson mGson;

	private PermissionsStore(final Context context) {
		mAndroidStore = new AndroidStore(context);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(SecurityData.UserType.class, new SecurityData.UserTypeDeserializer());
        gsonBuilder.registerTypeAdapter(SecurityData.UserType.class, new SecurityData.UserTypeSerializer());
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeDeserializer());
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeSerializer());
        gsonBuilder.registerTypeAdapter(PrivateKey.class, new PrivateKeyDeserializer());
        gsonBuilder.registerTypeAdapter(PrivateKey.class, new PrivateKeySerializer());
        gsonBuilder.registerTypeAdapter(PublicKey.class, new PublicKeyDeserializer());
        gsonBuilder.registerTypeAdapter(PublicKey.class, new PublicKeySerializer());
        gsonBuilder.registerTypeAdapter(byte[].class, new ByteArrayDeserializer());
        gsonBuilder.registerTypeAdapter(byte[].class, new ByteArraySerializer());
		mGson  = gsonBuilder.create();
	}

	public static PermissionsStore get() {
		return mInstance;
	}

	public static void initIfNeeded(Context context) {
		if (mInstance == null) {
			mInstance = new PermissionsStore(context);
			mInstance.loadData();
		}
	}

	/**
	 * Returns the live internal list, not a copy; changes made to it reach storage only when
	 * saveData runs.
	 */
	public ArrayList<UserPermissions> getUserPermissions() {
		return mUserPermissions;
	}

	/**
	 * Scans the list in order and returns the first entry whose serial equals the argument, or
	 * null if none does; a null serialNumber throws because equals is called on it.
	 */
	public UserPermissions getUserPermissionsForDevice(String serialNumber) {

		for(UserPermissions permissions : mUserPermissions) {
			if (serialNumber.equals(permissions.getSerial()))
				return permissions;
		}
		return null;

	}

	protected synchronized void loadData() {

		try {
			// Gson returns null for null JSON text; a parse error or an exception from an adapter
			// goes to the catch and keeps the previous list.
			String lastdatajson = mAndroidStore.get(STORE_PERMS_KEY, AndroidStore.StoreType.Persistent);
			Type type = new TypeToken<List<UserPermissions>>() {}.getType();
			mUserPermissions = mGson.fromJson(lastdatajson, type);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// Makes sure a non-null list remains after loading, for example when the stored text was
		// null.
		if (mUserPermissions == null)
			mUserPermissions = new ArrayList<>();

	}

	protected void notifyDataChanged(final Context context) {
		Intent intent = new Intent();
		intent.setAction(INTENT_ACTION_DATA_CHANGED);
		context.sendBroadcast(intent);
	}

	protected synchronized void saveData() {
		
		if (mUserPermissions == null)
			mUserPermissions = new ArrayList<>();

		// Passing through a HashSet stores entries that are equal under UserPermissions.equals
		// only once, and the saved order follows the set rather than the list; loadData reads the
		// result back as a List.
		String lastdatajson = mGson.toJson(new HashSet<>(mUserPermissions));
		mAndroidStore.put(STORE_PERMS_KEY, lastdatajson, AndroidStore.StoreType.Persistent);

	}

    public void setUserPermissions(final List<UserPermissions> usersPermissions) {
	    this.mUserPermissions = new ArrayList<>(usersPermissions);
		saveData();
    }
}
