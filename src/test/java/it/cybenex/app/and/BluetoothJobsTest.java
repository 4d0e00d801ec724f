/*
 * Drives the app's Bluetooth paths against the GateDevice test controller: the button label
 * tracking advertising, opening over BLE, refusals, locating a device by its serial, link loss and
 * a refused Bluetooth enable. Each test signs in and activates a seed code through AppTest, then
 * watches the app only from outside, through the button label, toasts, dialogs, started services
 * and registered LE scan callbacks. A successful open is recognised by the start of
 * UpdateDevicePositionService.
 */
package it.cybenex.app.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import it.cybenex.app.and.location.UpdateDevicePositionService;
import it.cybenex.app.and.ui.GateLinkFragment;
import it.cybenex.app.and.ui.MainActivity;
import it.cybenex.app.and.ui.pairing.GetDeviceAddressActivity;
import it.cybenex.app.and.ui.widget.ControlActionFragmentAdapter;
import it.cybenex.app.valtebex.and.R;
import it.cybenex.stubs.GateDevice;


public class BluetoothJobsTest extends AppTest {
    /**
     * The user number under which the test controller keeps its per-user action mask and counter.
     */
    private static final int USER = 5;

    private GateDevice gate;

    /**
     * JUnit runs AppTest's setup first. Enabling the adapter and granting location lets the app
     * scan, and the controller exists before any activity starts.
     */
    @Before
    public void enableBluetooth() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gate = new GateDevice("00:11:22:33:44:55", SERIAL);
    }

    @Test
    public void anAdvertisingControllerMakesItsPageReadyUntilItFallsSilent() {
        MainActivity main = syncedMain("GATE0001");
        TextView label = label(main);
        // While nothing advertises, the page stays in the get-closer state.
        waitFor(() -> main.getString(R.string.button_get_closer).equals(label.getText().toString()));

        gate.startAdvertising();
        waitFor(() -> main.getString(R.string.button_press).equals(label.getText().toString()));

        gate.stopAdvertising();
        // Dropping a silent controller takes longer than the default 10 s wait, so this wait
        // allows 20 s.
        waitFor(20000, () -> main.getString(R.string.button_get_closer).equals(label.getText().toString()));
    }

    @Test
    public void aFirstStartThatSyncsItsPageAlsoFindsTheController() {
        signIn(EMAIL, PASSWORD);
        activate("GATE0001");
        ActivityController<MainActivity> main = start(MainActivity.class);
        // Here MainActivity syncs by itself, so advertising starts only once a scan callback is
        // registered; earlier advertising could go unseen.
        waitFor(this::scanning);

        gate.startAdvertising();
        waitFor(() -> main.get().getString(R.string.button_press).equals(label(main.get()).getText().toString()));
        gate.stopAdvertising();
    }

    @Test
    public void pressingTheButtonOpensOverBleOrShowsTheRefusal() {
        MainActivity main = syncedMain("GATE0001");
        label(main);
        page(main).onGateButtonClick();
        waitFor(this::opened);

        // With an empty action mask the controller refuses this user, and the page offers a retry.
        gate.setActionsMask(USER, 0);
        page(main).onGateButtonClick();
        waitFor(() -> main.getString(R.string.button_retry).equals(label(main).getText().toString()));
    }

    @Test
    public void aPageTheSystemRecreatesStillOpens() {
        MainActivity main = syncedMain("GATE0001");
        label(main);
        // Rebuilds the page the way a system restore would, from its arguments only, so opening
        // must not depend on state the original page set up.
        GateLinkFragment restored = new GateLinkFragment();
        restored.setArguments(page(main).getArguments());
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, restored).commitNow();
        restored.onGateButtonClick();
        waitFor(this::opened);
    }

    @Test
    public void anUnknownUserGetsTheAuthToastAndAStaleCounterIsResentOnce() {
        MainActivity main = syncedMain("GATE0001");
        label(main);
        // The controller no longer knows the user, so the app shows the auth error as a toast.
        gate.forgetUser(USER);
        page(main).onGateButtonClick();
        waitFor(() -> main.getString(R.string.control_device_error_auth).equals(latestToastText()));

        // A new controller at the same address holds 100 as the user's last counter, which makes
        // the phone's next counter stale. The open still succeeds, so the app must resend with a
        // newer counter.
        gate = rebuiltGate();
        gate.setLastCounter(USER, 100);
        page(main).onGateButtonClick();
        waitFor(this::opened);
    }

    @Test
    public void aDeviceWithoutAddressIsFoundByItsSerial() throws Exception {
        // A different address and serial. With the GARAGE01 code, pressing starts
        // GetDeviceAddressActivity for a result instead of connecting.
        gate = new GateDevice("00:11:22:33:44:66", "305419897");
        MainActivity main = syncedMain("GARAGE01");
        label(main);
        page(main).onGateButtonClick();
        Intent pairing = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GetDeviceAddressActivity.class.getName(), pairing.getComponent().getClassName());

        gate.startAdvertising();
        // Built from the pairing intent, so it searches for that device; it finishes once the
        // advertising controller is found.
        ActivityController<GetDeviceAddressActivity> finder = org.robolectric.Robolectric.buildActivity(GetDeviceAddressActivity.class, pairing).setup();
        waitFor(() -> finder.get().isFinishing());
        gate.stopAdvertising();
        Intent result = shadowOf(finder.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(finder.get()).getResultCode());

        // Hands the found address back to MainActivity as the pairing result, after which a press
        // connects and opens.
        shadowOf(main).receiveResult(pairing, Activity.RESULT_OK, result);
        page(main).onGateButtonClick();
        waitFor(this::opened);
    }

    @Test
    public void aDroppedLinkRestartsDiscovery() {
        MainActivity main = syncedMain("GATE0001");
        label(main);
        page(main).onGateButtonClick();
        waitFor(this::opened);
        // While the link is up, the app holds no scan.
        assertFalse(scanning());

        gate.dropConnection();
        waitFor(this::scanning);
    }

    @Test
    public void refusingBluetoothShowsTheErrorAndCloses() {
        // Bluetooth is disabled before MainActivity starts, so the activity asks to enable it
        // instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = syncedMain("GATE0001");
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        waitFor(() -> main.getString(R.string.bluetooth_not_active_error).equals(latestDialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so the activity can finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /**
     * Wraps the constructor's checked exception so that callers need no throws clause.
     */
    private GateDevice rebuiltGate() {
        try {
            return new GateDevice(gate.address, SERIAL);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static GateLinkFragment page(MainActivity main) {
        ControlActionFragmentAdapter adapter = (ControlActionFragmentAdapter) ((ViewPager2) main.findViewById(R.id.viewpager)).getAdapter();
        return (GateLinkFragment) adapter.getFragment(0);
    }

    /** The page's OpenCloseButton label, once the page is on screen. */
    private static TextView label(MainActivity main) {
        waitFor(() -> page(main).getView() != null);
        return page(main).getView().findViewById(R.id.open_close_button_label);
    }

    /** A successful open starts the device position service. */
    private boolean opened() {
        // getNextStartedService removes each intent it returns, so this drains the queue, and a
        // later call sees only services started since then.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            if (service.getComponent().getClassName().equals(UpdateDevicePositionService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private boolean scanning() {
        // Scanning means at least one LE scan callback is registered with the shadow scanner.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }
}
