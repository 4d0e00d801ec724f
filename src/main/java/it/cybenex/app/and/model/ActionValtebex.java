package it.cybenex.app.and.model;

/**
 * Valtebex-specific action type, so DeviceValtebex's list holds only this subtype.
 */
public class ActionValtebex extends ControlAction {

    public ActionValtebex() {
        super();
    }

    public ActionValtebex(int number, String address, String serial) {
        super(number, address, serial);
    }

    public ActionValtebex(int number, String address, String serial, String name, int icon) {
        super(number, address, serial, name, icon);
    }

}
