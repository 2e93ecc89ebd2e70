package im.zego.zim.callback;

import im.zego.zim.ZIM;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Event notifications
 */
public abstract class ZIMEventHandler {

    /**
     * When ZIM SDK error, the error callback.
     *
     * @param zim       ZIM instance.
     * @param errorInfo Error information.
     *
     */
    public void onError(ZIM zim, ZIMError errorInfo) {}

    /**
     * the callback for ZIM SDK connection status changes.
     *
     * @param zim       ZIM instance.
     * @param state     Connection status.
     * @param event     Changed event.
     * @param extendedData   Extended information.
     *
     */
    public void onConnectionStateChanged(ZIM zim, ZIMConnectionState state, ZIMConnectionEvent event, JSONObject extendedData) {}

    /**
     * the callback when the token is about to expire.
     *
     * @param zim       ZIM instance.
     * @param second    Remaining time of token validity, in seconds.
     *
     */
    public void onTokenWillExpire(ZIM zim, int second) {}

    /**
     * the delegate that is called when a message is received from a peer chat.
     *
     * @param zim         ZIM instance.
     * @param messageList Message list. The message content can be a ZIMTextMessage or ZIMCustomMessage.
     * @param fromUserID  The ID of the user who sent the messages.
     *
     */
    public void onReceivePeerMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromUserID){}

    /**
     * Receive room messages.
     *
     * @param zim        ZIM instance.
     * @param messageList Message list. The message content can be a ZIMTextMessage or ZIMCustomMessage.
     * @param fromRoomID  The room ID from which the message is sent.
     *
     */
    public void onReceiveRoomMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromRoomID){}

    /**
     * Called when other room members join a room.
     *
     * @param zim        ZIM instance
     * @param memberList The information of users who join a room.
     * @param roomID     The ID of the room that is joined.
     *
     */
    public void onRoomMemberJoined(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) {}

    /**
     * Called when other room members leave a room.
     *
     * @param zim       ZIM instance.
     * @param memberList The information of users who leave a room.
     * @param roomID    The ID of the room that is exited.
     *
     */
    public void onRoomMemberLeft(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) {}

    /**
     * Room status change callback.
     *
     * @param zim             ZIM instance.
     * @param state           Room status.
     * @param event           Status information of a room.
     * @param extendedData    Extended information.
     * @param roomID          ID of the room where the status changes.
     *
     */
    public void onRoomStateChanged(ZIM zim, ZIMRoomState state, ZIMRoomEvent event, JSONObject extendedData, String roomID) {}
}
