/*
 * Concrete Valtebex device that adds a list of ActionValtebex actions and optional system info to
 * the ControlDevice fields. Actions are added with addAction or setActions, listed as plain
 * ControlAction through getActions, and emptied by removeActions.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Valtebex device; the actions list always starts empty and is never null.
 */
public class DeviceValtebex extends ControlDevice implements Serializable {

    @Expose
    protected List<ActionValtebex> actions = new ArrayList<>();
    @Expose
    protected ValtebexSystemInfo systemInfo;

    public DeviceValtebex() {
    }

    public void addAction(ActionValtebex action) {
        actions.add(action);
    }

    @Override
    public List<ControlAction> getActions() {
        // Returns a fresh list holding the same action objects. Adding to it leaves the device
        // unchanged, but editing an action in it edits the device's action.
        List<ControlAction> result = new ArrayList<>();
        result.addAll(actions);
        return result;
    }

    public ValtebexSystemInfo getSystemInfo() {
        return systemInfo;
    }

    @Override
    public void removeActions() {
        actions.clear();
    }

    public void setActions(List<ActionValtebex> actions) {
        // Appends rather than replaces, so call removeActions first to swap the list.
        this.actions.addAll(actions);
    }

    public void setSystemInfo(ValtebexSystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public DeviceValtebex(DeviceType type, String serial) {
        super(type, serial);
    }

    public DeviceValtebex(DeviceType type, String address, String serial, boolean needPin, boolean needDate, int counter, String name) {
        super(type, address, serial, needPin, needDate, counter, name);
    }

}
