/*
 * Registers this device to the user's account with an activation code typed by the user. The
 * confirm button calls submitActivationCode. That method normalises and checks the code, then
 * builds an installation record from the device UUID and the stored user's uid and sends it to the
 * server. If the server accepts the code, user data is synced before MainActivity opens and this
 * screen finishes. If the server refuses it, an invalid-code alert is shown. Network failures show
 * a network-error alert. One progress dialog stays open across both network steps and is dismissed
 * in each final branch.
 */
package it.cybenex.app.and.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.ui.dialog.DialogUtils;
import it.cybenex.app.and.db.ControlUserStore;
import it.cybenex.app.and.helper.DeviceIdentity;
import it.cybenex.app.and.helper.UserDataSync;
import it.cybenex.app.and.helper.ValidationUtils;
import it.cybenex.app.and.model.ControlUserInstallation;
import it.cybenex.app.and.model.DeviceValtebexUserData;
import it.cybenex.app.and.model.UserPermissions;
import it.cybenex.app.and.network.NetworkController;
import it.cybenex.app.valtebex.and.R;

import java.util.List;
import java.util.Locale;

/**
 * This activity lets the user add a device to the account using an activation code.
 */
public class AddDeviceActivity extends BaseCloseActivity {

    private void submitActivationCode() {
        EditText codeET = findViewById(R.id.code_edittext);
        // Locale.ROOT makes the uppercasing the same on every device, so "ab12x" always becomes
        // "AB12X" and is not changed by locale-specific letter rules.
        String code = codeET.getText().toString().toUpperCase(Locale.ROOT);
        // The code is checked with the username rules before any network call, and a failed check
        // ends the method.
        if (!ValidationUtils.isValidUsername(code)) {
            DialogUtils.showAlert(AddDeviceActivity.this, getString(R.string.adddevice_code_invalid), null);
            return;
        }

        // Activate the code on the servers
        ControlUserInstallation installation = new ControlUserInstallation();
        installation.setDeviceType("Mobile");
        installation.setDeviceUid(DeviceIdentity.getDeviceUuid(this));
        // Reads the uid of the user currently held by ControlUserStore, so this screen expects a
        // user to be stored already.
        installation.setUserUid(ControlUserStore.get().getUser().getUid());
        // The dialog is shown before the request and is kept open until activation and sync have
        // both finished or failed.
        final Dialog loadingDialog = DialogUtils.showProgress(this, getString(R.string.adddevice_loading));
        NetworkController.get().activateCode(code, installation, new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A false result means the server did not accept the code. That case gets the
                // invalid-code alert, not the network one.
                if (result) {
                    // The code was activated on the server: sync the user data from the
                    // server so the new device data shows up
                    UserDataSync.syncUserData(AddDeviceActivity.this, new UserDataSync.SyncListener() {
                        @Override
                        public void onSynced(List<UserPermissions> userPermissions, List<DeviceValtebexUserData> deviceValtebexUserData) {
                            loadingDialog.dismiss();
                            // The main screen opens only after the sync, so the newly added device
                            // data is already present there.
                            startActivity(new Intent(AddDeviceActivity.this, MainActivity.class));
                            // Finishing removes this screen from the back stack, so pressing back
                            // does not return to code entry.
                            finish();
                        }

                        @Override
                        public void onError() {
                            loadingDialog.dismiss();
                            // At this point the code is already activated and only the sync
                            // failed, yet the user stays on this screen.
                            DialogUtils.showAlert(AddDeviceActivity.this, getString(R.string.adddevice_network_error), null);
                        }
                    });
                } else {
                    loadingDialog.dismiss();
                    DialogUtils.showAlert(AddDeviceActivity.this, getString(R.string.adddevice_code_invalid), null);
                }
            }

            @Override
            public void onError() {
                loadingDialog.dismiss();
                // A network or server failure says so; the code itself may be fine.
                DialogUtils.showAlert(AddDeviceActivity.this, getString(R.string.adddevice_network_error), null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_device);
        setTitle(R.string.adddevice_title);
        enableBackNavigation();

        // Each tap runs a full submit, including the validation and the server request.
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitActivationCode();
            }
        });

    }

}
