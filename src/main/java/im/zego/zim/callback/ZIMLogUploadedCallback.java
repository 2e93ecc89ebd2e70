package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

/**
 * Log upload callback
 */
public interface ZIMLogUploadedCallback {
    /**
     * The callback triggered by calling the function to upload log files.
     *
     * @param errorInfo Error information. 0 represent succeed.
     *
     */
    void onLogUploaded(ZIMError errorInfo);
}
