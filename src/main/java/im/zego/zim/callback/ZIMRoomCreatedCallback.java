package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMRoomFullInfo;

/**
 * Room creation callback
 */
public interface ZIMRoomCreatedCallback {
    /**
     * The callback triggered by calling the function to create a room.
     *
     * @param roomInfo  Information of the created room.
     * @param errorInfo Error information. 0 represent succeed.
     *
     */
    void onRoomCreated(ZIMRoomFullInfo roomInfo, ZIMError errorInfo);
}
