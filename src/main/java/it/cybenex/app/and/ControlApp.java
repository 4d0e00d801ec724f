/*
 * The application class registers the BouncyCastle security provider when the class loads, and in
 * onCreate sets up Firebase, logging and the server base URL. It then runs two setup steps on a
 * background thread and swallows their exceptions. It also hands out shared, lazily created date
 * and time formats.
 */
package it.cybenex.app.and;

import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.multidex.MultiDexApplication;

import app.toast.Toasts;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import lib.core.util.log.DefaultLogSink;
import app.logging.Logger;

import it.cybenex.app.and.location.GeofenceService;
import it.cybenex.app.and.network.NetworkController;
import it.cybenex.app.valtebex.and.R;

import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class ControlApp extends MultiDexApplication {
    protected static SimpleDateFormat timeFormat;
    protected static SimpleDateFormat dateFormat;

    //Aggiungere alla provider BouncyCastle
    static {
        // Inserting at position 1 gives this provider the highest priority, so JCA lookups that
        // name no provider try it first.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    public static SimpleDateFormat getDateFormat() {
        if (dateFormat == null ) {
            // The pattern gives abbreviated weekday, day number, full month name and four-digit
            // year, in the device's default locale.
            dateFormat = new SimpleDateFormat("EEE d MMMM yyyy", Locale.getDefault());
        }

        return dateFormat;
    }

    public static SimpleDateFormat getTimeFormat() {
        if (timeFormat == null ) {
            // Hours and minutes on a 24-hour clock; the fixed UK locale keeps digits and layout
            // the same whatever the device locale.
            timeFormat = new SimpleDateFormat("HH:mm", Locale.UK);
        }

        return timeFormat;
    }

    //region Override
    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseAnalytics.getInstance(getApplicationContext());
        Logger.getListeners().add(new DefaultLogSink());
        Logger.setLevel(3);

        FirebaseApp.initializeApp(getApplicationContext());
        NetworkController.setBaseUrl(getString(R.string.server_url));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each step has its own try, so a failure to load the toast font cannot stop the
                // geofence notification clearing, and neither can crash startup.
                try {
                    //Set custom Toast Font
                    Typeface typefaceToast = ResourcesCompat.getFont(getApplicationContext(), R.font.font);
                    Toasts.Builder builder = Toasts.Builder.create();
                    builder.setTypeface(typefaceToast);
                    builder.apply();
                } catch (Exception ex) {}

                try {
                    //Clear geofence notifications
                    Intent intent = new Intent(getApplicationContext(), GeofenceService.class);
                    intent.putExtra("ClearNofitifcation", true);
                    GeofenceService.enqueueGeofenceWork(getApplicationContext(), intent);
                } catch (Exception e) {
                }
            }
        }).start();
    }
    //endregion
}
