package it.cybenex.app.and.helper;

import android.app.NotificationManager;
import android.content.Context;

import it.cybenex.app.and.model.ControlDevice;

import java.util.List;

public class NotificationHelper {

    /**
     * Cancels only the notification with id 0; failures are ignored.
     */
    public static void cancelNotification(Context context) {
		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		try {
			notifyMgr.cancel(0);
		} catch(Exception ex) {
		}
	}

	public static void updateDeviceNotifications(Context context, List<ControlDevice> controlDevices) {
	}
}
