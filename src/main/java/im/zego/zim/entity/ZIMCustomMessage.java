/*
 * Message whose content is raw bytes, tagged with the CUSTOM type.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessagePriority;
import im.zego.zim.enums.ZIMMessageType;

/**
 * Custom message
 */
public class ZIMCustomMessage extends ZIMMessage {
    public byte[] message; /* Message content */

    /**
     * The type and priority presets sit in public fields, so callers may reassign them.
     */
    public ZIMCustomMessage(){
        this.type = ZIMMessageType.CUSTOM;
        this.priority = ZIMMessagePriority.LOW;
    }
}
