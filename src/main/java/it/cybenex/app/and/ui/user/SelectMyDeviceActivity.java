/*
 * Lists the stored devices that are Valtebex units where the user is an administrator, and opens
 * the user list of the one tapped. Devices are read once when the screen is created, filtered into
 * an adapter, and a tap passes the chosen device on as an intent extra.
 */
package it.cybenex.app.and.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.app3.android.ut.adapter.ItemAdapter;
import it.cybenex.app.and.db.DeviceStore;
import it.cybenex.app.and.model.ControlDevice;
import it.cybenex.app.and.model.DeviceValtebex;
import it.cybenex.app.and.model.SecurityData;
import it.cybenex.app.and.ui.BaseCloseActivity;
import it.cybenex.app.and.ui.DeviceActivity;
import it.cybenex.app.and.ui.dto.ControlDeviceDto;
import it.cybenex.app.valtebex.and.R;

import java.util.List;

/**
 * Lists the stored devices that are Valtebex units where the user is an administrator, and opens
 * the user list of the one tapped.
 */
public class SelectMyDeviceActivity extends BaseCloseActivity {


    /**
     * Holds every stored device, not only the ones shown; the adapter holds only the filtered
     * entries.
     */
    protected List<ControlDevice> devices;

    protected ItemAdapter<ControlDevice, ControlDeviceDto> deviceAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_my_device);

        setTitle(getString(R.string.selectmydevice_title));

        this.enableBackNavigation();


        deviceAdapter = new ItemAdapter<>(this);

        ListView lv = (ListView) findViewById(R.id.listview);

        lv.setAdapter(deviceAdapter);

        // Read once here, so devices stored after the screen opens do not appear until it is
        // created again.
        devices = DeviceStore.get().getDevices();

        // only Valtebex devices on which the user is an administrator
        for(ControlDevice cd: devices){
            SecurityData sec = cd.getSecurityData();
            // Both tests must pass, and the instanceof test must also guard the cast on the next
            // line.
            if(sec.getUserType() == SecurityData.UserType.Admin && cd instanceof DeviceValtebex) {
                ControlDeviceDto dto = new ControlDeviceDto((DeviceValtebex)cd);
                deviceAdapter.addItem(dto);
            }
        }

        // Called after all entries have been added, so the list shows the filtered devices.
        deviceAdapter.refresh(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                ControlDeviceDto dto = deviceAdapter.getItem(pos);

                ControlDevice device = dto.getItem();

                Intent userListIntent = new Intent(SelectMyDeviceActivity.this, UsersListActivity.class);
                // The device goes under the DeviceActivity key, the same key that
                // UsersListActivity uses when it forwards the device to the details screen.
                userListIntent.putExtra(DeviceActivity.ARG_CONTROL_DEVICE, device);

                startActivity(userListIntent);
            }
        });

    }


}
