package it.cybenex.app.and.helper;

import it.cybenex.app.and.model.ControlDevice;
import it.cybenex.app.and.model.DeviceValtebex;
import it.cybenex.app.and.model.DeviceType;

public class ControlDeviceFactory {
    public static ControlDevice create(int typeAsNumber, String address, int rssi, String name, String serial, boolean hasProgrammablePin, boolean isHidden, boolean temporary, int position) {
        // Every device becomes a DeviceValtebex; the signal strength and temporary flag are ignored.
        return new DeviceValtebex(DeviceType.fromRaw(typeAsNumber), address, serial, hasProgrammablePin, isHidden, position, name);
    }
}
