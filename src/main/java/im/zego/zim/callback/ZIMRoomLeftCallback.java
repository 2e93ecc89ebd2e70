package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

/**
 * Exit room callback
 */
public interface ZIMRoomLeftCallback {
    /**
     * The callback triggered by calling a room exiting function.
     *
     * @param errorInfo Error information. 0 represent succeed.
     *
     */
    void onRoomLeft(ZIMError errorInfo);
}
