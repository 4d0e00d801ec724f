/*
 * Carries a phone verification request: the number and its prefix, a numeric verification code,
 * and a reply number and message, exchanged as JSON through the @Expose fields.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import it.app3.android.ut.adapter.AbstractModel;

public class UserPhoneVerification extends AbstractModel
{
    // ==================================================================
    // Attributes.
    // ==================================================================
    @Expose
    String firebaseUserUid;

    @Expose
    String phoneNumber;

    @Expose
    String prefix;

    /**
     * This field has no setter. It is filled by Gson when reading JSON or by direct field access
     * within the package.
     */
    @Expose
    String replyToPhoneNumber;

    @Expose
    String replyMessage;

    /**
     * A primitive int, so an unset code reads as 0. A missing or null JSON value also leaves it at
     * 0.
     */
    @Expose
    int verificationCode;

    // ==================================================================
    // Override Methods.
    // ==================================================================
    @Override
    public String toString() {
        return "UserPhoneVerification{" +
                ", firebaseUserUid=" + firebaseUserUid +
                ", phoneNumber=" + phoneNumber +
                ", prefix=" + prefix +
                ", replyToPhoneNumber=" + replyToPhoneNumber +
                ", verificationCode=" + verificationCode +
                '}';
    }

    // ==================================================================
    // Public Methods.
    // ==================================================================
    public String getFirebaseUserUid() {
        return firebaseUserUid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public String getReplyToPhoneNumber() {
        return replyToPhoneNumber;
    }

    public int getVerificationCode() {
        return verificationCode;
    }

    /**
     * The parameter shadows the field, so the this. prefix is what makes the assignment reach the
     * field.
     */
    public void setFirebaseUserUid(String firebaseUserUid)
    {
        this.firebaseUserUid = firebaseUserUid;
    }

    public void setPhoneNumber(String pPhoneNumber)
    {
        phoneNumber = pPhoneNumber;
    }

    public void setPrefix(String pPrefix)
    {
        this.prefix = pPrefix;
    }

    public void setReplyMessage(String pReplyMessage) {
        this.replyMessage = pReplyMessage;
    }

    public void setVerificationCode(int pVerificationCode)
    {
        verificationCode = pVerificationCode;
    }
}
