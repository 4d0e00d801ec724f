/*
 * Abstract base for a controllable device: serial, type, name, address, a counter, a
 * latitude/longitude pair, security data, and two flags for whether a PIN or a date is needed.
 * Subclasses supply the action list through getActions and removeActions. Identity is the serial
 * alone, compared with Objects.equals, so two devices with null serials are equal. securityData is
 * read from JSON but not written back under a Gson honoring @Expose. needPin and needDate carry no
 * @Expose and are set only through the constructor or the setters.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.List;
import java.util.Objects;

public abstract class ControlDevice extends AbstractModel {

    @Expose
    protected String serial;
    @Expose
    protected DeviceType deviceType;
    @Expose
    protected String name;
    @Expose
    protected String address;
    @Expose
    protected int counter;
    @Expose
    protected double latitude;
    @Expose
    protected double longitude;
    @Expose(serialize = false)
    protected SecurityData securityData;

    protected boolean needPin;
    protected boolean needDate;

    public ControlDevice() {
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ControlDevice && Objects.equals(((ControlDevice) object).getSerial(), this.getSerial());
    }

    public String getAddress() {
        return address;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Subclasses decide whether the returned list is their own or a copy.
     */
    public abstract List<ControlAction> getActions();

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public SecurityData getSecurityData() {
        return securityData;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * getType and getDeviceType return the same field.
     */
    public DeviceType getType() {
        return deviceType;
    }

    /**
     * A zero coordinate counts as no location: 45.0, 0.0 returns false, and the result is true
     * only when both are non-zero.
     */
    public boolean hasLocation() {
        return latitude != 0 && longitude != 0;
    }

    public boolean isNeedDate() {
        return needDate;
    }

    public boolean isNeedPin() {
        return needPin;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public abstract void removeActions();

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedDate(boolean needDate) {
        this.needDate = needDate;
    }

    public void setNeedPin(boolean needPin) {
        this.needPin = needPin;
    }

    public void setSecurityData(SecurityData securityData) {
        this.securityData = securityData;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Leaves name, address, counter, coordinates and both flags at their defaults.
     */
    public ControlDevice(DeviceType type, String serial) {
        this.serial = serial;
        this.deviceType = type;
    }

    public ControlDevice(DeviceType type, String address, String serial, boolean needPin, boolean needDate, int counter, String name) {
        this.name = name;
        this.serial = serial;
        this.address = address;
        this.counter = counter;
        this.deviceType = type;
        this.needPin = needPin;
        this.needDate = needDate;
    }

    /**
     * A constant hash keeps hashCode consistent with the serial-based equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
