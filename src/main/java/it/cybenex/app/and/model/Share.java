/*
 * Describes a share from a creator to a destination: a token, a start and expiration date, a
 * device serial, the granted actions and a State. With Gson set to honor @Expose, fields marked
 * serialize = false are read from incoming JSON but left out when writing. destinationLocalName
 * has no @Expose, so Gson skips it in both directions. getActionsNames turns the action list into
 * a display string using an Android string resource.
 */
package it.cybenex.app.and.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

import it.app3.android.ut.adapter.AbstractModel;
import it.cybenex.app.valtebex.and.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Share extends AbstractModel
{
    // ==================================================================
    // Attributes.
    // ==================================================================
    @Expose(serialize = false)
    Long id;

    @Expose
    String creatorUid;

    /**
     * creatorUser and destinationUser are only read from JSON. Only their uid strings, creatorUid
     * and destinationUid, are written out.
     */
    @Expose(serialize = false)
    ControlUser creatorUser;

    @Expose
    String destinationUid;

    @Expose(serialize = false)
    ControlUser destinationUser;

    @Expose
    String destinationPhoneNumber;
    /**
     * Never filled from JSON, so it holds a value only after its setter is called.
     */
    String destinationLocalName;

    /**
     * Gson writes a byte[] as a JSON array of numbers, one per byte.
     */
    @Expose
    byte[] shareTokenRaw;

    @Expose
    DateTime startDate;

    @Expose
    DateTime expirationDate;

    @Expose(serialize = false)
    DateTime usedDate;

    @Expose
    int deviceSerial;

    /**
     * Starts as an empty list so getActionsNames and getActions work on a fresh object. setActions
     * stores the given list itself in place of this one.
     */
    @Expose
    List<ControlAction> actions = new ArrayList<>();

    @Expose(serialize = false)
    Contact contact;

    @Expose
    State state;

    /**
     * Like id, this is read from JSON but never written.
     */
    @Expose(serialize = false)
    Long shareDeviceLinkId;

    // ==================================================================
    // Override Methods.
    // ==================================================================
    @Override
    public String toString() {
        return "Share{" +
                "id=" + id +
                ", creatorUid='" + creatorUid + '\'' +
                ", creatorUser='" + creatorUser + '\'' +
                ", destinationUid='" + destinationUid + '\'' +
                ", destinationUser='" + destinationUser + '\'' +
                ", destinationPhoneNumber='" + destinationPhoneNumber + '\'' +
                ", destinationLocalName='" + destinationLocalName + '\'' +
                ", shareTokenRaw='" + shareTokenRaw + '\'' +
                ", startDate=" + startDate +
                ", expirationDate=" + expirationDate +
                ", usedDate=" + usedDate +
                ", deviceSerial=" + deviceSerial +
                ", actions=" + actions +
                ", contact=" + contact +
                ", state=" + state +
                ", shareDeviceLinkId=" + shareDeviceLinkId +
                '}';
    }

    // ==================================================================
    // Public Methods.
    // ==================================================================
    public List<ControlAction> getActions() {
        return actions;
    }

    /**
     * Joins every action name with ", ", drops the trailing separator and inserts the result into
     * the sharedetails_access resource via String.format. For actions A and B it builds "A, B, ",
     * trims to "A, B", then formats. An empty list returns "" without reading the resource.
     */
    public String getActionsNames(Context pContext)
    {
        String result="";
        if (!actions.isEmpty())
        {
            for (ControlAction action:actions)
            {
                result+=action.getName()+", ";
            }
            result=result.substring(0,result.length()-2);
            result=String.format(pContext.getString(R.string.sharedetails_access),result);
        }

        return result;
    }

    public Contact getContact() {
        return contact;
    }

    public String getCreatorUid() {
        return creatorUid;
    }

    public ControlUser getCreatorUser() {
        return creatorUser;
    }

    public String getDestinationLocalName() {
        return destinationLocalName;
    }

    public String getDestinationPhoneNumber() {
        return destinationPhoneNumber;
    }

    public String getDestinationUid() {
        return destinationUid;
    }

    public ControlUser getDestinationUser() {
        return destinationUser;
    }

    public int getDeviceSerial() {
        return deviceSerial;
    }

    public DateTime getExpirationDate() {
        return expirationDate;
    }

    public Long getId() {
        return id;
    }

    public Long getShareDeviceLinkId() {
        return shareDeviceLinkId;
    }


    public byte[] getShareTokenRaw() {
        return shareTokenRaw;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public State getState() {
        return state;
    }

    public DateTime getUsedDate() {
        return usedDate;
    }

    public void setActions(List<ControlAction> pActions) {
        this.actions = pActions;
    }

    public void setContact(Contact pContact) {
        contact = pContact;
    }

    public void setCreatorUid(String pCreatorUid) {
        this.creatorUid = pCreatorUid;
    }

    public void setCreatorUser(ControlUser pCreatorUser) {
        this.creatorUser = pCreatorUser;
    }

    public void setDestinationLocalName(String pDestinationLocalName) {
        this.destinationLocalName = pDestinationLocalName;
    }

    public void setDestinationPhoneNumber(String pDestinationPhoneNumber) {
        this.destinationPhoneNumber = pDestinationPhoneNumber;
    }

    public void setDestinationUid(String pDestinationUid) {
        this.destinationUid = pDestinationUid;
    }

    public void setDestinationUser(ControlUser pDestinationUser) {
        this.destinationUser = pDestinationUser;
    }

    public void setDeviceSerial(int pDeviceSerial) {
        this.deviceSerial = pDeviceSerial;
    }

    public void setExpirationDate(DateTime pExpirationDate) {
        this.expirationDate = pExpirationDate;
    }

    public void setId(Long pId) {
        this.id = pId;
    }

    public void setShareDeviceLinkId(Long pShareDeviceLinkId) {
        shareDeviceLinkId = pShareDeviceLinkId;
    }

    public void setShareTokenRaw(byte[] pShareTokenRaw) {
        this.shareTokenRaw = pShareTokenRaw;
    }

    public void setStartDate(DateTime pStartDate) {
        this.startDate = pStartDate;
    }

    public void setState(State pState) {
        state = pState;
    }

    public void setUsedDate(DateTime pUsedDate) {
        this.usedDate = pUsedDate;
    }

    // ==================================================================
    // Nested Classes.
    // ==================================================================
    public enum State
    {
        /**
         * By default Gson reads and writes these constants by name, for example "ToDelete", so
         * renaming a constant changes the JSON.
         */
        New,
        Used,
        ToDelete,
        WaitingUser,
        Rejected
    }
}
