/*
 * Room membership status with the codes 0 (DISCONNECTED), 1 (CONNECTING) and 2 (CONNECTED), the
 * same numbering ZIMConnectionState uses. value() and getZIMRoomState convert between a constant
 * and its code.
 */
package im.zego.zim.enums;

/**
 * Room status
 */

public enum ZIMRoomState {
    /***
     Not in the room.
     */
    DISCONNECTED(0),
    /**
     * Establishing a connection.
     */
    CONNECTING(1),
    /**
     * Connected to the room.
     */
    CONNECTED(2);

    private int value;

    ZIMRoomState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unknown codes, for example 3 or -1, return null and do not throw.
     */
    public static ZIMRoomState getZIMRoomState(int value) {
        try {
            if (ZIMRoomState.DISCONNECTED.value == value) {
                return ZIMRoomState.DISCONNECTED;
            } else if (ZIMRoomState.CONNECTING.value == value) {
                return ZIMRoomState.CONNECTING;
            } else if (ZIMRoomState.CONNECTED.value == value) {
                return ZIMRoomState.CONNECTED;
            } else {
                return null;
            }
        }catch (Exception e){
            throw new RuntimeException("The enumeration cannot be found");
        }
    }
}
