/*
 * Holds a call's outcome for callbacks: an error-code enum, left null for unlisted native codes,
 * and a description.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMErrorCode;

/**
 * Error information
 */
public class ZIMError {
    public ZIMErrorCode code; /* Error code */
    public String message; /* Error description */

    public void setCode(ZIMErrorCode code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
