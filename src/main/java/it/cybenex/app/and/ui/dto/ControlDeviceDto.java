/*
 * Shows one device as a two-line row in the platform's simple_list_item_2 layout, with the name on
 * the first line and the serial on the second.
 */
package it.cybenex.app.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.ItemAdapter;

import it.cybenex.app.and.model.ControlDevice;
import it.cybenex.app.and.model.DeviceValtebex;
/**
 * A row of the administered devices list: the device name and serial.
 */
public class ControlDeviceDto extends AbstractDto<ControlDevice> {

    public ControlDeviceDto(DeviceValtebex item) {
        super(item);
    }

    @Override
    public View createView(Context context, ItemAdapter<ControlDevice, ? extends AbstractDto<ControlDevice>> items) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null);
    }

    /**
     * Both text lines are replaced on every bind, so a reused view shows only this device.
     */
    @Override
    public void bindView(Context context, View view, ItemAdapter<ControlDevice, ? extends AbstractDto<ControlDevice>> items) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getSerial());
    }

    @Override
    public int getId() {
        // The serial's hashCode is the row id, or 0 when the serial is null; the id stays the same
        // for a device as long as its serial does.
        return item.getSerial() != null ? item.getSerial().hashCode() : 0;
    }
}
