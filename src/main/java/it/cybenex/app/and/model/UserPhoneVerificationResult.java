/*
 * Holds the result of a phone verification: a user uid, a firebaseUserUid and a verified flag,
 * read and written as JSON through the @Expose fields.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import it.app3.android.ut.adapter.AbstractModel;

public class UserPhoneVerificationResult extends AbstractModel
{
    // ==================================================================
    // Attributes.
    // ==================================================================
    @Expose
    String userUid;

    @Expose
    String firebaseUserUid;

    /**
     * Primitive, so it stays false unless it is set or present in the JSON.
     */
    @Expose
    boolean verified;

    // ==================================================================
    // Override Methods.
    // ==================================================================
    @Override
    public String toString()
    {
        return "UserPhoneVerification{" +
                ", userUid=" + userUid +
                ", firebaseUserUid=" + firebaseUserUid +
                ", verified=" + verified +
                '}';
    }

    // ==================================================================
    // Public Methods.
    // ==================================================================
    public String getFirebaseUserUid()
    {
        return firebaseUserUid;
    }

    public String getUserUid()
    {
        return userUid;
    }

    public boolean isVerified()
    {
        return verified;
    }

    public void setFirebaseUserUid(String firebaseUserUid)
    {
        this.firebaseUserUid = firebaseUserUid;
    }

    public void setUserUid(String pUserUid)
    {
        userUid = pUserUid;
    }

    public void setVerified(boolean pVerified)
    {
        verified = pVerified;
    }

    // ==================================================================
    // Constructor.
    // ==================================================================
    public UserPhoneVerificationResult()
    {
    }

    /**
     * Leaves firebaseUserUid null, so it must be set separately when needed. The public
     * no-argument constructor above gives Gson a plain way to create instances.
     */
    public UserPhoneVerificationResult(String pUserUid, boolean pVerified)
    {
        userUid = pUserUid;
        verified = pVerified;
    }
}
