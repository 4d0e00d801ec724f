package it.cybenex.app.and.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;

/**
 * The Class SecurityData.
 */
public class SecurityData implements Serializable
{
    // ==================================================================
    // Constants.
    // ==================================================================
    protected static final int USER_TYPE_USER = 0;
    /**
     * Stored in userType; any value other than this one reads back as UserType.User.
     */
    protected static final int USER_TYPE_ADMIN = 1;

    // ==================================================================
    // Attributes.
    // ==================================================================
    @Expose
    protected byte[] ltk;
    @Expose
    protected byte[] sessionID;
    @Expose
    protected byte[] sessionKey;
    @Expose
    protected int userID;
    @Expose
    protected String deviceSerial;
    @Expose
    protected long lastCC;
    @Expose
    protected int userType;

    // ==================================================================
    // Public Methods.
    // ==================================================================

    @Override
    public boolean equals(Object o)
    {
        // Two instances are equal when their device serials match, whatever the keys and session
        // values.
        boolean result = false;

        if (o instanceof SecurityData)
        {
            // A missing serial equals only another missing serial.
            result = Objects.equals(((SecurityData) o).getDeviceSerial(), getDeviceSerial());
        }
        return result;
    }

    @Override
    public String toString()
    {
        // Includes the key and session bytes in plain form, so the text carries secret material.
        return "SecurityData{" +
                "ltk=" + Arrays.toString(ltk) +
                ", sessionID=" + Arrays.toString(sessionID) +
                ", sessionKey=" + Arrays.toString(sessionKey) +
                ", userID=" + userID +
                ", deviceSerial=" + deviceSerial +
                ", lastCC=" + lastCC +
                ", userType=" + userType +
                '}';
    }

    @Override
    public int hashCode()
    {
        // A constant hash keeps hashCode consistent with serial-based equals, at the cost of every
        // instance landing in the same hash bucket.
        return 0;
    }

    /**
     * Gets the device serial.
     *
     * @return the device serial
     */
    public String getDeviceSerial()
    {
        return this.deviceSerial;
    }

    /**
     * Gets the last cc.
     *
     * @return the last cc
     */
    public long getLastCC()
    {
        return lastCC;
    }


    /**
     * Gets the LTK.
     *
     * @return the LTK
     */
    public byte[] getLtk()
    {
        return this.ltk;
    }

    /**
     * Gets the session ID.
     *
     * @return the session ID
     */
    public byte[] getSessionID()
    {
        return this.sessionID;
    }

    /**
     * Gets the session key.
     *
     * @return the session key
     */
    public byte[] getSessionKey()
    {
        return this.sessionKey;
    }

    /**
     * Gets the user ID.
     *
     * @return the user ID
     */
    public int getUserID()
    {
        return this.userID;
    }

    /**
     * Gets the user type.
     *
     * @return the user type
     */
    public UserType getUserType()
    {
        if (userType == USER_TYPE_ADMIN)
        {
            return UserType.Admin;
        }
        else
        {
            return UserType.User;
        }
    }

    /**
     * Sets the device serial.
     *
     * @param pDeviceSerial the new device serial
     */
    public void setDeviceSerial(String pDeviceSerial)
    {
        this.deviceSerial = pDeviceSerial;
    }

    /**
     * Sets the last cc.
     *
     * @param pLastCC the new last cc
     */
    public void setLastCC(long pLastCC)
    {
        this.lastCC = pLastCC;
    }

    /**
     * Sets the LTK.
     *
     * @param pLTK the new LTK
     */
    public void setLtk(byte[] pLTK)
    {
        this.ltk = pLTK;
    }

    /**
     * Sets the session ID.
     *
     * @param pSessionID the new session ID
     */
    public void setSessionID(byte[] pSessionID)
    {
        this.sessionID = pSessionID;
    }

    /**
     * Sets the session key.
     *
     * @param pSessionKey the new session key
     */
    public void setSessionKey(byte[] pSessionKey)
    {
        this.sessionKey = pSessionKey;
    }

    /**
     * Sets the user ID.
     *
     * @param pUserID the new user ID
     */
    public void setUserID(int pUserID)
    {
        this.userID = pUserID;
    }

    /**
     * Sets the user type.
     *
     * @param pUserType the new user type
     */
    public void setUserType(int pUserType)
    {
        this.userType = pUserType;
    }

    /**
     * Sets the user type.
     *
     * @param pUserType the new user type
     */
    public void setUserType(UserType pUserType)
    {
        if (pUserType == UserType.Admin)
        {
            this.userType = USER_TYPE_ADMIN;
        }
        else
        {
            this.userType = USER_TYPE_USER;
        }
    }

    // ==================================================================
    // Nested Classes.
    // ==================================================================
    public static class UserTypeSerializer implements JsonSerializer<UserType>
    {
        @Override
        public JsonElement serialize(UserType pUserType, Type pType, JsonSerializationContext pContext)
        {
            // Throws NullPointerException when Gson passes a null user type to this serializer.
            return new JsonPrimitive(pUserType.getKey());
        }
    }

    public static class UserTypeDeserializer implements JsonDeserializer<UserType>
    {
        @Override
        public UserType deserialize(JsonElement pJsonElement, Type pType, JsonDeserializationContext pContext) throws JsonParseException
        {
            // Keys other than 0 and 1 deserialize to null rather than failing.
            return UserType.fromKey(pJsonElement.getAsInt());
        }
    }


    public enum UserType
    {
        User(0), Admin(1);

        private final int key;

        UserType(int pKey)
        {
            this.key = pKey;
        }

        /**
         * Linear scan over the two constants; returns null when no key matches.
         */
        public static UserType fromKey(int pKey)
        {
            for (UserType userType : values())
            {
                if (userType.getKey() == pKey)
                {
                    return userType;
                }
            }
            return null;
        }

        public int getKey()
        {
            return key;
        }
    }
}
