package im.zego.zim.entity;

/**
 * User information
 */
public class ZIMUserInfo {
    public String userID; /* User ID */
    public String userName; /* User name */
}
