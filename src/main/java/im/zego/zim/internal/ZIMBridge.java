/*
 * Connects a native messaging engine to Java: static native methods take a long handle and issue
 * requests, and the native side reports back through the static on... methods. Each on... method
 * posts a Runnable to ZIMImpl.uiHandler, maps the handle back to its ZIMImpl instance, and then
 * does one of two things. It either finds a one-shot callback by sequence in one of that
 * instance's maps, invokes it and removes it, or it forwards an unsolicited event to the
 * instance's eventHandler. Results arrive as ints and JSON strings, and the private helpers turn
 * them into ZIMError, ZIMMessage and ZIMUserInfo objects, decoding Base64 message bodies.
 */
package im.zego.zim.internal;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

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
import im.zego.zim.entity.ZIMCustomMessage;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMRoomFullInfo;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMMessagePriority;
import im.zego.zim.enums.ZIMMessageType;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; all per-instance state lives in the ZIMImpl found through the
 * handle, so any number of handles can share these static entry points.
 */
public final class ZIMBridge {
    public static native String getVersion();

    /**
     * The returned long is the handle that every other handle-taking method here expects, and that
     * ZIMImpl.getInstance uses to find the Java instance when a result comes back.
     */
    public static native long create(long appID, Context context);

    public static native void destroy(long handle);

    /**
     * setLogConfig and setCacheConfig take no handle, so their effect is not bound to any single
     * value returned by create.
     */
    public static native void setLogConfig(String logPath, long logSize);

    public static native void setCacheConfig(String cacheDir);

    /**
     * The outcome is delivered later through onLoggedIn, which looks up the waiting callback by
     * its sequence argument.
     */
    public static native int login(long handle, String userID, String userName, String token);

    public static native void logout(long handle);

    public static native int uploadLog(long handle);

    public static native int renewToken(long handle, String token);

    public static native ClassLoader getNetworkStateClassLoad();

    /**
     * The arguments are final because they are captured by a Runnable that runs after this method
     * returns. The map entry is removed even when no callback was found, so each sequence is
     * answered at most once.
     */
    public static void onLogUploaded(final long handle, final int errorCode, final String description, final int sequence) {
        // Posting moves delivery onto the looper thread of ZIMImpl.uiHandler instead of the thread
        // that called into Java, so the user callback runs there.
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                ZIMLogUploadedCallback zimLogUploadedCallback = zim.logUploadedCallbacks.get(sequence);
                if (zimLogUploadedCallback != null) {
                    ZIMError zimError = new ZIMError();
                    // The raw int is mapped to the ZIMErrorCode enum and the native description
                    // becomes the message; every error built in this class follows this same
                    // two-step pattern.
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    zimError.setMessage(description);
                    zimLogUploadedCallback.onLogUploaded(zimError);
                }
                zim.logUploadedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * This is a broadcast event with no sequence, so no map is touched; if no eventHandler is set,
     * the error is dropped silently.
     */
    public static void onError(final long handle, final int errorCode, final String description) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    ZIMError zimError = new ZIMError();
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    zimError.setMessage(description);
                    eventHandler.onError(zim, zimError);
                }
            }
        });
    }

    public static void onLoggedIn(final long handle, final int errorCode, final String description, final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                ZIMLoggedInCallback zimLoggedInCallback = zim.loggedInCallbacks.get(sequence);
                if (zimLoggedInCallback != null) {
                    ZIMError zimError = new ZIMError();
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    zimError.setMessage(description);
                    zimLoggedInCallback.onLoggedIn(zimError);
                }
                // The removal sits outside the null check, so a sequence with no registered
                // callback is still cleared.
                zim.loggedInCallbacks.remove(sequence);
            }
        });
    }

    /**
     * extendedData goes through getJsonObject, so malformed text reaches the handler as an empty
     * JSONObject instead of raising an exception.
     */
    public static void onConnectionStateChanged(final long handle, final int state, final int event, final String extendedData) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onConnectionStateChanged(zim, ZIMConnectionState.getZIMConnectionState(state), ZIMConnectionEvent.getZIMConnectionEvent(event), getJsonObject(extendedData));
                }
            }
        });
    }

    public static void onRoomStateChanged(final long handle, final int state, final int event, final String extendedData, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                // A handle that no longer maps to an instance is ignored here instead of being
                // dereferenced.
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onRoomStateChanged(zim, ZIMRoomState.getZIMRoomState(state), ZIMRoomEvent.getZIMRoomEvent(event), getJsonObject(extendedData), roomID);
                    }
                }
            }
        });
    }

    /**
     * The second count is passed to the handler unchanged, with no conversion.
     */
    public static void onTokenWillExpire(final long handle, final int second) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onTokenWillExpire(zim, second);
                }
            }
        });
    }

    /**
     * The new token travels alongside the error, so the callback receives both even when errorCode
     * reports a failure.
     */
    public static void onTokenReNewed(final long handle, final String token, final int errorCode, final String description, final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                ZIMTokenRenewedCallback zimTokenRenewedCallback = zim.tokenRenewedCallbacks.get(sequence);
                if (zimTokenRenewedCallback != null) {
                    ZIMError zimError = new ZIMError();
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    zimError.setMessage(description);
                    zimTokenRenewedCallback.onTokenRenewed(token, zimError);
                }
                zim.tokenRenewedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * The sequence returned here is the key later used to find the callback in onMessageSent.
     */
    public static native int sendPeerMessage(long handle, byte[] message, int messageLength, String toUserID, int priority, int messageType);

    /**
     * Same shape as sendPeerMessage but addressed to a room: the caller supplies the byte array
     * and its length separately, and priority and messageType as raw ints.
     */
    public static native int sendRoomMessage(long handle, byte[] message, int messageLength, String toRoomID, int priority, int messageType);

    /**
     * The peer query pages from a message ID while the room query pages from a timestamp; both cap
     * the result at maxCount and take a reverse flag for direction.
     */
    public static native int queryPeerMessage(long handle, String fromUserID, long messageID, int maxCount, boolean reverse);

    public static native int queryRoomMessage(long handle, String roomID, long timestamp, int maxCount, boolean reverse);


    /**
     * Handles the completion of a send. If the JSON is unreadable, getJsonObject yields an empty
     * object and getInt("type") then throws JSONException. The handler logs it and rethrows it as
     * a RuntimeException out of run(), while the finally block still clears the entry.
     */
    public static void onMessageSent(final long handle, final int sequence, final String messageObjectJson, final int errorCode, final String description) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);

                ZIMMessageSentCallback zimMessageSentCallback = zim.messageSentCallbacks.get(sequence);
                // This return comes before the try, so an unknown sequence leaves the map
                // untouched and never parses the JSON.
                if (zimMessageSentCallback == null) return;

                JSONObject msgObj = getJsonObject(messageObjectJson);

                try {
                    ZIMMessage zimMessage = getZIMMessageFromJson(msgObj);
                    ZIMError zimError = new ZIMError();
                    zimError.setMessage(description);
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));

                    zimMessageSentCallback.onMessageSent(zimMessage, zimError);
                } catch (JSONException e) {
                    Log.e("ZIM", "[onMessageSent] Can not parse the message!");
                    throw new RuntimeException("[ZIM] [onMessageSent] error");
                } finally {
                    // Runs on success and on a parse failure alike, so a failed parse cannot leave
                    // a stale callback behind.
                    zim.messageSentCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * An unparseable messageArrayJson becomes an empty JSONArray, so the handler is still called,
     * with an empty list. A well-formed array with a bad element instead aborts the whole
     * delivery.
     */
    public static void onReceivePeerMessage(final long handle, final String messageArrayJson, final String fromUserID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) return;

                // Parsing happens only after the handler check, so nothing is decoded when no one
                // is listening.
                JSONArray messageArray = getJsonArray(messageArrayJson);
                try {
                    ArrayList<ZIMMessage> zimMessageList = getZIMMessageListFromJson(messageArray);
                    eventHandler.onReceivePeerMessage(zim, zimMessageList, fromUserID);
                } catch (JSONException e) {
                    Log.e("ZIM", "[onReceivePeerMessage] Can not parse the message!");
                    throw new RuntimeException("[ZIM] [onReceivePeerMessage] error");
                }
            }
        });
    }

    /**
     * Mirrors onReceivePeerMessage, passing fromRoomID where the peer variant passes fromUserID.
     */
    public static void onReceiveRoomMessage(final long handle, final String messageArrayJson, final String fromRoomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) return;

                JSONArray messageArray = getJsonArray(messageArrayJson);
                try {
                    ArrayList<ZIMMessage> zimMessageList = getZIMMessageListFromJson(messageArray);
                    eventHandler.onReceiveRoomMessage(zim, zimMessageList, fromRoomID);
                } catch (JSONException e) {
                    Log.e("ZIM", "[onReceiveRoomMessage] Can not parse the message!");
                    throw new RuntimeException("[ZIM] [onReceiveRoomMessage] error");
                }
            }
        });
    }

    /**
     * Combines the sequence lookup of onMessageSent with the array parsing of the receive events;
     * the finally block removes the entry even when an element fails to parse.
     */
    public static void onMessageQueried(final long handle, final int sequence, final String messageArrayJson, final int errorCode, final String description) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                ZIMMessageQueriedCallback zimMessageQueriedCallback = zim.messageQueriedCallbacks.get(sequence);
                if (zimMessageQueriedCallback == null) return;

                JSONArray messageArray = getJsonArray(messageArrayJson);
                try {
                    ArrayList<ZIMMessage> zimMessageList = getZIMMessageListFromJson(messageArray);
                    ZIMError zimError = new ZIMError();
                    zimError.setMessage(description);
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    zimMessageQueriedCallback.onMessageQueried(zimMessageList, zimError);
                } catch (JSONException e) {
                    Log.e("ZIM", "[onMessageQueried] Can not parse the message!");
                    throw new RuntimeException("[ZIM] [onMessageQueried] error");
                } finally {
                    zim.messageQueriedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * createRoom, joinRoom, leaveRoom and the two member queries all take the handle and a roomID;
     * their outcomes arrive in the matching on... methods below, keyed by sequence.
     */
    public static native int createRoom(long handle, String roomID, String roomName);

    public static native int joinRoom(long handle, String roomID);

    public static native int leaveRoom(long handle, String roomID);

    /**
     * The nextFlag passed here is the same kind of string that onMemberQueried hands back, so a
     * caller can feed one page's value into the next request.
     */
    public static native int queryRoomMember(long handle, String roomID, int count, String nextFlag);

    public static native int queryRoomOnlineMemberCount(long handle, String roomID);

    /**
     * Builds a ZIMRoomFullInfo whose only populated part is baseInfo, filled from roomID and
     * roomName; any other fields keep their defaults.
     */
    public static void onRoomCreated(final long handle, final int sequence, final String roomID, final String roomName,
                                     final int errorCode, final String description) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                // Unlike the earlier handlers, the room handlers check for a missing instance
                // before touching its maps.
                if (zim == null) return;
                ZIMRoomCreatedCallback zimRoomCreatedCallback = zim.roomCreatedCallbacks.get(sequence);
                if (zimRoomCreatedCallback == null) return;
                ZIMRoomInfo zimRoomInfo = new ZIMRoomInfo();
                zimRoomInfo.roomID = roomID;
                zimRoomInfo.roomName = roomName;

                ZIMRoomFullInfo zimRoomFullInfo = new ZIMRoomFullInfo();
                zimRoomFullInfo.baseInfo = zimRoomInfo;

                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(description);
                zimRoomCreatedCallback.onRoomCreated(zimRoomFullInfo, zimError);
                // Removal happens after the callback returns.
                zim.roomCreatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Same construction as onRoomCreated, delivered to the roomJoinedCallbacks entry for this
     * sequence.
     */
    public static void onRoomJoined(final long handle, final int sequence, final String roomID, final String roomName,
                                    final int errorCode, final String description) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) return;
                ZIMRoomJoinedCallback zimRoomJoinedCallback = zim.roomJoinedCallbacks.get(sequence);
                if (zimRoomJoinedCallback == null) return;
                ZIMRoomInfo zimRoomInfo = new ZIMRoomInfo();
                zimRoomInfo.roomID = roomID;
                zimRoomInfo.roomName = roomName;

                ZIMRoomFullInfo zimRoomFullInfo = new ZIMRoomFullInfo();
                zimRoomFullInfo.baseInfo = zimRoomInfo;

                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(description);
                zimRoomJoinedCallback.onRoomJoined(zimRoomFullInfo, zimError);
                zim.roomJoinedCallbacks.remove(sequence);
            }
        });
    }

    public static void onRoomLeft(final long handle, final int sequence, final int errorCode, final String description) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) return;
                // Here the lookup itself removes the entry, so it is gone before the callback
                // runs, unlike the get-then-remove order used elsewhere.
                ZIMRoomLeftCallback zimRoomLeftCallback = zim.roomLeftCallbacks.remove(sequence);
                if (zimRoomLeftCallback == null) return;
                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(description);
                zimRoomLeftCallback.onRoomLeft(zimError);
                zim.roomLeftCallbacks.remove(sequence);
            }
        });
    }

    /**
     * nextFlag is passed through unchanged beside the parsed member list; an unparseable
     * memberArrayJson yields an empty list rather than an exception.
     */
    public static void onMemberQueried(final long handle, final int sequence, final String memberArrayJson, final String nextFlag,
                                       final int errorCode, final String description) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) return;
                ZIMMemberQueriedCallback zimMemberQueriedCallback = zim.memberQueriedCallbacks.get(sequence);
                if (zimMemberQueriedCallback == null) return;


                JSONArray memberArray = getJsonArray(memberArrayJson);
                try {
                    ArrayList<ZIMUserInfo> zimUserInfoList = getZIMUserInfoListFromJson(memberArray);
                    ZIMError zimError = new ZIMError();
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    zimError.setMessage(description);
                    zimMemberQueriedCallback.onMemberQueried(zimUserInfoList, nextFlag, zimError);
                } catch (JSONException e) {
                    Log.e("ZIM", "[onMemberQueried] Can not parse the user info!");
                    throw new RuntimeException("[ZIM] [onMemberQueried] error");
                } finally {
                    // Cleared in finally, so a member entry missing userID or userName still
                    // releases the callback.
                    zim.memberQueriedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * count is forwarded as received, with no parsing step.
     */
    public static void onRoomOnlineMemberCountQueried(final long handle, final int sequence, final int count, final int errorCode, final String description) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) return;
                ZIMRoomOnlineMemberCountQueriedCallback zimRoomOnlineMemberCountQueriedCallback = zim.onlineCountQueriedCallbacks.get(sequence);
                if (zimRoomOnlineMemberCountQueriedCallback == null) return;
                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(description);
                zimRoomOnlineMemberCountQueriedCallback.onRoomOnlineMemberCountQueried(count, zimError);
                zim.onlineCountQueriedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Parsing happens only when both the instance and its eventHandler exist, so nothing is
     * decoded for an unlistened event.
     */
    public static void onRoomMemberJoined(final long handle, final String memberArrayJson, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) return;
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) return;
                JSONArray memberArray = getJsonArray(memberArrayJson);

                try {
                    ArrayList<ZIMUserInfo> zimUserInfoList = getZIMUserInfoListFromJson(memberArray);
                    eventHandler.onRoomMemberJoined(zim, zimUserInfoList, roomID);
                } catch (JSONException e) {
                    Log.e("ZIM", "[onRoomMemberJoined] Can not parse the user info!");
                    throw new RuntimeException("[ZIM] [onRoomMemberJoined] error");
                }
            }
        });
    }

    /**
     * Same flow as onRoomMemberJoined, ending in onRoomMemberLeft.
     */
    public static void onRoomMemberLeft(final long handle, final String memberArrayJson, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) return;
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) return;
                JSONArray memberArray = getJsonArray(memberArrayJson);
                try {
                    ArrayList<ZIMUserInfo> zimUserInfoList = getZIMUserInfoListFromJson(memberArray);
                    eventHandler.onRoomMemberLeft(zim, zimUserInfoList, roomID);
                } catch (JSONException e) {
                    Log.e("ZIM", "[onRoomMemberLeft] Can not parse the user info!");
                    throw new RuntimeException("[ZIM] [onRoomMemberLeft] error");
                }
            }
        });
    }

    /**
     * Never throws JSONException: malformed input is printed as a stack trace and replaced by an
     * empty object. The failure therefore surfaces later as a missing key, for example in
     * getZIMMessageFromJson.
     */
    private static JSONObject getJsonObject(String objectJson) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(objectJson);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Array counterpart of getJsonObject. For input such as "not json" it returns an empty
     * JSONArray, whose length of 0 makes the list builders return an empty list.
     */
    private static JSONArray getJsonArray(String arrayJson) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(arrayJson);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Reads six required keys before building anything, so a missing or wrongly typed key throws
     * JSONException and no partial message escapes.
     */
    private static ZIMMessage getZIMMessageFromJson(JSONObject object) throws JSONException {
        int type = object.getInt("type");
        int priority = object.getInt("priority");
        long messageID = object.getLong("messageID");
        long timestamp = object.getLong("timestamp");
        String userID = object.getString("userID");
        String message = object.getString("message");
        // The priority lookup result is used as is, without a null check, unlike the type lookup
        // below.
        ZIMMessagePriority zimPriority = ZIMMessagePriority.getZIMMessagePriority(priority);
        ZIMMessageType zimType = ZIMMessageType.getZIMMessageType(type);

        // An unknown type code raises a RuntimeException directly; it is not a JSONException, so
        // the callers' catch blocks do not log it.
        if (zimType == null) {
            throw new RuntimeException("The enumeration cannot be found");
        }
        ZIMMessage targetMessage = null;
        // Only TEXT and CUSTOM build a message; any other enum value leaves targetMessage null,
        // and that null is returned.
        switch (zimType) {
            case TEXT:
                ZIMTextMessage textMessage = new ZIMTextMessage();
                // The body is Base64 text. It is decoded to bytes and then to a String using the
                // platform default charset, which is UTF-8 on Android. For example, "aGk=" decodes
                // to the bytes 0x68 0x69 and yields "hi".
                textMessage.message = new String(Base64.decode(message, Base64.DEFAULT));
                textMessage.messageID = messageID;
                textMessage.priority = zimPriority;
                textMessage.type = zimType;
                textMessage.userID = userID;
                textMessage.timestamp = timestamp;
                targetMessage = textMessage;
                break;
            case CUSTOM:
                ZIMCustomMessage customMessage = new ZIMCustomMessage();
                // Custom messages keep the decoded bytes as they are, with no charset conversion.
                customMessage.message = Base64.decode(message, Base64.DEFAULT);
                customMessage.messageID = messageID;
                customMessage.priority = zimPriority;
                customMessage.type = zimType;
                customMessage.userID = userID;
                customMessage.timestamp = timestamp;
                targetMessage = customMessage;
                break;
        }
        return targetMessage;
    }


    /**
     * Preserves array order, mapping index i to list position i; getJSONObject throws if an
     * element is not an object, so one bad entry aborts the whole list.
     */
    private static ArrayList<ZIMMessage> getZIMMessageListFromJson(JSONArray array) throws JSONException {
        ArrayList<ZIMMessage> zimMessageList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            ZIMMessage message = getZIMMessageFromJson(jsonObject);
            zimMessageList.add(message);
        }
        return zimMessageList;
    }

    /**
     * Both userID and userName are required; a member object lacking either throws JSONException.
     */
    private static ZIMUserInfo getZIMUserInfoFromJson(JSONObject object) throws JSONException {
        ZIMUserInfo zimUserInfo = new ZIMUserInfo();
        zimUserInfo.userID = object.getString("userID");
        zimUserInfo.userName = object.getString("userName");
        return zimUserInfo;
    }
    /**
     * Converts each array element in order, in the same way getZIMMessageListFromJson builds
     * message lists.
     */
    private static ArrayList<ZIMUserInfo> getZIMUserInfoListFromJson(JSONArray array) throws JSONException {
        ArrayList<ZIMUserInfo> zimUserInfoList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            ZIMUserInfo zimUserInfo = getZIMUserInfoFromJson(jsonObject);
            zimUserInfoList.add(zimUserInfo);
        }
        return zimUserInfoList;
    }
}
