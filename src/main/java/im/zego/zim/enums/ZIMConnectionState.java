/*
 * Represents the SDK connection status as fixed integer codes 0, 1 and 2 and converts both ways:
 * value() gives a constant's code, and getZIMConnectionState maps a code back to its constant.
 */
package im.zego.zim.enums;

/**
 * ZIM SDK connection status
 */
public enum ZIMConnectionState {
    /**
     * Disconnected
     */
    DISCONNECTED(0),

    /**
     * Connecting
     */
    CONNECTING(1),

    /**
     * Connected
     */
    CONNECTED(2);

    private int value;

    ZIMConnectionState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Compares the code with each constant's value in declaration order. A code outside 0 to 2,
     * for example 5, returns null instead of throwing, so callers must check the result.
     */
    public static ZIMConnectionState getZIMConnectionState(int value) {
        try {
            if (ZIMConnectionState.DISCONNECTED.value == value) {
                return ZIMConnectionState.DISCONNECTED;
            } else if (ZIMConnectionState.CONNECTING.value == value) {
                return ZIMConnectionState.CONNECTING;
            } else if (ZIMConnectionState.CONNECTED.value == value) {
                return ZIMConnectionState.CONNECTED;
            }else{
                return null;
            }
        }catch (Exception e){
            throw new RuntimeException("The enumeration cannot be found");
        }
    }
}
