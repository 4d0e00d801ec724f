/*
 * Shows one device user, received as the "extra_user" extra, together with the device that
 * DeviceActivity provides. For an administrator it shows only a label and the delete button. For
 * other users it fills in the allowed gates from the user's action bitmask, the validity dates,
 * the days and the time slots, all read-only. Delete asks for confirmation and then calls
 * onDeleteConfirmed, which subclasses override to do the actual deletion.
 */
package it.cybenex.app.and.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.DialogUtils;
import it.cybenex.app.and.ControlApp;
import it.cybenex.app.and.model.ControlAction;
import it.cybenex.app.and.model.DeviceUser;
import it.cybenex.app.and.model.TimeSlot;
import it.cybenex.app.and.ui.DeviceActivity;
import it.cybenex.app.and.ui.widget.DaysSelector;
import it.cybenex.app.valtebex.and.R;

import java.util.List;

public class UserDetailsActivity extends DeviceActivity {


    protected DeviceUser user;


    protected void showDeleteConfirmation(){
        // The three strings are the message, the confirm label and the undo label, in that order.
        DialogUtils.showConfirm(this, getString(R.string.userdetails_delete_message) , getString(R.string.userdetails_delete_confirm), getString(R.string.userdetails_delete_undo),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button leads to deletion; undo or dismissing the dialog
                        // does nothing.
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            onDeleteConfirmed();
                        }
                    }
                });
    }

    /**
     * Hook for subclasses; here confirming the dialog changes nothing.
     */
    protected void onDeleteConfirmed(){
        // no-op by default
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_details);

        enableBackNavigation();

        // The extra must be present, because getName below dereferences the user at once.
        DeviceUser dialogUser = (DeviceUser)getIntent().getSerializableExtra("extra_user");

        user = dialogUser;

        setTitle(user.getName());

        // Administrators skip the schedule entirely: the schedule views are hidden and only the
        // delete button is wired before the early return.
        if(user.isAdmin()){
            TextView gatesTextView = (TextView)findViewById(R.id.gates_textview);
            gatesTextView.setText(getString(R.string.userdetails_admin));

            findViewById(R.id.days_selector).setVisibility(View.GONE);
            findViewById(R.id.dates_textview).setVisibility(View.GONE);
            findViewById(R.id.times_textview).setVisibility(View.GONE);

            findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmation();
                }
            });

            return;
        }


        DaysSelector daysSelector = (DaysSelector)findViewById(R.id.days_selector);
        // The selector here only displays the user's days, so taps must not toggle them.
        daysSelector.setEditable(false);

        /// gates string

        int mask = user.getActionsMask();

        String gatesString = "";

        List<ControlAction> gates = getDevice().getActions();

        for(ControlAction act: gates){


            // Each action's number picks one bit of the user's mask. For example, action 2 gives
            // bitMask 4, and with mask 6 (binary 110) the result is 4 & 6 = 4, so that action is
            // listed.
            int bitMask = 1 << act.getNumber();
            int actActionMask = bitMask & mask;

            if((actActionMask) == bitMask){
                String actName = act.getName();
                gatesString += actName + ", ";
            }
        }

        // drop the trailing ", "
        if(gatesString.length() >= 2) {
            // For example, "Gate A, Gate B, " becomes "Gate A, Gate B". When no action matched,
            // the string stays empty.
            gatesString = gatesString.substring(0, gatesString.length() - 2);
        }

        gatesString = String.format(getString(R.string.userdetails_access), gatesString);

        TextView gatesTextView = (TextView)findViewById(R.id.gates_textview);
        gatesTextView.setText(gatesString);

        String start = ControlApp.getDateFormat().format(user.getStartDate().toDate());
        // The end is the start plus the duration in hours; a duration of 48 gives a date two days
        // after the start.
        String end = ControlApp.getDateFormat().format(user.getStartDate().plusHours(user.getDurationHours()).toDate());

        String dateString = String.format(getString(R.string.userdetails_dates), start, end);

        TextView dateTextView = (TextView)findViewById(R.id.dates_textview);
        dateTextView.setText(dateString);

        /// day mask
        byte dMask = user.getDayMask();

        // setMask applies the selection in a posted task, so the days show after this method
        // returns.
        daysSelector.setMask(dMask);

        String timeSlotsString = "";
        List<TimeSlot> timeSlots = TimeSlot.fromMask(user.getTimeMask());

        // With no slots, a fixed message replaces the list of times.
        if(timeSlots.isEmpty()){
            TextView timesTextView = (TextView)findViewById(R.id.times_textview);
            timesTextView.setText(R.string.time_slot_no_times);
        } else {
            for(TimeSlot ts: timeSlots){
                String startHour = ControlApp.getTimeFormat().format(ts.getStartDate().toDate());
                String endHour = ControlApp.getTimeFormat().format(ts.getEndDate().toDate());

                timeSlotsString += String.format(getString(R.string.time_slot_times), startHour, endHour);
                // Each slot goes on its own line, and the last one also keeps its trailing
                // newline.
                timeSlotsString += "\n";
            }

            TextView timesTextView = (TextView)findViewById(R.id.times_textview);
            timesTextView.setText(timeSlotsString);
        }


        // Same handler as the administrator branch, attached here because that branch returned
        // early.
        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation();
            }
        });

    }


}
