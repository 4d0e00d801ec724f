/*
 * Links a user uid to one installation, described by a device type string and a device uid. All
 * three strings are exposed to Gson in both directions, start null, and are not checked here.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ControlUserInstallation implements Serializable {

    @Expose
    String deviceType;
    @Expose
    String deviceUid;
    @Expose
    String userUid;

    public ControlUserInstallation() {

    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    /**
     * Prints userUid first, though deviceType is declared first.
     */
    @Override
    public String toString() {
        return "ControlUserInstallation{" +
                "userUid='" + userUid + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceUid='" + deviceUid + '\'' +
                '}';
    }
}
