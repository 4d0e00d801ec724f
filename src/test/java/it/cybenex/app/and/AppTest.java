package it.cybenex.app.and;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.toast.ToastViewIds;
import it.cybenex.app.and.db.AccessesStore;
import it.cybenex.app.and.db.ControlUserStore;
import it.cybenex.app.and.db.DeviceStore;
import it.cybenex.app.and.db.DevicesDataStore;
import it.cybenex.app.and.db.PermissionsStore;
import it.cybenex.app.and.db.PrefStore;
import it.cybenex.app.and.helper.AccessesManager;
import it.cybenex.app.and.helper.LocationHelper;
import it.cybenex.app.and.model.ControlUser;
import it.cybenex.app.and.network.NetworkController;
import it.cybenex.app.valtebex.and.R;
import it.cybenex.controldevicelibrary.sinapsi.ConnectionManager;
import it.cybenex.controldevicelibrary.sinapsi.ble.BleManager;
import it.cybenex.stubs.AppServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Runs the app on Robolectric with the server stand-in, on the port of the app's server_url
 * setting. The app keeps process-wide singletons, which Robolectric does not clear between tests,
 * so each test starts from none.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String EMAIL = "anna@example.com";
    protected static final String PASSWORD = "gate-pass-1";
    protected static final String SERIAL = "305419896";

    protected Application app;
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // This clears every static field whose type is its own class, that is, the kept instance.
        // The next get or getInstance then builds a new one for this test's Application.
        for (Class<?> type : new Class<?>[]{NetworkController.class, LocationHelper.class, AccessesManager.class,
                PermissionsStore.class, ControlUserStore.class, DeviceStore.class, DevicesDataStore.class, AccessesStore.class,
                DeviceConnector.class, BleManager.class, ConnectionManager.class, FirebaseAuth.class, FirebaseMessaging.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // JobIntentService keeps each service's JobScheduler from the first test that used it.
        Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // The server is started on the URL the app itself reads, so the app's requests reach this
        // test's server.
        server = AppServer.start(app.getString(R.string.server_url));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds, for at most 10 s of real time unless told. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(10000, condition);
    }

    protected static void waitFor(long millis, BooleanSupplier condition) {
        // The deadline is real time, but each pass moves the looper clock 50 ms. Ten seconds at
        // about 20 ms a pass therefore covers up to roughly 25 s of looper time.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // This is checked before idling, so a condition that never holds fails with "timed
            // out" instead of looping for ever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                // The real sleep gives network and server threads time to answer, since idling the
                // looper does not run them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A returning user: terms accepted and signed in, as LoginActivity leaves it. */
    protected void signIn(String email, String password) {
        new PrefStore(app).setTermsAccepted(true);
        ControlUserStore.init(app);
        // The result is read without waiting, so this relies on the sign-in task being complete
        // when signInWithEmailAndPassword returns.
        ControlUserStore.get().setUser(ControlUser.fromFirebaseUser(
                FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).getResult().getUser()));
    }

    /** Activates a seed code for the signed-in user through the app's own call. */
    protected void activate(String code) {
        // One-element arrays, because the listener can only capture effectively final locals.
        boolean[] done = {false};
        it.cybenex.app.and.model.ControlUserInstallation installation = new it.cybenex.app.and.model.ControlUserInstallation();
        NetworkController.get().activateCode(code, installation, new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                // done takes the returned value, so a false result or an onError leaves it false,
                // and waitFor fails after 10 s.
                done[0] = object;
            }

            @Override
            public void onError() {
            }
        });
        waitFor(() -> done[0]);
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> type) {
        return Robolectric.buildActivity(type).setup();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String latestDialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog with a null message yields the string "null", not null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The text of the latest app.toast.Toasts toast, read from its own layout. */
    protected static String latestToastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // This assumes the toast carries its own custom view. A toast without one has a null view,
        // and this line would throw.
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(ToastViewIds.textViewId)).getText().toString();
    }

    /** A GPS fix at this point, handed to the listeners at once. */
    protected void fix(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the main looper so the listeners get the fix before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed-in user whose codes are synced, so MainActivity builds its page and scans at once. */
    protected it.cybenex.app.and.ui.MainActivity syncedMain(String code) {
        signIn(EMAIL, PASSWORD);
        activate(code);
        boolean[] synced = {false};
        it.cybenex.app.and.helper.UserDataSync.syncUserData(app, new it.cybenex.app.and.helper.UserDataSync.SyncListener() {
            @Override
            public void onSynced(java.util.List<it.cybenex.app.and.model.UserPermissions> permissions,
                                 java.util.List<it.cybenex.app.and.model.DeviceValtebexUserData> devices) {
                synced[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        // Sync is awaited before MainActivity starts, so the activity finds stored data and builds
        // its page straight away.
        waitFor(() -> synced[0]);
        return start(it.cybenex.app.and.ui.MainActivity.class).get();
    }
}
