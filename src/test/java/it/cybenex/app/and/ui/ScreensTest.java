/*
 * Runs screen tests under the plain Robolectric runner, without the shared app test base. It
 * builds an admin device with three gate actions and a user record laid out byte by byte, then
 * checks the user details screen and the path from choosing a device to its users list.
 */
package it.cybenex.app.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import it.cybenex.app.and.db.DeviceStore;
import it.cybenex.app.and.model.ActionValtebex;
import it.cybenex.app.and.model.DeviceType;
import it.cybenex.app.and.model.DeviceUser;
import it.cybenex.app.and.model.TimeSlot;
import it.cybenex.app.and.model.DeviceValtebex;
import it.cybenex.app.and.model.SecurityData;
import it.cybenex.app.and.ui.user.SelectMyDeviceActivity;
import it.cybenex.app.and.ui.user.UserDetailsActivity;
import it.cybenex.app.and.ui.user.UsersListActivity;
import it.cybenex.app.valtebex.and.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Three actions with indexes 0 to 2 give the details screen gate names to pick from. The Admin
     * user type in SecurityData marks the device as administered.
     */
    private static DeviceValtebex adminDevice() {
        DeviceValtebex device = new DeviceValtebex(DeviceType.Valtebex, "00:11:22:33:44:55", "305419896", false, false, 0, "Main gate");
        device.addAction(new ActionValtebex(0, "", "305419896", "Gate A", 1));
        device.addAction(new ActionValtebex(1, "", "305419896", "Gate B", 2));
        device.addAction(new ActionValtebex(2, "", "305419896", "Gate C", 3));
        SecurityData keys = new SecurityData();
        keys.setUserType(SecurityData.UserType.Admin);
        device.setSecurityData(keys);
        return device;
    }

    /** A user record as the controller sends it: gates 0 and 2, Monday and Wednesday, 08:00-10:00 and 23:00-24:00. */
    private static final long TIMES = (0xFL << 16) | (0x3L << 46);

    /**
     * The record is 26 bytes: 22 fixed bytes followed by 4 name bytes copied in at offset 22. The
     * other set bytes are used as given.
     */
    private static DeviceUser user() {
        byte[] record = new byte[22 + 4];
        record[0] = 7;
        record[6] = 0b101;
        record[7] = 0b101;
        // Writes TIMES into bytes 10 to 15, lowest byte first. For example, byte 12 is (TIMES >>
        // 16) & 0xFF = 0x0F and byte 15 is (TIMES >> 40) & 0xFF = 0xC0.
        for (int i = 0; i < 6; i++) {
            record[10 + i] = (byte) (TIMES >> (8 * i));
        }
        record[20] = 48;
        System.arraycopy("Anna".getBytes(), 0, record, 22, 4);
        return DeviceUser.parseBytes(record);
    }

    @Test
    public void userDetailsShowGatesDaysAndTimeSlotsAndAskBeforeDeleting() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class)
                .putExtra("extra_user", user())
                .putExtra(DeviceActivity.ARG_CONTROL_DEVICE, adminDevice());
        UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, intent).setup().get();

        assertEquals("Gates: Gate A, Gate C", ((TextView) details.findViewById(R.id.gates_textview)).getText().toString());
        // Each slot is its own line ending in a newline, and the slot ending at 24:00 is shown as
        // 00:00.
        assertEquals("08:00 – 10:00\n23:00 – 00:00\n", ((TextView) details.findViewById(R.id.times_textview)).getText().toString());
        // Rebuilds the same six bytes as user(), so the comparison checks that bytesToBigInteger
        // reads bytes in the order the record parser does.
        byte[] timeTable = new byte[6];
        for (int i = 0; i < 6; i++) {
            timeTable[i] = (byte) (TIMES >> (8 * i));
        }
        assertEquals("the time table in bytes reads as the record's mask", user().getTimeMask(), TimeSlot.bytesToBigInteger(timeTable));
        assertEquals("Anna", user().getName());
        assertTrue(details.findViewById(R.id.monday_view).isSelected());
        assertTrue(!details.findViewById(R.id.tuesday_view).isSelected());
        assertTrue(details.findViewById(R.id.wednesday_view).isSelected());

        // The delete button only opens a confirmation dialog. Idling lets the dialog appear before
        // its message and title are read.
        details.findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(details.getString(R.string.userdetails_delete_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Valtebex", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void anAdministeredDeviceOpensItsUsersList() {
        // The store is initialised here because this class does not use the shared base that does
        // it in other tests.
        DeviceStore.init(RuntimeEnvironment.getApplication());
        DeviceStore.get().addOrUpdate(RuntimeEnvironment.getApplication(), adminDevice());
        SelectMyDeviceActivity select = Robolectric.buildActivity(SelectMyDeviceActivity.class).setup().get();
        ListView list = select.findViewById(R.id.listview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        // Clicking the only row starts UsersListActivity, which is then built from that exact
        // intent. With no users loaded, its empty-list text shows.
        shadowOf(list).performItemClick(0);
        Intent users = shadowOf(select).getNextStartedActivity();
        assertEquals(UsersListActivity.class.getName(), users.getComponent().getClassName());
        UsersListActivity usersList = Robolectric.buildActivity(UsersListActivity.class, users).setup().get();
        assertEquals(View.VISIBLE, usersList.findViewById(R.id.no_users_textview).getVisibility());
    }
}
