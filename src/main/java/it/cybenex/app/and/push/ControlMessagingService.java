/*
 * Receives Firebase Cloud Messaging data messages and turns a deleteDevice message into an
 * in-process local broadcast carrying the device serial. Messages without a type key are dropped.
 * Any other type is accepted but ignored once the permissions store has been initialized.
 */
package it.cybenex.app.and.push;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.cybenex.app.and.db.PermissionsStore;

public class ControlMessagingService extends FirebaseMessagingService {

    public ControlMessagingService() {
    }

    /**
     * Only receivers registered through LocalBroadcastManager for this action string, in the same
     * app process, receive it. The serial goes into the "serial" extra unchanged, as a string.
     */
    public static void sendDeleteDeviceBroadcast(Context context, String serial){
        Intent intent = new Intent();
        intent.setAction("it.cybenex.app.valtebex.and.deleteDevice");
        intent.putExtra("serial", serial);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("type")) {
                String type = remoteMessage.getData().get("type");
                PermissionsStore.initIfNeeded(getApplicationContext());

                if("deleteDevice".equals(type)){
                    String deviceSerial = remoteMessage.getData().get("serial");
                    if(deviceSerial != null){
                        sendDeleteDeviceBroadcast(getApplicationContext(), deviceSerial);
                    }
                }
            }
        } catch(Exception e) {
            // Any exception here is printed and swallowed, so one malformed message does not
            // escape onMessageReceived.
            e.printStackTrace();
        }
    }
}
