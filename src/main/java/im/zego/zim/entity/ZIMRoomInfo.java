package im.zego.zim.entity;

/**
 * Room information
 */
public class ZIMRoomInfo {
    /**
     * Both fields are null until assigned; createRoom takes this object.
     */
    public String roomName;  /* Room name */
    public String roomID;  /* Room ID */
}
