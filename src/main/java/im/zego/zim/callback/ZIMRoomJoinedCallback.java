package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMRoomFullInfo;

/**
 * Join room callback
 */
public interface ZIMRoomJoinedCallback {
    /**
     * The callback triggered by calling a room entering function.
     *
     * @param roomInfo  Information of the joined room.
     * @param errorInfo Error information. 0 represent succeed.
     *
     */
    void onRoomJoined(ZIMRoomFullInfo roomInfo, ZIMError errorInfo);
}
