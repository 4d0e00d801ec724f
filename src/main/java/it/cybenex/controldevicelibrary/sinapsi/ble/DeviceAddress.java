package it.cybenex.controldevicelibrary.sinapsi.ble;

import it.cybenex.controldevicelibrary.sinapsi.DeviceNameProvider;

/**
 * Names a BLE device by its MAC address, which is what BleManager connects to.
 */
public class DeviceAddress implements DeviceNameProvider {
    protected final String mac;

    /**
     * The MAC is kept exactly as given, and getDeviceName hands it back unchanged.
     */
    public DeviceAddress(String mac) {
        this.mac = mac;
    }

    @Override
    public String getDeviceName() {
        return mac;
    }
}
