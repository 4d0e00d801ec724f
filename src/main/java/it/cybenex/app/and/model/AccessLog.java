/*
 * Holds one access event: the user (userUid, user, contactName), the outcome as an AccessState,
 * when it happened as a Joda DateTime, and which device, link and access it concerns. Only
 * getters, setters and toString act on the fields, so their meaning comes from whoever fills them.
 * Under a Gson built to honor @Expose, fields marked serialize = false are read from JSON but not
 * written, and unannotated fields are skipped both ways.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import it.app3.android.ut.adapter.AbstractModel;

import org.joda.time.DateTime;

public class AccessLog extends AbstractModel {

    @Expose(serialize = false)
    Long id;
    @Expose
    String userUid;
    @Expose(serialize = false)
    ControlUser user;
    String contactName;
    @Expose
    AccessState state;
    @Expose
    DateTime date;
    @Expose
    String deviceSerial;
    @Expose
    int linkSerial;
    @Expose
    String accessName;

    public AccessLog() {

    }

    public String getAccessName() {
        return accessName;
    }

    public String getContactName() {
        return contactName;
    }

    public DateTime getDate() {
        return date;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public Long getId() {
        return id;
    }

    public int getLinkSerial() {
        return linkSerial;
    }

    public AccessState getState() {
        return state;
    }

    public ControlUser getUser() {
        return user;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setAccessName(String accessName) {
        this.accessName = accessName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLinkSerial(int linkSerial) {
        this.linkSerial = linkSerial;
    }

    public void setState(AccessState state) {
        this.state = state;
    }

    public void setUser(ControlUser user) {
        this.user = user;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    @Override
    public String toString() {
        return "AccessLog{" +
                "id=" + id +
                ", userUid='" + userUid + '\'' +
                ", user=" + user +
                ", state=" + state +
                ", date=" + date +
                ", deviceSerial=" + deviceSerial +
                ", linkSerial=" + linkSerial +
                ", accessName='" + accessName + '\'' +
                '}';
    }

    /**
     * This enum is a separate type from AccessLogFilter.AccessState, which lacks OpenGranted and
     * CloseGranted, so values cannot be passed from one to the other directly.
     */
    public enum AccessState {
        Granted,
        Denied,
        NeedDate,
        OpenGranted,
        CloseGranted
    }

}
