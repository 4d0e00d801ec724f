package it.cybenex.app.and.helper;

import it.cybenex.app.and.model.ControlDevice;
import it.cybenex.app.and.model.DeviceValtebex;
import it.cybenex.app.and.model.DeviceType;

public class ControlDeviceFactory {
    public static ControlDevice create(int typeAsNumber, String nameStr, int iconNumber, String serialNumber, String uid, boolean hasProgrammablePin, boolean isHidden, boolean temporary, int position) {
        // Every device becomes a DeviceValtebex; the icon number and temporary flag are ignored.
        return new DeviceValtebex(DeviceType.fromRaw(typeAsNumber), nameStr, uid, hasProgrammablePin, isHidden, position, serialNumber);
    }
}
