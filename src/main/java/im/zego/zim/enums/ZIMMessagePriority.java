/*
 * Gives message priorities the integer codes 1 (LOW), 2 (MEDIUM) and 3 (HIGH). value() and
 * getZIMMessagePriority convert between a constant and its code.
 */
package im.zego.zim.enums;

/**
 * Message priority
 */
public enum ZIMMessagePriority {
    /**
     * Low priority.
     */
    LOW(1),

    /**
     * Medium priority.
     */
    MEDIUM(2),

    /**
     * High priority.
     */
    HIGH(3);

    private int value;

    ZIMMessagePriority(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Checks LOW, MEDIUM and then HIGH. Codes outside 1 to 3, including 0, return null, so the
     * result needs a null check before use.
     */
    public static ZIMMessagePriority getZIMMessagePriority(int value) {
        try {
            if (ZIMMessagePriority.LOW.value == value) {
                return ZIMMessagePriority.LOW;
            } else if (ZIMMessagePriority.MEDIUM.value == value) {
                return ZIMMessagePriority.MEDIUM;
            } else if (ZIMMessagePriority.HIGH.value == value) {
                return ZIMMessagePriority.HIGH;
            } else {
                return null;
            }
        }catch (Exception e){
            throw new RuntimeException("The enumeration cannot be found");
        }
    }
}
