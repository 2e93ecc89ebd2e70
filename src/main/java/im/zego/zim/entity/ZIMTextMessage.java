/*
 * Message whose content is a string, tagged with the TEXT type.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessagePriority;
import im.zego.zim.enums.ZIMMessageType;

/**
 * Text message
 */
public class ZIMTextMessage extends ZIMMessage {
    public String message; /* Message content */

    /**
     * LOW priority is preset here, and callers may reassign it.
     */
    public ZIMTextMessage(){
        this.type = ZIMMessageType.TEXT;
        this.priority = ZIMMessagePriority.LOW;
    }
}
