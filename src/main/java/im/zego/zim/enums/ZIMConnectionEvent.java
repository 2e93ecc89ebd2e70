/*
 * Maps connection events to the integer codes 0, 1 and 2 and back. value() gives an event's code,
 * and getZIMConnectionEvent compares the integer against the three events in declaration order,
 * returning null for any other integer.
 */
package im.zego.zim.enums;

/**
 * Connection event
 */
public enum ZIMConnectionEvent {

    /**
     * Success.
     */
    SUCCESS(0),

    /**
     * Actively logged in.
     */
    ACTIVE_LOGIN(1),

    /**
     * Actively logged out.
     */
    ACTIVE_LOGOUT(2);

    /**
     * Code compared by getZIMConnectionEvent; for example 2 matches ACTIVE_LOGOUT, while 3 matches
     * nothing and gives null.
     */
    private int value;

    ZIMConnectionEvent(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Values outside 0–2 return null.
     */
    public static ZIMConnectionEvent getZIMConnectionEvent(int value) {
        try {
            if (ZIMConnectionEvent.SUCCESS.value == value) {
                return ZIMConnectionEvent.SUCCESS;
            } else if (ZIMConnectionEvent.ACTIVE_LOGIN.value == value) {
                return ZIMConnectionEvent.ACTIVE_LOGIN;
            } else if (ZIMConnectionEvent.ACTIVE_LOGOUT.value == value) {
                return ZIMConnectionEvent.ACTIVE_LOGOUT;
            } else {
                return null;
            }
        }catch (Exception e){
            throw new RuntimeException("The enumeration cannot be found");
        }
    }
}
