/*
 * Carries the criteria for selecting access log entries: a user uid, an outcome, a from/to
 * DateTime window and a device serial, all exposed to Gson in both directions. Being Serializable,
 * it can be passed whole through Java serialization.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.joda.time.DateTime;

public class AccessLogFilter implements Serializable {

    @Expose
    String userUid;
    @Expose
    AccessState state;
    @Expose
    DateTime from;
    @Expose
    DateTime to;
    /**
     * deviceSerial is an int here while AccessLog stores it as a String, and it stays 0 when never
     * set.
     */
    @Expose
    int deviceSerial;

    public AccessLogFilter() {
    }

    public int getDeviceSerial() {
        return deviceSerial;
    }

    public DateTime getFrom() {
        return from;
    }

    public AccessState getState() {
        return state;
    }

    public DateTime getTo() {
        return to;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setDeviceSerial(int deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setFrom(DateTime from) {
        this.from = from;
    }

    public void setState(AccessState state) {
        this.state = state;
    }

    public void setTo(DateTime to) {
        this.to = to;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    @Override
    public String toString() {
        return "AccessLogFilter{" +
                "userUid='" + userUid + '\'' +
                ", state=" + state +
                ", from=" + from +
                ", to=" + to +
                ", deviceSerial=" + deviceSerial +
                '}';
    }

    /**
     * Nested type distinct from AccessLog.AccessState, holding three of its five names.
     */
    public enum AccessState {
        Granted,
        Denied,
        NeedDate
    }

}
