/*
 * Hosts the main screen: a ViewPager2 of per-device pages kept in step with a strip of action
 * tabs, plus the Bluetooth proximity state that marks each page open or closed. onResume drives
 * the flow. It initialises the stores and sends the user to terms or login when needed. It then
 * builds pages from the stored devices and their permissions, starts discovery and installs the
 * connector listener that fills devicesInRange. Finally it starts a 500 ms refresh loop and
 * registers the delete and disconnect receivers, and onPause undoes this work. Camera capture and
 * gallery picking keep pendingAction so that the result, or a later rebuild of the pages, returns
 * to the right page.
 */
package it.cybenex.app.and.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import app.logging.Logger;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.UiThreads;

import it.cybenex.app.and.DeviceConnector;
import it.cybenex.app.and.db.ControlUserStore;
import it.cybenex.app.and.db.DeviceStore;
import it.cybenex.app.and.db.DevicesDataStore;
import it.cybenex.app.and.db.PermissionsStore;
import it.cybenex.app.and.db.PrefStore;
import it.cybenex.app.and.helper.AccessesManager;
import it.cybenex.app.and.helper.ControlDeviceFactory;
import it.cybenex.app.and.helper.DeviceIdentity;
import it.cybenex.app.and.helper.LocationHelper;
import it.cybenex.app.and.helper.PermissionsHelper;
import it.cybenex.app.and.helper.PhotoUtils;
import it.cybenex.app.and.helper.StringPair;
import it.cybenex.app.and.helper.TopicSubscriber;
import it.cybenex.app.and.helper.UserDataSync;
import it.cybenex.app.and.helper.ValidationUtils;
import it.cybenex.app.and.model.ControlAction;
import it.cybenex.app.and.model.ControlDevice;
import it.cybenex.app.and.model.ControlUserInstallation;
import it.cybenex.app.and.model.DeviceValtebexUserData;
import it.cybenex.app.and.model.UserPermissions;
import it.cybenex.app.and.network.NetworkController;
import it.cybenex.app.and.ui.pairing.GetDeviceAddressActivity;
import it.cybenex.app.and.ui.registration.LoginActivity;
import it.cybenex.app.and.ui.term.TermsActivity;
import it.cybenex.app.and.ui.widget.ControlActionFragmentAdapter;
import it.cybenex.app.and.ui.widget.ControlActionsPager;
import it.cybenex.app.valtebex.and.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    protected static final String TAG = MainActivity.class.getSimpleName();
    protected ViewPager2 pager;
    protected ControlActionFragmentAdapter adapter;
    protected ControlActionsPager actionsPager;

    protected Handler uiHandler;
    protected Handler delayHandler;
    protected boolean resumed;

    /**
     * Devices the connector listener reports as in range. Both listener callbacks and
     * updateDeviceStates read or change it only while holding devicesLock.
     */
    protected Set<ControlDevice> devicesInRange = new HashSet<>();

    /**
     * File the camera app writes into; captureImage sets it and the camera result handler reads
     * it.
     */
    protected File cameraFile;

    protected Object devicesLock = new Object();
    /**
     * Page to return to after a camera or gallery result. loadDevices selects it again after
     * rebuilding the pages, then resets it to null and pendingPosition to -1.
     */
    protected ControlAction pendingAction;
    protected int pendingPosition;


    /**
     * Local broadcast naming a device serial to drop. The device's stored data is removed and the
     * pages are rebuilt; an intent without a serial, or with a null one, is ignored.
     */
    protected BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("serial")) {
                try {
                    String serial = intent.getStringExtra("serial");
                    if (serial != null) {
                        DevicesDataStore.get().remove(MainActivity.this, serial);
                        checkDevicesAndAdd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Handles the device-disconnected broadcast registered in onResume. It posts to delayHandler,
     * so it relies on onCreate having run.
     */
    protected BroadcastReceiver disconnectReceiver = new DeviceStateReceiver(this);

    /**
     * While resumed, this recomputes the open state of each page and queues itself again 500 ms
     * later. Once resumed is false it stops queueing itself, which ends the loop.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (resumed) {
                updateDeviceStates();
                postRefresh();
            }
        }
    };

    /**
     * Registers this phone's installation through NetworkController, but only for a logged-in
     * user. The installationCreated flag is stored only after both the network call and the user
     * topic subscription succeed. Any failure therefore leaves the flag false, and onResume tries
     * again on the next resume.
     */
    protected void createInstallation() {

       if (!ValidationUtils.isUserLoggedIn()) {
           return;
       }

        ControlUserInstallation inst = new ControlUserInstallation();
        inst.setDeviceType("Mobile");
        inst.setDeviceUid(DeviceIdentity.getDeviceUuid(this));
        inst.setUserUid(ControlUserStore.get().getUser().getUid());

        NetworkController.get().createUpdateUserInstallation(inst, new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                new TopicSubscriber().subscribeUser(MainActivity.this, ControlUserStore.get().getUser().getUid(), new TopicSubscriber.SubscriptionListener() {
                    @Override
                    public void onSuccess() {
                        PrefStore store = new PrefStore(MainActivity.this);
                        store.setInstallationCreated(true);
                    }
                    @Override
                    public void onError() {
                    }
                });
            }
            @Override
            public void onError() {
            }
        });

        // The general topic subscription starts at once, without waiting for the installation call
        // to finish.
        new TopicSubscriber().subscribeAll(this, null);

    }

    public void pickImage(ControlAction action) {

        // The page is remembered so that the result handler and loadDevices can come back to it.
        pendingAction = action;
        pendingPosition = adapter.indexOfAction(pendingAction);
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1002);
    }

    /**
     * Opens the page for a shortcut action. After a 400 ms delay on the UI thread it selects the
     * action in the strip, moves the pager to that page and calls activatePosition on it. Any
     * exception along the way is swallowed.
     */
    protected void scheduleAction(ControlAction action) {
        UiThreads.runOnUiThreadSafely(this, new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int pos = adapter.indexOfAction(action);
                            actionsPager.setActionSelected(action);
                            pager.setCurrentItem(pos);
                            ((GateLinkFragment)adapter.getFragment(pos)).activatePosition();
                        } catch (Exception ignored) {
                        }

                    }
                },400);

            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result here shows the Bluetooth-not-active alert and closes the activity
        // when the alert is dismissed.
        if (requestCode == 233) {
            if (resultCode == RESULT_CANCELED) {
                DialogUtils.showAlert(this, getString(R.string.bluetooth_not_active_error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MainActivity.this.finish();
                    }
                });
            }
        } else if (requestCode == 1001) {

            // Camera result: the photo was written to cameraFile, so the file is handed to the
            // page of the pending action.
            if (resultCode == RESULT_OK) {
                if (pendingAction != null) {
                    try {
                        PhotoFragment fragment = adapter.getFragment(adapter.indexOfAction(pendingAction));
                        fragment.showPhotoFile(cameraFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == 1002) {
            // Gallery result: the content Uri of the picked image is shown on the page of the
            // pending action.
            if (resultCode == RESULT_OK) {
                if (pendingAction != null) {
                    try {
                        PhotoFragment fragment = adapter.getFragment(adapter.indexOfAction(pendingAction));
                        fragment.showPhotoUri(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                // Result from the address screen. Its data is applied to every page whose action
                // serial matches the returned serial; any exception is only logged.
                if (requestCode == 1003) {
                    if (resultCode == RESULT_OK) {
                        if (data.hasExtra(GetDeviceAddressActivity.EXTRA_RESULT_DATA)) {
                            DeviceValtebexUserData deviceValtebexUserData = (DeviceValtebexUserData) data.getSerializableExtra(GetDeviceAddressActivity.EXTRA_RESULT_DATA);
                            if (deviceValtebexUserData != null) {
                                for (PhotoFragment fragment : adapter.getFragments()) {
                                    if (fragment.getAction().getSerial().equals(deviceValtebexUserData.getSerial())) {
                                        GateLinkFragment gatelink = (GateLinkFragment) fragment;
                                        gatelink.setData(deviceValtebexUserData);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the window is built without an
        // action bar.
        setTheme(R.style.AppThemeNoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both handlers use the main thread's looper: uiHandler runs the refresh loop and
        // delayHandler runs the disconnect retries.
        uiHandler = new Handler();
        delayHandler = new Handler();

        pager = (ViewPager2) findViewById(R.id.viewpager);
        actionsPager = (ControlActionsPager) findViewById(R.id.devices_pager);

        adapter = new ControlActionFragmentAdapter(this);

        // Set the adapter onto the view pager
        pager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one created.
        pager.setOffscreenPageLimit(4);
        // The pager and the strip follow each other: a swipe selects the matching action in the
        // strip, and picking an action in the strip moves the pager.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
                UiThreads.runOnUiThreadSafely(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        PhotoFragment fragment = adapter.getFragment(position);
                        actionsPager.setActionSelected(fragment.getAction());
                    }
                });
            }
        });
        actionsPager.setOnActionSelectedListener(new ControlActionsPager.OnActionSelectedListener() {
            @Override
            public void onActionSelected(ControlAction action) {
                pager.setCurrentItem(adapter.indexOfAction(action));
            }
        });

        findViewById(R.id.settings_imagebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,SettingsActivity.class));
            }
        });

        LocationHelper.getInstance(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A shortcut delivered to the running activity is scheduled. The extra is then removed
        // from getIntent(), which onResume checks, so the next resume does not schedule it again.
        if (intent != null && intent.hasExtra("ACTION_SHORTCUT")) {
            try {
                ControlAction action = (ControlAction) intent.getSerializableExtra("ACTION_SHORTCUT");
                scheduleAction(action);
                getIntent().removeExtra("ACTION_SHORTCUT");
            } catch (Exception e) {
                e.printStackTrace();
                getIntent().removeExtra("ACTION_SHORTCUT");
            }
        }
    }

    @Override
    protected void onPause() {
        // resumed goes false first, so a refresh that is already queued stops queueing itself.
        resumed = false;
        DeviceConnector.getInstance().stopDiscovery();
        DeviceConnector.getInstance().disconnect();
        LocationHelper.getInstance(this).stopLocationUpdates();
        cancelRefresh();

        // onResume can return before registering, on the terms, login or no-device paths, and
        // unregistering a receiver that was never registered throws; the error is therefore
        // ignored.
        try {
            unregisterReceiver(disconnectReceiver);
        } catch (Exception ignore){
            // ignore
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        } catch (Exception ignore){
            // ignore
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 comes from requestLocationPermission. If any permission is denied, dismissing
        // the alert asks for the permissions again, each time.
        if (requestCode == 100) {
            if (!PermissionsHelper.areAllGranted(grantResults)) {
                DialogUtils.showAlert(this, getString(R.string.main_permissions_error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MainActivity.this.requestLocationPermission();
                    }
                });
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The connector and the stores are initialised on every resume, before any of the code
        // below reads them.
        DeviceConnector.init(this.getApplicationContext());
        DeviceStore.init(this.getApplicationContext());
        ControlUserStore.init(this.getApplicationContext());
        PermissionsStore.initIfNeeded(this.getApplicationContext());

        PrefStore prefStore = new PrefStore(this);
        // Attempted on each resume until the installation flag has been stored.
        if (!prefStore.isInstallationCreated()) {
            createInstallation();
        }
        // Terms come first. TermsActivity opens on top of this activity and setup stops here, so
        // this method runs again when the user returns.
        if (!prefStore.isTermsAccepted()) {
            Intent intent = new Intent(this, TermsActivity.class);
            startActivity(intent);
            return;
        }

        // Unlike the terms case, this activity finishes instead of waiting underneath the login
        // screen.
        if (!ValidationUtils.isUserLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        LocationHelper.getInstance(this).startLocationUpdates(this);
        LocationHelper.getInstance(this).requestCurrentLocation(this);
        AccessesManager.init(this);
        AccessesManager.getInstance().refreshInBackground();
        // With no pages, setup stops here. loadPermissionsOrAddDevice syncs the user data, then
        // opens AddDeviceActivity, recreates this activity or rebuilds the pages.
        if (!loadDevices()) {

            loadPermissionsOrAddDevice();
            return;
        } else {

            // Discovery starts only when the connector reports connected and both location
            // permissions are held. Otherwise the permission request or the Bluetooth request is
            // shown instead.
            if (DeviceConnector.getInstance().isConnected()) {
                if (requestLocationPermission()) {
                    DeviceConnector.getInstance().startDiscovery();
                }
            } else {
                DeviceConnector.getInstance().requestBluetooth(this);
            }

        }
        DeviceConnector.getInstance().setListener(new DeviceConnector.DeviceEventListener() {
            @Override
            public void onOutOfRange(String address) {
                Logger.d(TAG, "device out of range " + address);
                synchronized (devicesLock) {
                    // Only the first device with this address, compared without case, is removed.
                    // Returning at once stops the loop from iterating further over the set it just
                    // changed.
                    for (ControlDevice device :devicesInRange) {
                        if (device.getAddress().equalsIgnoreCase(address)) {
                            devicesInRange.remove(device);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onDeviceInRange(int type, String address, int signalPower, String name, String serialNumber, boolean isMainDevice, boolean isPPMDevice, boolean isGasBooster, boolean flag, int ntcTemp) {
                Logger.d(TAG, "device " + type + " in range " + signalPower + "dBm " + address + ": " + name + ", " + serialNumber+ ", " + isMainDevice+ ", " + isPPMDevice+ ", " + ntcTemp);
                        synchronized (devicesLock) {
                                ControlDevice device = ControlDeviceFactory.create(type, address, signalPower,name,serialNumber,isMainDevice, isPPMDevice,isGasBooster ,ntcTemp);
                                // A null from the factory is skipped, so devicesInRange never
                                // holds null.
                                if (device != null) {
                                    devicesInRange.add(device);
                                }
                        }
            }
        });


        postRefresh();

        // A shortcut in the launch intent is scheduled once and then removed, so later resumes
        // skip it.
        if (getIntent() != null && getIntent().hasExtra("ACTION_SHORTCUT")) {
            try {
                ControlAction action = (ControlAction) getIntent().getSerializableExtra("ACTION_SHORTCUT");
                scheduleAction(action);
                getIntent().removeExtra("ACTION_SHORTCUT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The disconnect receiver is registered on the context and the delete receiver with
        // LocalBroadcastManager, matching the way onPause unregisters each of them.
        IntentFilter filter = new IntentFilter( "it.cybenex.app.valtebex.and.device_disconnected");
        this.registerReceiver(disconnectReceiver,filter);

        IntentFilter deleteFilter = new IntentFilter( "it.cybenex.app.valtebex.and.deleteDevice");
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver,deleteFilter);

        // Syncs user data and rebuilds the pages when the data arrives; a sync error leaves the
        // pages unchanged.
        loadPermissions();

    }

    /**
     * Removing any queued run first keeps a single refresh pending, even when this is called
     * repeatedly.
     */
    protected void postRefresh() {
        cancelRefresh();
        try {
            uiHandler.postDelayed(refreshRunnable, 500);
        } catch (Exception ignore) {
        }
    }

    protected void cancelRefresh() {
        try {
            uiHandler.removeCallbacks(refreshRunnable);
        } catch (Exception ignore) {
        }
    }

    /**
     * Launches the camera only when some app can handle the capture intent and the device reports
     * a camera; otherwise the pending action is cleared. If the image file cannot be created, the
     * camera is not launched.
     */
    public void captureImage(ControlAction action) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null && getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
            pendingAction = action;
            pendingPosition = adapter.indexOfAction(pendingAction);
            File photoFile = null;
            try {
                photoFile = PhotoUtils.getImageFile(this,pendingAction);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                cameraFile = photoFile;
                // Above API 23 the file is shared through a FileProvider whose authority is the
                // package name plus ".provider"; older versions pass a plain file Uri.
                Uri photoURI = Build.VERSION.SDK_INT>23 ? FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName()+".provider",cameraFile) : Uri.fromFile(photoFile);
                try {
                    // grant read access to the photo URI
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // EXTRA_OUTPUT makes the camera write the full image into cameraFile, which the
                // handler for request code 1001 later reads.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoURI);
                startActivityForResult(intent, 1001);
            }
        } else {

            pendingAction = null;
        }
    }

    /**
     * Marks each page open, with the address of the first in-range device whose serial matches the
     * page's action serial, or closed with a null address. Example: a page for serial S, with
     * devices S and T in range, gets setOpenState(true, address of S); a page for U gets
     * setOpenState(false, null).
     */
    protected void updateDeviceStates() {
        synchronized (devicesLock) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                PhotoFragment fragment = adapter.getFragment(i);

                boolean toSet = false;
                String address = null;
                for (ControlDevice device : devicesInRange) {
                    if (fragment.getAction() != null && fragment.getAction().getSerial().equals(device.getSerial())) {
                        address = device.getAddress();
                        toSet = true;
                        break;
                    }
                }
                fragment.setOpenState(toSet, address);
            }
        }
    }

    protected void loadPermissions() {
        UserDataSync.syncUserData(this, new UserDataSync.SyncListener() {
            @Override
            public void onSynced(List<UserPermissions> userPermissions, List<DeviceValtebexUserData> devices) {
                checkDevicesAndAdd();
            }

            @Override
            public void onError() {
            }
        });
    }

    protected void loadPermissionsOrAddDevice() {
        final Dialog dialog = DialogUtils.showProgress(this, getString(R.string.loading));
        UserDataSync.syncUserData(this, new UserDataSync.SyncListener() {
            @Override
            public void onSynced(List<UserPermissions> permissions, List<DeviceValtebexUserData> devices) {
                dialog.dismiss();

                // An empty permission list opens AddDeviceActivity without finishing this
                // activity.
                if (permissions.isEmpty()) {
                    startActivity(new Intent(MainActivity.this, AddDeviceActivity.class));
                } else if (loadDevices()) {
                    // Started again, so that onResume, which returned early without pages, also
                    // sets up discovery, the device listener, the refresh loop and the receivers.
                    recreate();
                } else {
                    checkDevicesAndAdd();
                }
            }

            @Override
            public void onError() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds one GateLinkFragment for each stored device that has permissions and skips the
     * devices without them. The return value comes from this list on the calling thread, even
     * though the adapter is updated later on the UI thread. Example: three stored devices, two of
     * them with permissions, give two pages and true.
     */
    protected boolean loadDevices() {
        // load available devices
        final List<PhotoFragment> fragments = new ArrayList<>();
        // The stores are initialised here as well because this method also runs on the worker
        // thread started by checkDevicesAndAdd, not only from onResume.
        DeviceStore.init(this.getApplicationContext());
        DevicesDataStore.initIfNeeded(this.getApplicationContext());
        PermissionsStore.initIfNeeded(this.getApplicationContext());
        for (DeviceValtebexUserData data : DevicesDataStore.get().getDevicesValtebexUserData()) {
            UserPermissions permissions = PermissionsStore.get().getUserPermissionsForDevice(data.getSerial());
            if (permissions != null) {
                GateLinkFragment f = GateLinkFragment.newInstance(permissions, data);
                fragments.add(f);
            }
        }

        UiThreads.runOnUiThreadSafely(this, new Runnable() {
            @Override
            public void run() {
                adapter.updateFragments(fragments);
                adapter.notifyDataSetChanged();

                actionsPager.clearActions();
                for (PhotoFragment photoFragment : adapter.getFragments()) {
                    actionsPager.addAction(photoFragment.getAction());
                }

                // Selects again, after the rebuild, the action that was selected in the strip
                // before it.
                pager.setCurrentItem(adapter.indexOfAction(actionsPager.getSelectedAction()));

                actionsPager.setupPages(MainActivity.this);

                // A pending camera or gallery page takes precedence over that selection and is
                // then cleared.
                if (pendingAction != null) {
                    pager.setCurrentItem(pendingPosition);
                    actionsPager.setActionSelected(pendingAction);
                    pendingAction = null;
                    pendingPosition = -1;
                }
            }
        });

        return fragments.isEmpty() == false;

    }

    /**
     * While any page reports isOperating, the rebuild is put off and retried every two seconds.
     * Otherwise the pages are reloaded on a new thread; if none remain, AddDeviceActivity opens
     * and this activity finishes.
     */
    protected void checkDevicesAndAdd() {
        // check if some fragment is in operating mode
        for (PhotoFragment photoFragment : adapter.getFragments()) {
            if (photoFragment.isOperating()) {
                // reschedule in two seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkDevicesAndAdd();
                    }
                }, 2000);
                return;
            }
        }



        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!loadDevices()) {
                    startActivity(new Intent(MainActivity.this, AddDeviceActivity.class));
                    finish();
                }
            }
        }).start();

    }

    /**
     * Returns true only when both fine and coarse location are already granted. Otherwise it
     * requests both under code 100 and returns false, so onResume skips discovery on this pass.
     */
    protected boolean requestLocationPermission() {
        List<StringPair> permissions = new ArrayList<>();
        permissions.add(new StringPair(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.main_permission_position)));
        permissions.add(new StringPair(Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.main_permission_position)));

        if (PermissionsHelper.hasAllPermissions(this, permissions)) {
            return true;
        } else {
            // ask for all permissions grouped
            PermissionsHelper.requestPermissions(MainActivity.this, permissions, 100);
        }
        return false;
    }


}
