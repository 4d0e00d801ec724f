/*
 * Stores a permission record: creator uid and user, owner id, a serial, start and expiration
 * dates, a State, a day mask, a time mask and a time zone. With @Expose honored by Gson, id,
 * usedDate and creatorUser are read from incoming JSON but never written, and every other field
 * goes both ways. The class only holds values and does not check the dates or masks against each
 * other.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import it.app3.android.ut.adapter.AbstractModel;

import org.joda.time.DateTime;

public class UserPermissions extends AbstractModel
{
    // ==================================================================
    // Attributes.
    // ==================================================================
    @Expose(serialize = false)
    Long id;

    @Expose
    String creatorUid;

    @Expose
    Long userOwnerId;

    @Expose
    DateTime startDate;

    @Expose
    DateTime expirationDate;

    @Expose(serialize = false)
    DateTime usedDate;

    @Expose
    String serial;

    @Expose
    State state;

    @Expose(serialize = false)
    ControlUser creatorUser;

    /**
     * A single byte, so it holds at most eight bits. Gson writes it as a signed number, so a set
     * top bit comes out negative.
     */
    @Expose
    byte dayMask;

    /**
     * Kept as an opaque String, and nothing in this class parses it.
     */
    @Expose
    String timeMask;

    /**
     * A plain String, not a Joda zone, so setting it checks nothing.
     */
    @Expose
    String timeZone;

    // ==================================================================
    // Override Methods.
    // ==================================================================
    @Override
    public String toString() {
        return "UserPermissions{" +
                "id=" + id +
                ", creatorUid='" + creatorUid + '\'' +
                ", userOwnerId='" + userOwnerId + '\'' +
                ", startDate=" + startDate +
                ", expirationDate=" + expirationDate +
                ", usedDate=" + usedDate +
                ", serial=" + serial +
                ", state=" + state +
                ", creatorUser=" + creatorUser +
                ", dayMask=" + dayMask +
                ", timeMask='" + timeMask + '\'' +
                ", timeZone='" + timeZone + '\'' +
                '}';
    }

    // ==================================================================
    // Public Methods.
    // ==================================================================
    public String getCreatorUid() {
        return creatorUid;
    }

    public ControlUser getCreatorUser() {
        return creatorUser;
    }

    public byte getDayMask() {
        return dayMask;
    }

    public DateTime getExpirationDate() {
        return expirationDate;
    }

    public Long getId() {
        return id;
    }

    public String getSerial() {
        return serial;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public State getState() {
        return state;
    }

    public String getTimeMask() {
        return timeMask;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public DateTime getUsedDate() {
        return usedDate;
    }

    public Long getUserOwnerId() {
        return userOwnerId;
    }

    public void setCreatorUid(String pCreatorUid) {
        this.creatorUid = pCreatorUid;
    }

    public void setCreatorUser(ControlUser pCreatorUser) {
        creatorUser = pCreatorUser;
    }

    public void setDayMask(byte pDayMask) {
        this.dayMask = pDayMask;
    }

    public void setExpirationDate(DateTime pExpirationDate) {
        this.expirationDate = pExpirationDate;
    }

    public void setId(Long pId) {
        this.id = pId;
    }

    public void setSerial(String pSerial) {
        this.serial = pSerial;
    }

    public void setStartDate(DateTime pStartDate) {
        this.startDate = pStartDate;
    }

    public void setState(State pState) {
        state = pState;
    }

    public void setTimeMask(String pTimeMask) {
        this.timeMask = pTimeMask;
    }

    public void setTimeZone(String pTimeZone) {
        this.timeZone = pTimeZone;
    }

    public void setUsedDate(DateTime pUsedDate) {
        this.usedDate = pUsedDate;
    }

    public void setUserOwnerId(Long pUserOwnerId) {
        this.userOwnerId = pUserOwnerId;
    }

    // ==================================================================
    // Nested Classes.
    // ==================================================================
    public enum State
    {
        /**
         * By default Gson maps these by constant name, so renaming one changes the JSON it reads
         * and writes.
         */
        New,
        Used,
        Expired
    }
}
