/*
 * Holds the user and admin limits and the current counts as four plain ints. It is Serializable
 * but has no @Expose fields, so values come only from the constructor or the setters.
 */
package it.cybenex.app.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.io.Serializable;

public class UsersData extends AbstractModel implements Serializable
{
    // ==================================================================
    // Attributes.
    // ==================================================================
    protected int mMaxUsers;
    protected int mMaxAdmins;
    protected int mUsersCount;
    protected int mAdminsCount;

    // ==================================================================
    // Override Methods.
    // ==================================================================
    @Override
    public String toString()
    {
        return "UsersData{" +
                "mMaxUsers=" + mMaxUsers +
                ", mMaxAdmins=" + mMaxAdmins +
                ", mUsersCount=" + mUsersCount +
                ", mAdminsCount=" + mAdminsCount +
                '}';
    }

    // ==================================================================
    // Public Methods.
    // ==================================================================
    public int getAdminsCount()
    {
        return mAdminsCount;
    }

    public int getMaxAdmins()
    {
        return mMaxAdmins;
    }

    public int getMaxUsers()
    {
        return mMaxUsers;
    }

    public int getUsersCount()
    {
        return mUsersCount;
    }

    public void setAdminsCount(int pAdminsCount)
    {
        mAdminsCount = pAdminsCount;
    }

    public void setMaxAdmins(int pAdmins)
    {
        mMaxAdmins = pAdmins;
    }

    /**
     * pUsers is the limit here, not a count, just as in the constructor.
     */
    public void setMaxUsers(int pUsers)
    {
        mMaxUsers = pUsers;
    }

    public void setUsersCount(int pUsersCount)
    {
        mUsersCount = pUsersCount;
    }

    // ==================================================================
    // Constructor.
    // ==================================================================
    private UsersData()
    {
    }

    /**
     * Arguments go in the order maximum users, maximum admins, user count, admin count. pUsers and
     * pAdmins are limits, so passing them in the wrong order mixes limits with counts without any
     * error. Nothing checks that a count stays within its limit or is non-negative.
     */
    public UsersData(int pUsers, int pAdmins, int pUsersCount, int pAdminsCount)
    {
        mMaxUsers = pUsers;
        mMaxAdmins = pAdmins;
        mUsersCount = pUsersCount;
        mAdminsCount = pAdminsCount;
    }
}
