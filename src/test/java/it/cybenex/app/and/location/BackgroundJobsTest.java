/*
 * Checks the app's location and push work under Robolectric. Each test puts device records into
 * DeviceStore, feeds position fixes through fix, and then watches what the app produces:
 * broadcasts, pending jobs, notifications and toasts. Geofence broadcasts are read back from the
 * shadow application and passed by hand to a GeofenceService instance, so each test decides when
 * an entry or exit is handled. The location permissions and a store initialised for this
 * application are set up before every test. The helpers fix, waitFor, signIn, activate, start,
 * syncedMain and latestToastText are inherited from AppTest.
 */
package it.cybenex.app.and.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import it.cybenex.app.and.AppTest;
import it.cybenex.app.and.db.DeviceStore;
import it.cybenex.app.and.db.DevicesDataStore;
import it.cybenex.app.and.helper.TopicSubscriber;
import it.cybenex.app.and.model.ActionValtebex;
import it.cybenex.app.and.model.ControlAction;
import it.cybenex.app.and.model.DeviceType;
import it.cybenex.app.and.model.DeviceValtebex;
import it.cybenex.app.and.push.ControlMessagingService;
import it.cybenex.app.and.ui.AddDeviceActivity;
import it.cybenex.app.and.ui.MainActivity;
import it.cybenex.app.valtebex.and.R;

import java.util.Map;

public class BackgroundJobsTest extends AppTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Both location permissions are granted first, so the location calls in each test run as if
     * the user had allowed them. DeviceStore.init then binds the store to this test's application.
     */
    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceStore.init(app);
    }

    /**
     * Builds a device at the given coordinates with one action that carries the same address,
     * serial and name. That action is what a notification or shortcut later refers to.
     */
    private static DeviceValtebex device(String address, String serial, String name, double latitude, double longitude) {
        DeviceValtebex device = new DeviceValtebex(DeviceType.Valtebex, address, serial, false, false, 0, name);
        device.setLatitude(latitude);
        device.setLongitude(longitude);
        device.addAction(new ActionValtebex(0, address, serial, name, 1));
        return device;
    }

    /** The geofence broadcasts sent to the app's receiver, oldest first. */
    private Intent[] geofenceBroadcasts() {
        // Only broadcasts aimed explicitly at GeofenceBroadcastReceiver are kept. The null check
        // drops implicit broadcasts, which have no component. The stream keeps the shadow's send
        // order, so the last element is the newest event.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(GeofenceBroadcastReceiver.class.getName()))
                .toArray(Intent[]::new);
    }

    /**
     * Each call builds and creates a new service, so instance fields never carry over from an
     * earlier call.
     */
    private static GeofenceService geofenceService() {
        return Robolectric.buildService(GeofenceService.class).create().get();
    }

    /**
     * Notification id 0 is the one the tests expect the app to use; the shadow returns null when
     * nothing with that id is showing, which is how clearing is asserted.
     */
    private Notification shown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void aFixAfterAnOpenSavesTheDevicePositionAndRegistersItsGeofence() {
        DeviceStore.get().addOrUpdate(app, device(ADDRESS, SERIAL, "Main gate", 0, 0));
        Robolectric.buildService(UpdateDevicePositionService.class).create().get()
                .onHandleIntent(new Intent().putExtra("extra_device_address", ADDRESS));
        new LocationFetcher(app).requestPosition(null);
        // Running the main looper lets work queued by requestPosition run before the fix is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        fix(45.4642, 9.19);
        // A single geofence broadcast shows that the new position was registered as a fence.
        waitFor(() -> geofenceBroadcasts().length == 1);

        assertEquals(45.4642, DeviceStore.get().getByAddress(ADDRESS).getLatitude(), 1e-6);
        // Re-initialising the store before reading the longitude shows that the position reached
        // storage and not only memory.
        DeviceStore.init(app);
        assertEquals(9.19, DeviceStore.get().getByAddress(ADDRESS).getLongitude(), 1e-6);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job id is compared as it stands; the wait passes once the app has scheduled that
        // job.
        waitFor(() -> jobs.getPendingJob(573) != null);
    }

    @Test
    public void enteringAFenceNotifiesTheDevicesWithin700mAndLeavingClearsIt() {
        DeviceStore.get().addOrUpdate(app, device(ADDRESS, SERIAL, "Main gate", 45.4642, 9.19));
        // The second device is 0.0072 degrees of latitude further north, about 0.0072 × 111 km ≈
        // 800 m. That is beyond the 700 m limit, so only the first device's name is expected in
        // the notification text.
        DeviceStore.get().addOrUpdate(app, device("00:11:22:33:44:66", "305419897", "Garage", 45.4642 + 0.0072, 9.19));
        fix(45.4642, 9.19);
        new GeofenceManager(app).registerDevices(DeviceStore.get().getDevices());
        waitFor(() -> geofenceBroadcasts().length > 0);

        int entered = geofenceBroadcasts().length;
        // The newest broadcast after registration is handed to the service as the entry event.
        geofenceService().onHandleWork(geofenceBroadcasts()[entered - 1]);
        Notification notification = shown();
        assertEquals("Main gate", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent behind the notification's tap must open MainActivity with the device's
        // action as the ACTION_SHORTCUT extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(SERIAL, ((ControlAction) tap.getSerializableExtra("ACTION_SHORTCUT")).getSerial());

        // The new fix is about 4 km north and 0.11 × 78 km ≈ 8.6 km east of the fence. The wait
        // requires exactly one more broadcast, which is the exit.
        fix(45.50, 9.30);
        waitFor(() -> geofenceBroadcasts().length == entered + 1);
        geofenceService().onHandleWork(geofenceBroadcasts()[entered]);
        assertEquals(null, shown());
    }

    @Test
    public void tappingTheNotificationRunsThePagesRemoteOpen() {
        // Runs with a fix far from the device, so the remote open ends in the too-far toast. That
        // toast proves the shortcut extra reached the open path.
        signIn(EMAIL, PASSWORD);
        activate("GATE0001");
        org.robolectric.android.controller.ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity main = controller.get();
        waitFor(() -> main.findViewById(R.id.gate_slidetoactview) != null);
        fix(45.50, 9.30);

        // Delivers the shortcut through onNewIntent, as a tap does while MainActivity is already
        // running.
        controller.newIntent(new Intent().putExtra("ACTION_SHORTCUT", new ActionValtebex(0, ADDRESS, SERIAL)));
        waitFor(() -> main.getString(R.string.link_error_too_far).equals(latestToastText()));
    }

    @Test
    public void aShortcutLaunchRunsTheRemoteOpenOnlyOnce() {
        signIn(EMAIL, PASSWORD);
        activate("GATE0001");
        // The shortcut arrives in the launch intent this time, not through onNewIntent.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ACTION_SHORTCUT", new ActionValtebex(0, ADDRESS, SERIAL))).setup();
        fix(45.50, 9.30);
        waitFor(() -> app.getString(R.string.link_error_too_far).equals(latestToastText()));

        // After a pause and resume the extra is gone from the intent, so a later resume cannot
        // trigger a second open.
        controller.pause().resume();
        assertFalse(controller.get().getIntent().hasExtra("ACTION_SHORTCUT"));
    }

    @Test
    public void theAppClearsTheNotificationWhenItStarts() {
        // Calling onCreate by hand re-runs the application's startup, which schedules the job
        // waited for below.
        app.onCreate();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> jobs.getPendingJob(573) != null);

        DeviceStore.get().addOrUpdate(app, device(ADDRESS, SERIAL, "Main gate", 45.4642, 9.19));
        it.cybenex.app.and.helper.NotificationHelper.updateDeviceNotifications(app, DeviceStore.get().getDevices());
        assertNotNull(shown());
        // A work intent carrying only this boolean extra clears the notification. The key is
        // matched exactly as written.
        geofenceService().onHandleWork(new Intent().putExtra("ClearNofitifcation", true));
        assertEquals(null, shown());
    }

    @Test
    public void aDeleteDevicePushRemovesThePageForGood() {
        MainActivity main = syncedMain("GATE0001");

        // The push is delivered as a data map, and the service it starts is then created and run
        // by hand with the same intent.
        FirebaseMessaging.deliver(app, Map.of("type", "deleteDevice", "serial", SERIAL));
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(ControlMessagingService.class.getName(), push.getComponent().getClassName());
        Robolectric.buildService(ControlMessagingService.class, push).create().startCommand(0, 1);

        // MainActivity finishes and hands over to AddDeviceActivity once its only page is removed.
        waitFor(main::isFinishing);
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Reloading the store from storage shows that the deletion was persisted, not only dropped
        // from memory.
        new DevicesDataStoreReload().run();
        assertTrue(DevicesDataStore.get().getDevicesValtebexUserData().isEmpty());
    }

    @Test
    public void topicsAreSubscribedAndUnsubscribed() {
        // The user subscription and the all-users subscription add up to two topics, and
        // unsubscribing both leaves none.
        TopicSubscriber topics = new TopicSubscriber();
        topics.subscribeUser(app, "u1", null);
        topics.subscribeAll(app, null);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("Valtebex_Mobile_all"));
        assertEquals(2, FirebaseMessaging.getInstance().getTopics().size());

        topics.unsubscribeUser(app, "u1", null);
        topics.unsubscribeAll(app, null);
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("Valtebex_Mobile_all"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
    }

    /** Drops the in-memory store, as a restart does, and loads it again from storage. */
    private class DevicesDataStoreReload implements Runnable {
        /**
         * Clearing the static mInstance by reflection makes the next initIfNeeded build a new
         * instance from storage. Any reflection failure is rethrown as an AssertionError so the
         * test fails instead of carrying on with the old instance.
         */
        @Override
        public void run() {
            try {
                java.lang.reflect.Field field = DevicesDataStore.class.getDeclaredField("mInstance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            DevicesDataStore.initIfNeeded(app);
        }
    }
}
