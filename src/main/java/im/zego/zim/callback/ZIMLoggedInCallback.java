package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

/**
 * Login callback
 */
public interface ZIMLoggedInCallback {
    /**
     * The callback triggered by calling the function to log in to the ZIM system.
     *
     * @param errorInfo Error information. 0 represent succeed.
     *
     */
    void onLoggedIn(ZIMError errorInfo);
}
