package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMUserInfo;

import java.util.ArrayList;

/**
 * Room member query callback
 */
public interface ZIMMemberQueriedCallback {
    /**
     * Callback triggered by calling the function to query users in a room.
     *
     * @param memberList  One page of the room's members.
     * @param nextFlag    Flag for the next page; empty when this page is the last.
     * @param errorInfo   Error information. 0 represent succeed.
     *
     */
    void onMemberQueried(ArrayList<ZIMUserInfo> memberList, String nextFlag, ZIMError errorInfo);
}
