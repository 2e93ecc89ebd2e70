package im.zego.zim.enums;

/**
 * Error code enumeration
 */
public enum ZIMErrorCode {
    /**
     * Succeed: 0 represent succeed.
     */
    SUCCESS(0),

    /**
     * Not specific error.
     */
    FAILED(1),

    /**
     * Invalid parameters.
     */
    PARAM_INVALID(6000001),

    /**
     * Not initialized with `create`.
     */
    NO_INIT(6000002),

    /**
     * Touching the limit.
     */
    TOUCH_LIMIT(6000003),

    /**
     * Invalid appid.
     */
    INVALID_APPID(6000004),

    /**
     * Uploading log failed.
     */
    UPLOAD_LOG_FAILED(6000010),

    /**
     * SDK login failed.
     */
    LOGIN_FAILED(6000101),

    /**
     * Login server error.
     */
    LOGIN_SERVER_ERROR(6000102),

    /**
     * Illegal token.
     */
    TOKEN_INVALID(6000103),

    /**
     * Network failed.
     */
    NETWORK_ERROR(6000104),

    /**
     * Token expired.
     */
    TOKEN_EXPIRED(6000106),

    /**
     * Incorrect version of the token.
     */
    TOKEN_VERSION_ERROR(6000107),

    /**
     * Calling the duplicate login interface.
     */
    ALREADY_LOGIN(6000111),

    /**
     * Operation without login.
     */
    NO_LOGIN(6000121),

    /**
     * ZIM service Disconnect.
     */
    ZIM_ERROR_CODE_CONNECTION_SERVICE_ERROR(6000150),

    /**
     * Message sending failed.
     */
    SEND_MESSAGE_FAILED(6000201),

    /**
     * Message server error.
     */
    MESSAGE_SERVER_ERROR(6000202),

    /**
     * Network error.
     */
    MESSAGE_NETWORK_ERROR(6000204),

    /**
     * Failed to send message as you are not in the room.
     */
    SEND_ROOM_MESSAGE_FAILED_FOR_NOT_IN_THE_ROOM(6000205),

    /**
     * Room does not exist.
     */
    ROOM_NOT_EXIST(6000301),

    /**
     * Server Error.
     */
    ROOM_SERVER_ERROR(6000302),

    /**
     * Creating room fail.
     */
    CREATE_ROOM_FAILED(6000303),

    /**
     * Entering room fail
     */
    JOIN_ROOM_FAILED(6000304),

    /**
     * Leaving room fail.
     */
    LEAVE_ROOM_FAILED(6000305),

    /**
     * Creating existing room.
     */
    CREATE_EXIST_ROOM(6000311),

    /**
     * Maximum number of rooms that can be created.
     */
    CREATE_ROOM_COUNT_LIMIT(6000312),

    /**
     * Maximum number of rooms that can be joined.
     */
    JOIN_ROOM_LIMIT(6000321);

    /**
     * Codes are not contiguous. SUCCESS and FAILED are 0 and 1, and the rest lie between 6000001
     * and 6000321 with gaps. An ordinal can never stand in for the code.
     */
    private int value;

    ZIMErrorCode(int value) {
        this.value = value;
    }

    /**
     * Returns the numeric code, not the position in the enum. For example, TOKEN_EXPIRED gives
     * 6000106, while its ordinal() would be 11.
     */
    public int value() {
        return value;
    }

    /**
     * A linear chain of comparisons, one per constant. An unlisted code such as 6000105 returns
     * null rather than throwing. Switching on that result without a null check raises a
     * NullPointerException.
     */
    public static ZIMErrorCode getZIMErrorCode(int value) {
        try {
            if (SUCCESS.value == value) {
                return SUCCESS;
            } else if (FAILED.value == value) {
                return FAILED;
            } else if (PARAM_INVALID.value == value) {
                return PARAM_INVALID;
            } else if (NO_INIT.value == value) {
                return NO_INIT;
            } else if (TOUCH_LIMIT.value == value) {
                return TOUCH_LIMIT;
            } else if (INVALID_APPID.value == value) {
                return INVALID_APPID;
            } else if (UPLOAD_LOG_FAILED.value == value) {
                return UPLOAD_LOG_FAILED;
            } else if (LOGIN_FAILED.value == value) {
                return LOGIN_FAILED;
            } else if (LOGIN_SERVER_ERROR.value == value) {
                return LOGIN_SERVER_ERROR;
            } else if (TOKEN_INVALID.value == value) {
                return TOKEN_INVALID;
            } else if (NETWORK_ERROR.value == value) {
                return NETWORK_ERROR;
            } else if (TOKEN_EXPIRED.value == value) {
                return TOKEN_EXPIRED;
            } else if (TOKEN_VERSION_ERROR.value == value) {
                return TOKEN_VERSION_ERROR;
            } else if (ALREADY_LOGIN.value == value) {
                return ALREADY_LOGIN;
            } else if (NO_LOGIN.value == value) {
                return NO_LOGIN;
            } else if (ZIM_ERROR_CODE_CONNECTION_SERVICE_ERROR.value == value) {
                return ZIM_ERROR_CODE_CONNECTION_SERVICE_ERROR;
            } else if (SEND_MESSAGE_FAILED.value == value) {
                return SEND_MESSAGE_FAILED;
            } else if (MESSAGE_SERVER_ERROR.value == value) {
                return MESSAGE_SERVER_ERROR;
            } else if (MESSAGE_NETWORK_ERROR.value == value) {
                return MESSAGE_NETWORK_ERROR;
            } else if (SEND_ROOM_MESSAGE_FAILED_FOR_NOT_IN_THE_ROOM.value == value) {
                return SEND_ROOM_MESSAGE_FAILED_FOR_NOT_IN_THE_ROOM;
            } else if (ROOM_NOT_EXIST.value == value) {
                return ROOM_NOT_EXIST;
            } else if (ROOM_SERVER_ERROR.value == value) {
                return ROOM_SERVER_ERROR;
            } else if (CREATE_ROOM_FAILED.value == value) {
                return CREATE_ROOM_FAILED;
            } else if (JOIN_ROOM_FAILED.value == value) {
                return JOIN_ROOM_FAILED;
            } else if (LEAVE_ROOM_FAILED.value == value) {
                return LEAVE_ROOM_FAILED;
            } else if (CREATE_EXIST_ROOM.value == value) {
                return CREATE_EXIST_ROOM;
            } else if (CREATE_ROOM_COUNT_LIMIT.value == value) {
                return CREATE_ROOM_COUNT_LIMIT;
            } else if (JOIN_ROOM_LIMIT.value == value) {
                return JOIN_ROOM_LIMIT;
            } else {
                // Reached for any code without a branch above. This includes a constant added to
                // the enum but not to this chain, so each new constant needs its own branch.
                return null;
            }
        }catch (Exception e){
            throw new RuntimeException("The enumeration cannot be found");
        }
    }
}
