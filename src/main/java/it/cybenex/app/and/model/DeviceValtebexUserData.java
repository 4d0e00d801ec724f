/*
 * Ties a user to one device by serial, along with the device-side user id, the ltk, session key
 * and session id as strings, and the owning user id. It may also carry the full device and user
 * objects. Every field is exposed to Gson in both directions, so the nested device and user travel
 * with it. Equality uses serial and userOwnerId only, with a constant hashCode to match.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import it.app3.android.ut.adapter.AbstractModel;

/**
 * Per-user session and key data for one Valtebex device.
 */
public class DeviceValtebexUserData extends AbstractModel {

    @Expose
    String serial;
    @Expose
    int userId;
    @Expose
    String ltk;
    @Expose
    String sessionKey;
    @Expose
    String sessionId;
    @Expose
    long userOwnerId;
    @Expose
    DeviceValtebex device;
    @Expose
    ControlUser user;

    public DeviceValtebexUserData() {

    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof DeviceValtebexUserData) {
            DeviceValtebexUserData data = (DeviceValtebexUserData) object;
            // When the argument's serial is null the result is false at once, which also keeps the
            // equals call below from throwing a NullPointerException.
            if (data.getSerial() == null) {
                return false;
            }
            // userId is not compared: serial "S1" with owner 7 equals another "S1" with owner 7
            // even if their userId values differ, but does not equal one with owner 8.
            if ((data.getSerial().equals(this.getSerial()) && (data.getUserOwnerId() == this.getUserOwnerId()))) {
                result = true;
            }
        }
        return result;
    }

    public DeviceValtebex getDevice() {
        return device;
    }

    public String getLtk() {
        return ltk;
    }

    public String getSerial() {
        return serial;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public ControlUser getUser() {
        return user;
    }

    public int getUserId() {
        return userId;
    }

    public long getUserOwnerId() {
        return userOwnerId;
    }

    public void setDevice(DeviceValtebex device) {
        this.device = device;
    }

    public void setLtk(String ltk) {
        this.ltk = ltk;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUser(ControlUser user) {
        this.user = user;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserOwnerId(long userOwnerId) {
        this.userOwnerId = userOwnerId;
    }

    @Override
    public String toString() {
        // Prints the flat fields only; device and user are left out.
        return "DeviceValtebexUserData{" +
                "serial=" + serial +
                ", userId=" + userId +
                ", ltk='" + ltk + '\'' +
                ", sessionKey='" + sessionKey + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", userOwnerId=" + userOwnerId +
                '}';
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
