/*
 * Wraps a private SharedPreferences file holding two flags, installation created and terms
 * accepted; reads default to false and writes go through commit, which writes synchronously.
 */
package it.cybenex.app.and.db;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

    protected SharedPreferences mSharedPref;

	public PrefStore(Context context) {
        SharedPreferences sharedPrefOldTerms = context.getSharedPreferences(
        		"it.cybenex.app.and.terms", Context.MODE_PRIVATE);

        mSharedPref = context.getSharedPreferences(
				"it.cybenex.app.valtebex.and.terms", Context.MODE_PRIVATE);

		// Copies a terms acceptance from the older preference file into the current one on every
		// construction; the old file is only read, so a false value there never clears the new
		// flag.
		if (sharedPrefOldTerms.getBoolean("TERMS_ACCEPTED", false))
			setTermsAccepted(true);

	}

    public boolean isInstallationCreated() {
    	return mSharedPref.getBoolean("INSTALLATION_CREATED", false);
    }

    public boolean isTermsAccepted() {
    	return mSharedPref.getBoolean("TERMS_ACCEPTED", false);
    }

    public void setInstallationCreated(boolean value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean("INSTALLATION_CREATED", value);
        editor.commit();
    }

    public void setTermsAccepted(boolean value) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean("TERMS_ACCEPTED", value);
        editor.commit();
    }
}
