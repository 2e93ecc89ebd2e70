/*
 * Tags the kind of a message with integer codes, 1 for TEXT and 2 for CUSTOM. The message
 * subclasses set these in their constructors.
 */
package im.zego.zim.enums;

/**
 * Message type
 */
public enum ZIMMessageType {
    /**
     * Text message.
     */
    TEXT(1),

    /**
     * Custom message.
     */
    CUSTOM(2);

    private int value;

    ZIMMessageType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Any code other than 1 or 2, such as 0, returns null.
     */
    public static ZIMMessageType getZIMMessageType(int value) {
        try {
            if (ZIMMessageType.TEXT.value == value) {
                return ZIMMessageType.TEXT;
            } else if (ZIMMessageType.CUSTOM.value == value) {
                return ZIMMessageType.CUSTOM;
            } else {
                return null;
            }
        }catch (Exception e){
            throw new RuntimeException("The enumeration cannot be found");
        }
    }
}
