/*
 * Wraps a native ZIM instance, identified by a long handle, behind the ZIM API. Most request
 * methods pass their arguments to ZIMBridge, get back an int sequence number, and store the
 * caller's callback in a per-type map under that number for later lookup. A static
 * handle-to-instance map lets code holding only a handle find the matching object; entries are
 * added at construction and removed in destroy. Some requests check length limits in Java first
 * and report PARAM_INVALID through a main-thread post instead of calling the bridge. Construction
 * may also merge another class loader's dex elements into the app's class loader.
 */
package im.zego.zim.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dalvik.system.PathClassLoader;

import im.zego.zim.ZIM;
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
import im.zego.zim.entity.ZIMCustomMessage;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMLogConfig;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMQueryMemberConfig;
import im.zego.zim.entity.ZIMQueryMessageConfig;
import im.zego.zim.entity.ZIMRoomFullInfo;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.internal.util.ZIMLogUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances come only from createZIM, because the constructor is private, and each instance owns
 * exactly one native handle.
 */
public final class ZIMImpl extends ZIM {
    private final long handle;
    public final Context context;

    /**
     * Set once loadDex gets past its guard, so the class-loader merge runs at most once per
     * instance, even if that merge failed.
     */
    public boolean isLoadDex = false;

    public ZIMEventHandler eventHandler;

    /**
     * Each callback map is keyed by the sequence number that ZIMBridge returned for the request,
     * and holds one pending callback per outstanding request of that kind.
     */
    public final HashMap<Integer, ZIMLogUploadedCallback> logUploadedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMLoggedInCallback> loggedInCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMTokenRenewedCallback> tokenRenewedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMMessageQueriedCallback> messageQueriedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMMessageSentCallback> messageSentCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMRoomCreatedCallback> roomCreatedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMRoomJoinedCallback> roomJoinedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMRoomLeftCallback> roomLeftCallbacks = new HashMap<>();

    /**
     * Holds callbacks for online member count queries, filled by queryRoomOnlineMemberCount.
     */
    public final HashMap<Integer, ZIMRoomOnlineMemberCountQueriedCallback> onlineCountQueriedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMMemberQueriedCallback> memberQueriedCallbacks = new HashMap<>();

    /**
     * Bound to the main looper, so parameter-error callbacks run on the UI thread after the
     * calling method has returned, not inside it.
     */
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Concurrent map from native handle to instance, so getInstance can be called from any thread.
     */
    private static final ConcurrentHashMap<Long, ZIMImpl> zimHandleMap = new ConcurrentHashMap<>();

    static {
        try {
            // A load failure is only logged, so class initialization still finishes and createZIM
            // can still be called.
            System.loadLibrary("ZIM");
        } catch (UnsatisfiedLinkError e) {
            Log.e("ZEGO", "Load ZIM native library failed!", e);
        }
    }

    private ZIMImpl(long handle, Context context) {
        this.handle = handle;
        this.context = context;
        // The instance is registered before the class probe below, so getInstance works as soon as
        // the constructor returns.
        zimHandleMap.put(handle, this);

        try {
            // Probes for the network-state receiver class. If it resolves, nothing more happens;
            // if not, the bridge's class loader is merged into the app's loader.
            Class.forName("com.zego.zegoavkit2.receiver.NetworkStateChangeReceiver2");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            // ZegoAVkit NetworkStateChangeReceiver2 class load
            ClassLoader networkStateClassLoader = ZIMBridge.getNetworkStateClassLoad();
            loadDex(networkStateClassLoader, context);
        }
    }

    // Prepends the dex elements of the given class loader to the app class loader's path list
    private void loadDex(ClassLoader networkStateClassLoader, Context context) {
        // Returns early with no context, since the app class loader comes from it, or when this
        // instance already ran the merge.
        if (isLoadDex || context == null) {
            return;
        }

        isLoadDex = true;
        // The cast assumes the app's loader is a PathClassLoader; any other loader type throws
        // ClassCastException, which none of the catch clauses below handle.
        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        try {
            Class baseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");

            // pathList is read through BaseDexClassLoader, where it is declared, so the same Field
            // object works for both loaders.
            Field systemPath = baseDexClassLoaderClass.getDeclaredField("pathList");
            systemPath.setAccessible(true);
            Object systemPathList = systemPath.get(pathClassLoader);
            Class systemPathListClass = systemPathList.getClass();
            Field systemDexElements = systemPathListClass.getDeclaredField("dexElements");
            systemDexElements.setAccessible(true);
            Object systemDexElementsObject = systemDexElements.get(systemPathList);


            Field myPath = baseDexClassLoaderClass.getDeclaredField("pathList");
            myPath.setAccessible(true);
            Object myPathList = myPath.get(networkStateClassLoader);
            Class myPathListClass = myPathList.getClass();
            Field myDexElements = myPathListClass.getDeclaredField("dexElements");
            myDexElements.setAccessible(true);
            Object myDexElementsObject = myDexElements.get(myPathList);


            // The new array is created with the element type of the app loader's array, so the set
            // call below assigns a matching type.
            Class<?> componentType = systemDexElementsObject.getClass().getComponentType();

            int systemDexElementsLength = Array.getLength(systemDexElementsObject);
            int myDexElementsLength = Array.getLength(myDexElementsObject);

            // Example: with 3 app elements and 2 bridge elements the new array has 5 slots, with
            // bridge elements in 0 and 1 and app elements in 2 through 4.
            Object elements = Array.newInstance(componentType, systemDexElementsLength + 
                    myDexElementsLength);

            // The bridge loader's elements go first; classes are looked up in element order, so
            // its copies win over any duplicate in the app.
            for (int i = 0; i < myDexElementsLength; i++) {
                Object object = Array.get(myDexElementsObject, i);
                Array.set(elements, i , object);
            }

            for (int i = 0; i < systemDexElementsLength; i++) {
                Object object = Array.get(systemDexElementsObject, i);
                Array.set(elements, i + myDexElementsLength, object);
            }

            // Replaces the app loader's element array in one assignment; until this point the
            // loader is unchanged.
            systemDexElements.set(systemPathList, elements);
        } catch (ClassNotFoundException e) {
            // Reflection failures are printed and swallowed, leaving the app class loader as it
            // was.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a handle never created here or already destroyed.
     */
    public static ZIMImpl getInstance(long handle) {
        return zimHandleMap.get(handle);
    }

    public static String getVersion() {
        return ZIMBridge.getVersion();
    }

    public static ZIM createZIM(long appID, Context context) {
        if (context == null) {
            // A null context is rejected before any native call, because ZIMLogUtil and
            // ZIMBridge.create both receive it.
            throw new RuntimeException("Input application parameter abnormal");
        }
        ZIMLogUtil.setContext(context);
        long handle = ZIMBridge.create(appID, context);
        // A zero handle means native creation failed, and the caller then gets null instead of an
        // instance.
        if (handle != 0) {
            return new ZIMImpl(handle, context);
        }
        return null;
    }

    @Override
    public void destroy() {
        // The handle is unregistered before the native destroy, so getInstance stops returning
        // this object before the handle is destroyed.
        zimHandleMap.remove(handle);
        ZIMBridge.destroy(this.handle);
    }

    public static void setLogConfig(ZIMLogConfig config) {
        // Static and not tied to a handle, so it applies globally; a null config throws
        // NullPointerException.
        ZIMBridge.setLogConfig(config.logPath, config.logSize);
    }

    @Override
    public void uploadLog(ZIMLogUploadedCallback callback) {
        int sequence = ZIMBridge.uploadLog(handle);
        // The callback is stored only after the bridge call returns the sequence number it is
        // keyed by.
        logUploadedCallbacks.put(sequence, callback);
    }

    public static void setCacheConfig(ZIMCacheConfig config) {
        // Static like setLogConfig; only cachePath is passed to the bridge.
        ZIMBridge.setCacheConfig(config.cachePath);
    }

    @Override
    public void setEventHandler(ZIMEventHandler handler) {
        // Replaces any earlier handler; passing null clears it.
        eventHandler = handler;
    }

    @Override
    public void login(ZIMUserInfo userInfo, String token, ZIMLoggedInCallback callback) {
        // A null userInfo becomes an empty ZIMUserInfo, so the length checks and the bridge call
        // read its fields instead of dereferencing null.
        if (userInfo == null) {
            userInfo = new ZIMUserInfo();
        }

        // Limits are exclusive: a 31-character userID passes but a 32-character one is rejected,
        // and userName allows up to 63 characters. Null fields skip the check.
        if ((userInfo.userID != null && userInfo.userID.length() >= 32)
                || (userInfo.userName != null && userInfo.userName.length() >= 64)) {
            // On invalid input the callback is posted with PARAM_INVALID, never stored in
            // loggedInCallbacks, and the bridge is not called.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.PARAM_INVALID);
                    callback.onLoggedIn(error);
                }
            });
            return;
        }
        int sequence = ZIMBridge.login(handle, userInfo.userID, userInfo.userName, token);
        loggedInCallbacks.put(sequence, callback);
    }

    @Override
    public void logout() {
        ZIMBridge.logout(handle);
    }

    @Override
    public void renewToken(String token, ZIMTokenRenewedCallback callback) {
        int sequence = ZIMBridge.renewToken(handle, token);
        tokenRenewedCallbacks.put(sequence, callback);
    }

    @Override
    public void sendPeerMessage(ZIMMessage message, String toUserID, ZIMMessageSentCallback callback) {
        // messageData is replaced in every case that returns normally, so the empty initial value
        // never reaches the bridge.
        byte[] messageData = new byte[0];
        switch (message.type) {
            case TEXT:
                assert message instanceof ZIMTextMessage;
                ZIMTextMessage textMessage = (ZIMTextMessage) message;
                // getBytes() uses the platform default charset, and the length sent below is the
                // byte count, which can differ from the character count.
                messageData = textMessage.message.getBytes();
                break;
            case CUSTOM:
                assert message instanceof ZIMCustomMessage;
                ZIMCustomMessage customMessage = (ZIMCustomMessage) message;
                messageData = customMessage.message;
                break;
            default:
                // Any other message type throws before the bridge call, so no callback is stored.
                throw new IllegalStateException("Unexpected value: " + message.type);
        }
        // Priority and type go to the bridge as their numeric value() codes, next to the raw bytes
        // and their length.
        int sequence = ZIMBridge.sendPeerMessage(handle, messageData, messageData.length, toUserID,
                message.priority.value(), message.type.value());
        messageSentCallbacks.put(sequence, callback);
    }

    @Override
    public void sendRoomMessage(ZIMMessage message, String toRoomID, ZIMMessageSentCallback callback) {
        // Same encoding as sendPeerMessage; only the target is a room ID and the bridge call
        // differs.
        byte[] messageData = new byte[0];
        switch (message.type) {
            case TEXT:
                assert message instanceof ZIMTextMessage;
                ZIMTextMessage textMessage = (ZIMTextMessage) message;
                messageData = textMessage.message.getBytes();
                break;
            case CUSTOM:
                assert message instanceof ZIMCustomMessage;
                ZIMCustomMessage customMessage = (ZIMCustomMessage) message;
                messageData = customMessage.message;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + message.type);
        }
        int sequence = ZIMBridge.sendRoomMessage(handle, messageData, messageData.length, toRoomID,
                message.priority.value(), message.type.value());
        // Peer and room sends share messageSentCallbacks, which works because each key is a
        // sequence number and not a message kind.
        messageSentCallbacks.put(sequence, callback);
    }

    @Override
    public void queryPeerMessage(String userID, ZIMQueryMessageConfig config, ZIMMessageQueriedCallback callback) {
        // Only config's messageID, count and reverse are passed; a null config throws
        // NullPointerException.
        int sequence = ZIMBridge.queryPeerMessage(handle, userID,
                config.messageID, config.count, config.reverse);
        messageQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void createRoom(ZIMRoomInfo roomInfo, ZIMRoomCreatedCallback callback) {
        // Room IDs of 32 characters or more and names of 64 or more are rejected. The error
        // callback echoes the given ID and name in a fresh ZIMRoomFullInfo.
        if ((roomInfo != null && roomInfo.roomID.length() >= 32)
                || (roomInfo != null && roomInfo.roomName.length() >= 64)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ZIMRoomFullInfo zimRoomFullInfo = new ZIMRoomFullInfo();
                    zimRoomFullInfo.baseInfo = new ZIMRoomInfo();
                    zimRoomFullInfo.baseInfo.roomID = roomInfo.roomID;
                    zimRoomFullInfo.baseInfo.roomName = roomInfo.roomName;
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.PARAM_INVALID);
                    callback.onRoomCreated(zimRoomFullInfo, error);
                }
            });
            return;
        }
        // A null roomInfo is sent as empty strings for both ID and name.
        int sequence = ZIMBridge.createRoom(handle,
                roomInfo != null ? roomInfo.roomID : "",
                roomInfo != null ? roomInfo.roomName : "");
        roomCreatedCallbacks.put(sequence, callback);
    }

    @Override
    public void joinRoom(String roomID, ZIMRoomJoinedCallback callback) {
        // Uses the same 32-character limit as createRoom; the error result carries only the room
        // ID.
        if (roomID.length() >= 32) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ZIMRoomFullInfo zimRoomFullInfo = new ZIMRoomFullInfo();
                    zimRoomFullInfo.baseInfo = new ZIMRoomInfo();
                    zimRoomFullInfo.baseInfo.roomID = roomID;
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.PARAM_INVALID);
                    callback.onRoomJoined(zimRoomFullInfo, error);
                }
            });
            return;
        }
        int sequence = ZIMBridge.joinRoom(handle, roomID);
        roomJoinedCallbacks.put(sequence, callback);
    }

    @Override
    public void leaveRoom(String roomID, ZIMRoomLeftCallback callback) {
        // leaveRoom has no Java-side length check, so every roomID goes straight to the bridge.
        int sequence = ZIMBridge.leaveRoom(handle, roomID);
        roomLeftCallbacks.put(sequence, callback);
    }

    @Override
    public void queryRoomMember(String roomID, ZIMQueryMemberConfig config, ZIMMemberQueriedCallback callback) {
        // Paging state travels in config: count sets the page size and nextFlag is passed as
        // given.
        int sequence = ZIMBridge.queryRoomMember(handle, roomID, config.count, config.nextFlag);
        memberQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryRoomOnlineMemberCount(String roomID, ZIMRoomOnlineMemberCountQueriedCallback callback) {
        // Only the room ID is sent, and the result comes back to the callback stored in
        // onlineCountQueriedCallbacks.
        int sequence = ZIMBridge.queryRoomOnlineMemberCount(handle, roomID);
        onlineCountQueriedCallbacks.put(sequence, callback);
    }
}
