/*
 * Models a user record stored on a device, built either from the constructors or from a raw record
 * by parseBytes. parseBytes reads a 22-byte little-endian header and takes every remaining byte as
 * the name. It never touches the session counter or mLtk, which are set through their setters.
 * isAdmin treats type 1 as the admin role.
 */
package it.cybenex.app.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.io.Serializable;
import java.math.BigInteger;

import org.joda.time.DateTime;

public class DeviceUser
        extends AbstractModel
        implements Serializable
{

    /**
     * Requires at least 22 bytes: a shorter array throws ArrayIndexOutOfBoundsException while
     * reading the header, and exactly 22 bytes yield an empty name.
     */
    public static DeviceUser parseBytes(byte[] bytes)
    {
        byte[] mac = new byte[6];

        DeviceUser user = new DeviceUser();

        // Each multi-byte field is little-endian, and the & 0xFF00 removes the sign extension of
        // the shifted byte. Example: bytes 0x34, 0x80 give 0x34 | 0x8000 = 32820, not a negative
        // number.
        user.mId = (bytes[0] & 0xFF) | (bytes[1] << 8 & 0xFF00);
        user.mType = bytes[2] & 0xFF;
        user.mIdToken = (bytes[3] & 0xFF) | (bytes[4] << 8 & 0xFF00);

        // The three masks keep the raw byte, because the cast back to byte undoes the & 0xFF; 0xFF
        // therefore stays -1.
        user.mOptionsMask = (byte) (bytes[5] & 0xFF);
        user.mActionsMask = (byte) (bytes[6] & 0xFF);
        user.mDayMask = (byte) (bytes[7] & 0xFF);

        user.mMaskTimeZone = (bytes[8] & 0xFF) | (bytes[9] << 8 & 0xFF00);

        System.arraycopy(bytes, 10, mac, 0, 6);

        // 48-bit little-endian time mask in bytes 10..15
        user.mTimeMask = BigInteger.valueOf(0);
        // Each byte is widened to long before shifting, so shifts of 32 and 40 bits keep their
        // value. With bytes[15] = 0x01 and the other five bytes 0, the mask is 0x10000000000.
        user.mTimeMask = user.mTimeMask.add(BigInteger.valueOf((bytes[10] & 0xFFL)));
        user.mTimeMask = user.mTimeMask.add(BigInteger.valueOf(((long) bytes[11] << 8) & 0xFF00L));
        user.mTimeMask = user.mTimeMask.add(BigInteger.valueOf(((long) bytes[12] << 16) & 0xFF0000L));
        user.mTimeMask = user.mTimeMask.add(BigInteger.valueOf(((long) bytes[13] << 24) & 0xFF000000L));
        user.mTimeMask = user.mTimeMask.add(BigInteger.valueOf(((long) bytes[14] << 32) & 0xFF00000000L));
        user.mTimeMask = user.mTimeMask.add(BigInteger.valueOf(((long) bytes[15] << 40) & 0xFF0000000000L));

        // Reads bytes 16 to 19 as seconds since the epoch into an int. Multiplying by 1000L makes
        // the product a long, so the conversion to milliseconds cannot overflow; for example,
        // 1,000,000 s gives 1,000,000,000 ms.
        int startTime = (bytes[16] & 0xFF) | (bytes[17] << 8 & 0xFF00) | (bytes[18] << 16 & 0xFF0000) | (bytes[19] << 24
                & 0xFF000000);
        user.mStartDate = new DateTime(startTime * 1000L);

        user.mDurationHours = (bytes[20] & 0xFF) | (bytes[21] << 8 & 0xFF00);

        // The name is every byte after the header.
        byte[] name = new byte[bytes.length - 22];
        System.arraycopy(bytes, 22, name, 0, bytes.length - 22);
        // new String(byte[]) decodes with the platform default charset.
        user.mName = new String(name);

        return user;
    }

    protected int mId;
    protected int mType;
    protected int mIdToken;
    protected String mName;
    protected DateTime mStartDate;
    protected int mDurationHours;
    protected byte mDayMask;
    protected byte mOptionsMask;
    protected byte mActionsMask;
    protected int mMaskTimeZone;
    protected BigInteger mTimeMask;
    protected int mSessionCounter;
    /**
     * mLtk is a single byte, and only setLtk assigns it.
     */
    protected byte mLtk;

    /**
     * Private; only parseBytes uses it, and it fills the fields directly.
     */
    private DeviceUser()
    {
    }

    /**
     * type stays 0, so isAdmin returns false, and the start date and time mask stay null.
     */
    public DeviceUser(int userId, String name)
    {

        mId = userId;
        mName = name;

    }

    public DeviceUser(int userId, int type, int idToken)
    {

        mId = userId;
        mType = type;
        mIdToken = idToken;

    }

    public DeviceUser(String name, DateTime startDate, int durationHours, int userId, int type, int idToken)
    {

        this.mName = name;
        this.mStartDate = startDate;
        this.mDurationHours = durationHours;
        mId = userId;
        this.mType = type;
        this.mIdToken = idToken;

    }

    public byte getActionsMask()
    {
        return mActionsMask;
    }

    public byte getDayMask()
    {
        return mDayMask;
    }

    public int getDurationHours()
    {
        return mDurationHours;
    }

    public int getId()
    {
        return mId;
    }

    public int getIdToken()
    {
        return mIdToken;
    }

    public byte getLtk()
    {
        return mLtk;
    }

    public int getMaskTimeZone()
    {
        return mMaskTimeZone;
    }

    public String getName()
    {
        return mName;
    }

    public byte getOptionsMask()
    {
        return mOptionsMask;
    }

    public int getSessionCounter()
    {
        return mSessionCounter;
    }

    public DateTime getStartDate()
    {
        return mStartDate;
    }

    public BigInteger getTimeMask()
    {
        return mTimeMask;
    }

    public int getType()
    {
        return mType;
    }

    public boolean isAdmin()
    {
        return mType == 1;
    }

    public void setDurationHours(int durationHours)
    {
        this.mDurationHours = durationHours;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public void setIdToken(int idToken)
    {
        this.mIdToken = idToken;
    }

    public void setLtk(byte ltk)
    {
        mLtk = ltk;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public void setSessionCounter(int sessionCounter)
    {
        mSessionCounter = sessionCounter;
    }

    public void setStartDate(DateTime startDate)
    {
        this.mStartDate = startDate;
    }

    public void setType(int type)
    {
        this.mType = type;
    }

    @Override
    public String toString()
    {
        return "DeviceUser{" +
                "name='" + mName + '\'' +
                ", mStartDate=" + mStartDate +
                ", mDurationHours=" + mDurationHours +
                ", mId=" + mId +
                ", mType=" + mType +
                ", mIdToken=" + mIdToken +
                ", mDayMask=" + mDayMask +
                ", mActionsMask=" + mActionsMask +
                ", mOptionsMask=" + mOptionsMask +
                ", mMaskTimeZone=" + mMaskTimeZone +
                ", mTimeMask=" + mTimeMask +
                ", ltk=" + mLtk +
                ", mSessionCounter=" + mSessionCounter +
                '}';
    }
}
