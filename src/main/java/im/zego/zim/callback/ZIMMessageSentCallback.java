package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMessage;

/**
 * Message sending callback
 */
public interface ZIMMessageSentCallback {
    /**
     * The callback triggered after a peer or room message is sent.
     *
     * @param message   The message as stored, with its message ID and timestamp.
     * @param errorInfo Error information. 0 represent succeed.
     *
     */
    void onMessageSent(ZIMMessage message, ZIMError errorInfo);
}
