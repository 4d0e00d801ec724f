/*
 * Supplies a device name string that is passed through to SinapsiConnection.connect.
 */
package it.cybenex.controldevicelibrary.sinapsi;

public interface DeviceNameProvider
{
    String getDeviceName();
}
