package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessagePriority;
import im.zego.zim.enums.ZIMMessageType;

/**
 * Message, which can be of type ZIMTextMessage and ZIMCustomMessage.
 */
public class ZIMMessage {
    public String userID; /* User ID of the sender or receiver. */
    public long timestamp;
    public long messageID;
    /**
     * Type and priority stay null unless a subclass constructor sets them.
     */
    public ZIMMessageType type;
    public ZIMMessagePriority priority;
}
