/*
 * Gson model carrying a device serial, a device type string and an integer action, each field
 * marked @Expose so Gson still maps it when set to handle only exposed fields. It can be built
 * empty and filled through the setters, or built whole through the three-argument constructor.
 * toString prints all three values, with the type unquoted.
 */
package it.cybenex.app.and.model.link;

import com.google.gson.annotations.Expose;

import it.app3.android.ut.adapter.AbstractModel;

public class LinkOpenDeviceData extends AbstractModel {
    @Expose
    int serial;

    @Expose
    String deviceType;

    @Expose
    int action;

    public LinkOpenDeviceData() {
    }

    public LinkOpenDeviceData(int serial, String deviceType, int action) {
        this.serial=serial;
        this.deviceType=deviceType;
        this.action=action;
    }


    public int getAction() {
        return action;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getSerial() {
        return serial;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    @Override
    public String toString() {
        return "LinkOpenDeviceData{" +
                "serial=" + serial +
                ", deviceType=" + deviceType +
                ", action=" + action +
                '}';
    }
}
