/*
 * Describes one action of a device, identified by the device serial and an action number, with an
 * address, a display name and an icon id. Identity rests on serial plus number: equals compares
 * just those, and getActionViewTag builds a tag string from them. Names follow a placeholder
 * convention: clear writes NONAME, and isNameInvalid treats null, empty or NONAME-prefixed names
 * as not set.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import it.app3.android.ut.adapter.AbstractModel;

import java.io.Serializable;
import java.util.Objects;

public class ControlAction extends AbstractModel implements Serializable {

    @Expose
    protected int number;
    @Expose
    protected String address;
    @Expose
    protected String name;
    @Expose
    protected int icon;
    @Expose
    protected String serial;

    public ControlAction() {
    }

    /**
     * After clear, isNameInvalid returns true, since NONAME matches its prefix check.
     */
    public void clear() {
        this.icon = 0;
        this.name = "NONAME";
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof ControlAction) {
            ControlAction action = (ControlAction) object;
            // A missing serial equals only another missing serial.
            if ((Objects.equals(action.getSerial(), this.getSerial()) && (action.getNumber() == this.getNumber()))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Concatenates the parts without separators: serial "A1" and number 3 give "ActionViewA13".
     */
    public String getActionViewTag() {
        return "ActionView" + getSerial() + getNumber();
    }

    public String getAddress() {
        return address;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * A null name is replaced by "" in the field itself, so this getter never returns null, and
     * isNameInvalid still reports the empty name as invalid.
     */
    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getSerial() {
        return serial;
    }

    public boolean isNameInvalid() {
        return isNameInvalid(name);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public ControlAction(int actionNumber, String macAddress, String serial) {
        this.number = actionNumber;
        this.address = macAddress;
        this.serial = serial;
    }

    public boolean isNameInvalid(String name) {
        return name == null || name.equals("") || name.startsWith("NONAME");
    }

    public ControlAction(int number, String address, String serial, String name, int icon) {
        this.number = number;
        this.address = address;
        this.serial = serial;
        setName(name);
        setIcon(icon);
    }

    /**
     * A constant hash stays consistent with equals for any serial and number.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
