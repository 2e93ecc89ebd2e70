package im.zego.zim;

import android.app.Application;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.callback.ZIMLogUploadedCallback;
import im.zego.zim.callback.ZIMLoggedInCallback;
import im.zego.zim.callback.ZIMMemberQueriedCallback;
import im.zego.zim.callback.ZIMMessageQueriedCallback;
import im.zego.zim.callback.ZIMMessageSentCallback;
import im.zego.zim.callback.ZIMRoomCreatedCallback;
import im.zego.zim.callback.ZIMRoomJoinedCallback;
import im.zego.zim.callback.ZIMRoomLeftCallback;
import im.zego.zim.callback.ZIMRoomOnlineMemberCountQueriedCallback;
import im.zego.zim.callback.ZIMTokenRenewedCallback;
import im.zego.zim.entity.ZIMCacheConfig;
import im.zego.zim.entity.ZIMLogConfig;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMQueryMemberConfig;
import im.zego.zim.entity.ZIMQueryMessageConfig;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.internal.ZIMImpl;

/**
 * ZEGO Instant Messaging SDK
 */
abstract public class ZIM {

    /**
     * Gets the version of the ZIM SDK currently in use.
     *
     * @return Returns the SDK version.
     *
     */
    static public String getVersion() {
        // Static, so the version can be read without creating an instance; the answer comes from
        // ZIMImpl rather than from any ZIM object.
        return ZIMImpl.getVersion();
    }

    /**
     * Create ZIM instance to init the ZIM SDK.
     *
     * @param appID     The ZEGO project ID.
     * @param context   The application, used as the SDK's context.
     * @return Returns ZIM instances.
     *
     */
    static public ZIM create(long appID, Application context){
        // This is the only way shown to get a ZIM. The class is abstract, so the object returned
        // is whatever subclass ZIMImpl supplies. The appID and Application are passed on as given.
        return ZIMImpl.createZIM(appID, context);
    }

    /**
     * Destroy the ZIM SDK
     *
     */
    abstract public void destroy();

    /**
     * Set the log configuration.
     *
     * @param config     Log configuration.
     *
     */
    static public void setLogConfig(ZIMLogConfig config){
        // Static and forwarded to ZIMImpl, so the setting applies at class level rather than to
        // one instance. Fields left unset arrive as a null path and a size of 0.
        ZIMImpl.setLogConfig(config);
    }

    /**
     * Set cache configuration.
     *
     * @param config    Cache configuration.
     *
     */
    static public void setCacheConfig(ZIMCacheConfig config){
        // Also static and forwarded as is. A ZIMCacheConfig whose cachePath was never assigned is
        // passed on with a null path.
        ZIMImpl.setCacheConfig(config);
    }

    /**
     * Set the ZIMEventHandler callback.
     *
     * @param eventHandler ZIMEventHandler callback.
     *
     */
    abstract public void setEventHandler(ZIMEventHandler eventHandler);


    /**
     * Log in to the ZIM system.
     *
     * @param userInfo  The user's information.
     * @param token     Token.
     * @param callback  The callback triggered by calling the function to log in to the ZIM system.
     *
     */
    abstract public void login(ZIMUserInfo userInfo, String token, ZIMLoggedInCallback callback);

    /**
     * Upload log files.
     *
     * @param callback   The callback triggered by calling the function to upload log files.
     *
     */
    abstract public void uploadLog(ZIMLogUploadedCallback callback);

    /**
     * Log out of the ZIM system.
     *
     */
    abstract public void logout();

    /**
     * Renew the token.
     * Use this function together with the ``onTokenWillExpire`` callback.
     *
     * @param token     Token.
     * @param callback  The callback triggered by calling the function to renew the token.
     *
     */
     abstract public void renewToken(String token, ZIMTokenRenewedCallback callback);

    /**
     * Send a peer message. You can send only a custom message or a text message using this function.
     *
     * @param message   Message content, which is a ZIMTextMessage or a ZIMCustomMessage.
     * @param userID    ID of the user who receives the message.
     * @param callback  The callback triggered by calling the message sending function after the message is sent.
     *
     */
    abstract public void sendPeerMessage(ZIMMessage message, String userID, ZIMMessageSentCallback callback);

    /**
     * Send a message in a Room. You can send only a custom message or a text message using this function.
     *
     * @param message   Message content, which is a ZIMTextMessage or a ZIMCustomMessage.
     * @param roomID    Room ID, which is the unique identifier of a room.
     * @param callback  The callback triggered by calling the message sending function after the message is sent.
     *
     */
    abstract public void sendRoomMessage(ZIMMessage message, String roomID, ZIMMessageSentCallback callback);

    /**
     * Query history messages of a peer conversation.
     *
     * @param userID    ID of the peer user of the conversation.
     * @param config    Message query configurations, including reverse ordering and message offset configurations.
     * @param callback  The callback triggered by querying history messages of a conversation.
     *
     */
    abstract public void queryPeerMessage(String userID, ZIMQueryMessageConfig config, ZIMMessageQueriedCallback callback);

    /**
     * Create a room.
     *
     * @param roomInfo  The room information, including the room ID and room name.
     * @param callback  The callback triggered by calling the function to create a room.
     *
     */
    abstract  public void createRoom(ZIMRoomInfo roomInfo, ZIMRoomCreatedCallback callback);

    /**
     * Joins a room.
     *
     * @param roomID    Room ID, which is the unique identifier of a room.
     * @param callback  The callback triggered by calling a room entering function.
     *
     */
    abstract public void joinRoom(String roomID, ZIMRoomJoinedCallback callback);

    /**
     * Leaves a room.
     *
     * @param roomID Room ID, which is the unique identifier of a room.
     * @param callback The callback triggered by calling a room exiting function.
     *
     */
    abstract public void leaveRoom(String roomID, ZIMRoomLeftCallback callback);

    /**
     * Queries the users that are in a room.
     *
     * @param roomID     Room ID, which is the unique identifier of a room.
     * @param config     Query configurations, including the flag for the page of the room member list and the number of members per page of the room member list.
     * @param callback   Callback triggered by calling the function to query users in a room.
     *
     */
    abstract public void queryRoomMember(String roomID, ZIMQueryMemberConfig config, ZIMMemberQueriedCallback callback);

    /**
     * Queries the total number of the users that are in a room.
     *
     * @param roomID   Room ID, which is the unique identifier of a room.
     * @param callback Callback triggered by calling the function to query the total number of the users that are in a room.
     *
     */
    abstract public void queryRoomOnlineMemberCount(String roomID, ZIMRoomOnlineMemberCountQueriedCallback callback);
}
