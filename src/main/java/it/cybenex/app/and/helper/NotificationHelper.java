/*
 * Builds and clears a single status-bar notification with id 0 that offers the actions of nearby
 * devices as shortcuts into MainActivity. updateDeviceNotifications creates the channel when
 * needed and fills the notification from the device list. shortcut builds the PendingIntent used
 * by each entry, and cancelNotification removes the same id.
 */
package it.cybenex.app.and.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import it.cybenex.app.and.model.ControlAction;
import it.cybenex.app.and.model.ControlDevice;
import it.cybenex.app.and.ui.MainActivity;
import it.cybenex.app.valtebex.and.R;

import java.util.List;

public class NotificationHelper {

    protected static final String CHANNEL_ID = "nearby_devices";

    public static void cancelNotification(Context context) {
		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			notifyMgr.cancel(0);
		} catch(Exception ex) {
		}
	}

	/**
	 * Notification 0 lists the nearby devices, nearest first: tapping it opens the nearest one's
	 * first action, and each device gets a button for its own. MainActivity runs the action it gets
	 * as ACTION_SHORTCUT.
	 */
	public static void updateDeviceNotifications(Context context, List<ControlDevice> controlDevices) {
		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O on; creating one whose id already exists does not add
		// a second channel, so this can run on every update.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notifyMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon_1_white)
				.setContentTitle(context.getString(R.string.notification_title))
				.setAutoCancel(true);
		StringBuilder names = new StringBuilder();
		int index = 0;
		for (ControlDevice device : controlDevices) {
			if (device.getActions() == null || device.getActions().isEmpty()) {
				continue;
			}
			// Each listed device takes the next request code, 0, 1, 2 and so on. This keeps their
			// PendingIntents distinct: with one shared code, FLAG_UPDATE_CURRENT would make every
			// button carry the last device's action.
			PendingIntent open = shortcut(context, index++, device.getActions().get(0));
			if (names.length() == 0) {
				builder.setContentIntent(open);
			} else {
				names.append(", ");
			}
			names.append(device.getName());
			builder.addAction(R.drawable.icon_1_white, device.getName(), open);
		}
		// If no device has actions, nothing is posted, and a notification already shown is left as
		// it was.
		if (names.length() == 0) {
			return;
		}
		builder.setContentText(names.toString());
		notifyMgr.notify(0, builder.build());
	}

	protected static PendingIntent shortcut(Context context, int requestCode, ControlAction action) {
		// CLEAR_TOP closes activities above an existing MainActivity, and SINGLE_TOP hands it the
		// intent instead of recreating it.
		Intent intent = new Intent(context, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("ACTION_SHORTCUT", action);
		// Android 12 and later require a mutability flag; UPDATE_CURRENT replaces the extras of a
		// matching earlier intent.
		return PendingIntent.getActivity(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
