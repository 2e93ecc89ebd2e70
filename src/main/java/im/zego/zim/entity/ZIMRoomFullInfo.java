package im.zego.zim.entity;

/**
 * Full room information
 */
public class ZIMRoomFullInfo {
    public ZIMRoomInfo baseInfo; /* Room ID and name */
}
