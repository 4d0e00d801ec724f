/*
 * Enumerates device kinds with an integer code. The single constant Valtebex carries code 1, which
 * getType returns.
 */
package it.cybenex.app.and.model;

public enum DeviceType {

    Valtebex(1);

    private final int type;

    DeviceType(int type) {
        this.type = type;
    }

    /**
     * Every raw value, not just 1, yields Valtebex.
     */
    public static DeviceType fromRaw(int raw) {
        switch (raw) {
            case 1:
            default:
                return Valtebex;
        }
    }

    public int getType() {
        return type;
    }

}
