package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMessage;

import java.util.ArrayList;

/**
 * Query message callback
 */
public interface ZIMMessageQueriedCallback {

    /**
     * Callback triggered by querying historical messages of a peer chat.
     *
     * @param messageList Retrieve historical message list. The message content can be a ZIMTextMessage or ZIMCustomMessage.
     * @param errorInfo   Error information. 0 represent succeed.
     *
     */
    void onMessageQueried(ArrayList<ZIMMessage> messageList, ZIMError errorInfo);
}
