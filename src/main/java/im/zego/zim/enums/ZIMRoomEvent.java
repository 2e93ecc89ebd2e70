/*
 * Gives the reasons for a room status change the integer codes 0 through 8, in declaration order,
 * and converts between constants and codes. ZIMEventHandler's room state callback receives one of
 * these together with the new ZIMRoomState and the room ID.
 */
package im.zego.zim.enums;

/**
 * Room event
 */
public enum ZIMRoomEvent {

    /**
     * Success.
     */
    SUCCESS(0),

    /**
     * Network problem.
     */
    NETWORK_INTERRUPTED(1),

    /**
     * Connection lost.
     */
    NETWORK_DISCONNECTED(2),

    /**
     * Room does not exist.
     */
    ROOM_NOT_EXIST(3),

    /**
     * Actively created.
     */
    ACTIVE_CREATE(4),

    /**
     * Create failed.
     */
    CREATE_FAILED(5),

    /**
     * Actively entered the room.
     */
    ACTIVE_ENTER(6),

    /**
     * Entering room fail by any reason except roomDoesNotExist.
     */
    ENTER_FAILED(7),

    /**
     * Kicked out room.
     */
    KICKED_OUT(8);

    /**
     * The codes run consecutively from 0, so for every constant shown here the code equals its
     * declaration position, for example KICKED_OUT is 8.
     */
    private int value;

    ZIMRoomEvent(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Walks the constants in declaration order and returns the first whose code matches. A
     * negative code or any code above 8, such as 9, returns null, so a caller that dereferences
     * the result must check it first.
     */
    public static ZIMRoomEvent getZIMRoomEvent(int value) {
        try {
            if (ZIMRoomEvent.SUCCESS.value == value) {
                return ZIMRoomEvent.SUCCESS;
            } else if (ZIMRoomEvent.NETWORK_INTERRUPTED.value == value) {
                return ZIMRoomEvent.NETWORK_INTERRUPTED;
            } else if (ZIMRoomEvent.NETWORK_DISCONNECTED.value == value) {
                return ZIMRoomEvent.NETWORK_DISCONNECTED;
            } else if (ZIMRoomEvent.ROOM_NOT_EXIST.value == value) {
                return ZIMRoomEvent.ROOM_NOT_EXIST;
            } else if (ZIMRoomEvent.ACTIVE_CREATE.value == value) {
                return ZIMRoomEvent.ACTIVE_CREATE;
            } else if (ZIMRoomEvent.CREATE_FAILED.value == value) {
                return ZIMRoomEvent.CREATE_FAILED;
            } else if (ZIMRoomEvent.ACTIVE_ENTER.value == value) {
                return ZIMRoomEvent.ACTIVE_ENTER;
            } else if (ZIMRoomEvent.ENTER_FAILED.value == value) {
                return ZIMRoomEvent.ENTER_FAILED;
            } else if (ZIMRoomEvent.KICKED_OUT.value == value) {
                return ZIMRoomEvent.KICKED_OUT;
            } else {
                return null;
            }
        }catch (Exception e){
            throw new RuntimeException("The enumeration cannot be found");
        }
    }
}
