package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

/**
 * Callback triggered by calling the function to query the total number of room members.
 */
public interface ZIMRoomOnlineMemberCountQueriedCallback {
    /**
     * Callback triggered by calling the function to query the total number of room members.
     *
     * @param count       Total number of room members.
     * @param errorInfo   Error information. 0 represent succeed.
     *
     */
    void onRoomOnlineMemberCountQueried(int count, ZIMError errorInfo);
}
