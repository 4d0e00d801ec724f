package it.cybenex.controldevicelibrary.sinapsi;

/**
 * Supplies the name of the device to connect to.
 */
public abstract interface DeviceNameProvider
{
    public abstract String getDeviceName();
}
