package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

/**
 * Token renewal callback
 */
public interface ZIMTokenRenewedCallback {
    /**
     * The callback triggered by calling the function to renew the token.
     *
     * @param token     The renewed token.
     * @param errorInfo Error information. 0 represent succeed.
     *
     */
    void onTokenRenewed(String token, ZIMError errorInfo);
}
