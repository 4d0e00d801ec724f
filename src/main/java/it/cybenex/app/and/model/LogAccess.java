/*
 * Holds one access-log entry: user name, action name, time and a granted flag. parseBytes decodes
 * an entry from a fixed-layout byte record, while the constructor and setters build one directly.
 */
package it.cybenex.app.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.io.Serializable;

import org.joda.time.DateTime;

public class LogAccess extends AbstractModel implements Serializable
{
    // ==================================================================
    // Attributes.
    // ==================================================================
    protected String mUserName;
    protected String mActionName;
    protected DateTime mDate;
    protected boolean mAccessGranted;


    // ==================================================================
    // Public Methods.
    // ==================================================================
    public String getActionName() {
        return mActionName;
    }

    public DateTime getDate() {
        return mDate;
    }

    public String getUserName()
    {
        return mUserName;
    }

    /**
     * Expects at least 57 bytes: the time in bytes 0–3, the granted flag in byte 4, the user name
     * from byte 5 with its length in byte 30, and the action name from byte 31 with its length in
     * byte 56. Only a flag byte equal to 1 counts as granted. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static LogAccess parseBytes(byte[] pData)
    {
        LogAccess log=new LogAccess();

        // Get Date.
        int lDate = ((pData[0] & 0xFF) | ((pData[1] << 8) & 0xFF00) |
                ((pData[2] << 16) & 0xFF0000) | ((pData[3]) << 24 & 0xFF000000));
        // The four bytes are little-endian seconds, scaled to milliseconds. For example, 0x10 0x0E
        // 0x00 0x00 gives 3600, which becomes 3,600,000 ms, one hour after the epoch, in the
        // default zone.
        log.mDate = new DateTime(((long)lDate)*1000L);

        // AccessGranted.
        log.mAccessGranted=(pData[4] & 0xFF) == 1;

        // UserName.
        int lUserNameSize = pData[30];
        // The name is the first pData[30] bytes after offset 5, and new String decodes them with
        // the platform default charset.
        byte[] lTemp = new byte[lUserNameSize];

        System.arraycopy(pData, 5, lTemp, 0, lUserNameSize);
        log.mUserName = new String(lTemp);

        // ActionName.
        int lActionNameSize=pData[56];
        // The action name uses the same scheme: its length is in byte 56 and its text starts at
        // offset 31.
        byte[] lActionNameTemp=new byte[lActionNameSize];
        System.arraycopy(pData, 31, lActionNameTemp, 0, lActionNameSize);
        log.mActionName=new String(lActionNameTemp);

        return log;
    }

    public boolean isAccessGranted() {
        return mAccessGranted;
    }

    public void setAccessGranted(boolean pAccessGranted) {
        mAccessGranted = pAccessGranted;
    }

    public void setActionName(String pActionName) {
        mActionName = pActionName;
    }

    public void setDate(DateTime pDate) {
        mDate = pDate;
    }

    public void setUserName(String pUserName) {
        mUserName = pUserName;
    }


    @Override
    public String toString()
    {
        return "LogAccess{" +
                "mUserName='" + mUserName + '\'' +
                ", mActionName='" + mActionName + '\'' +
                ", mDate=" + mDate +
                ", mAccessGranted=" + mAccessGranted +
                '}';
    }

    public LogAccess(String pUserName, String pActionName, DateTime pDate, boolean pAccessGranted) {
        mUserName = pUserName;
        mActionName = pActionName;
        mDate = pDate;
        mAccessGranted = pAccessGranted;
    }
    public LogAccess() {
    }
}
