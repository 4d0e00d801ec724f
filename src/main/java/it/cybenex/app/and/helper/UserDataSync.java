/*
 * Fetches the current user's permissions and device user data from the server and stores both
 * locally. syncUserData identifies the installation by the persisted UUID and the stored user's
 * uid, and requests the permissions first. Only after they are saved does it request the device
 * data, save it and report both lists. A failure at either step goes to onError, and permissions
 * saved in the first step stay saved.
 */
package it.cybenex.app.and.helper;

import android.content.Context;

import it.cybenex.app.and.db.ControlUserStore;
import it.cybenex.app.and.db.DevicesDataStore;
import it.cybenex.app.and.db.PermissionsStore;
import it.cybenex.app.and.model.ControlUserInstallation;
import it.cybenex.app.and.model.DeviceValtebexUserData;
import it.cybenex.app.and.model.UserPermissions;
import it.cybenex.app.and.network.NetworkController;

import java.util.List;

public class UserDataSync {
    public interface SyncListener {
        void onSynced(List<UserPermissions> userPermissions, List<DeviceValtebexUserData> devicesValtebex);
        void onError();
    }

    public static void syncUserData(final Context context, final SyncListener listener) {
        // Both stores are initialized before the requests because the callbacks below write to
        // them.
        PermissionsStore.initIfNeeded(context);
        DevicesDataStore.initIfNeeded(context);
        final ControlUserInstallation installation = new ControlUserInstallation();
        installation.setDeviceType("Mobile");
        installation.setDeviceUid(DeviceIdentity.getDeviceUuid(context));
        // Needs ControlUserStore to hold a user, the state isUserLoggedIn checks; a null user
        // makes this line throw before any request is sent.
        installation.setUserUid(ControlUserStore.get().getUser().getUid());
        NetworkController.get().getMyPermissions(installation, new NetworkController.OnResultNetworkListener<List<UserPermissions>>() {
            @Override
            public void onSuccess(List<UserPermissions> permissions) {
                // let's store permission !
                PermissionsStore.get().setUserPermissions(permissions);
                // Runs only after permissions are stored, so a listener that receives onSynced can
                // read both stores.
                NetworkController.get().getMyDevicesUserData(installation, new NetworkController.OnResultNetworkListener<List<DeviceValtebexUserData>>() {
                    @Override
                    public void onSuccess(List<DeviceValtebexUserData> userDevicesData) {
                        // store locally
                        DevicesDataStore.get().setDevicesValtebexUserData(userDevicesData);
                        listener.onSynced(permissions, userDevicesData);
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                });
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }
}
