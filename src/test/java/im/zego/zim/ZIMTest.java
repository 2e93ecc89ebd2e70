/*
 * Exercises each public ZIM call on real instances under Robolectric, checking both callback
 * results and the lines that a shared event handler records. Helpers such as login, createRoom,
 * joinRoom and sendPeer each make one call and then idle the main looper, because callbacks and
 * events only run then, so a test that skips the idle sees nothing. Every instance made through
 * create is remembered and destroyed after each test. login asserts success, so a failed login
 * stops a test during setup.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zego.zim.callback.ZIMEventHandler;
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
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;
import im.zego.zim.internal.ZIMImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One test for each call of the public API, as an app makes it, on the native stand-in. Its state
 * lasts as long as the JVM, so each test uses its own user and room IDs.
 */
@RunWith(RobolectricTestRunner.class)
public class ZIMTest {
    /**
     * Gives the log and cache tests a fresh folder that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Instances for destroyAll to destroy; a test that destroys one itself must remove it first,
     * as destroyForgetsTheInstance does.
     */
    private final List<ZIM> created = new ArrayList<>();
    /** What the instances' event handlers heard, each line led by the user's ID. */
    private final List<String> events = new ArrayList<>();

    @After
    public void destroyAll() {
        for (ZIM zim : created) {
            zim.destroy();
        }
        // Idling after the destroys lets the callbacks and events they queue run within this test.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ZIMUserInfo user(String userID) {
        ZIMUserInfo userInfo = new ZIMUserInfo();
        userInfo.userID = userID;
        // Names are derived as the ID plus " name", so join-guest is named join-guest name.
        userInfo.userName = userID + " name";
        return userInfo;
    }

    /**
     * Reads ZIMImpl's private handle field, the key getInstance maps back to an instance; getLong
     * throws IllegalArgumentException if zim is not a ZIMImpl.
     */
    static long handleOf(ZIM zim) throws Exception {
        Field handle = ZIMImpl.class.getDeclaredField("handle");
        handle.setAccessible(true);
        return handle.getLong(zim);
    }

    private ZIM create() {
        ZIM zim = ZIM.create(1, RuntimeEnvironment.getApplication());
        created.add(zim);
        return zim;
    }

    /** A new instance, logged in as userID, whose events land in events. */
    private ZIM login(String userID) {
        // create registers the instance for destroyAll before any assertion here can fail.
        ZIM zim = create();
        zim.setEventHandler(new ZIMEventHandler() {
            @Override
            public void onError(ZIM zim, ZIMError errorInfo) {
                events.add(userID + " error " + errorInfo.code);
            }

            @Override
            public void onConnectionStateChanged(ZIM zim, ZIMConnectionState state, ZIMConnectionEvent event, JSONObject extendedData) {
                events.add(userID + " connection " + state + " " + event);
            }

            @Override
            public void onTokenWillExpire(ZIM zim, int second) {
                // Records only whether the warning falls between 1 and 10 seconds, so the line
                // stays the same whatever exact count arrives; the token test expects true.
                events.add(userID + " token expires " + (second > 0 && second <= 10));
            }

            @Override
            public void onReceivePeerMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromUserID) {
                // Only the first message of each delivery is recorded.
                events.add(userID + " peer message from " + fromUserID + ": " + text(messageList.get(0)));
            }

            @Override
            public void onReceiveRoomMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromRoomID) {
                ZIMMessage message = messageList.get(0);
                events.add(userID + " room message in " + fromRoomID + " from " + message.userID + ": " + text(message));
            }

            @Override
            public void onRoomMemberJoined(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) {
                events.add(userID + " sees " + memberList.get(0).userID + " join " + roomID);
            }

            @Override
            public void onRoomMemberLeft(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) {
                events.add(userID + " sees " + memberList.get(0).userID + " leave " + roomID);
            }

            @Override
            public void onRoomStateChanged(ZIM zim, ZIMRoomState state, ZIMRoomEvent event, JSONObject extendedData, String roomID) {
                events.add(userID + " room " + roomID + " " + state + " " + event);
            }
        });
        // A one-element array lets the lambda hand its result out, since a lambda can only capture
        // effectively final locals.
        ZIMError[] result = new ZIMError[1];
        zim.login(user(userID), "token", errorInfo -> result[0] = errorInfo);
        idle();
        // If the callback never ran, result[0] is still null and this throws NullPointerException
        // instead of an assertion failure.
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        return zim;
    }

    static String text(ZIMMessage message) {
        // Custom payloads become a String through the platform default charset; the peer test
        // builds its expected line the same way, so both sides match byte for byte.
        return message instanceof ZIMTextMessage ? ((ZIMTextMessage) message).message
                : new String(((ZIMCustomMessage) message).message);
    }

    static ZIMTextMessage textMessage(String text) {
        ZIMTextMessage message = new ZIMTextMessage();
        message.message = text;
        return message;
    }

    /** Sends a text peer message and gives the message as stored. */
    private ZIMMessage sendPeer(ZIM zim, String text, String toUserID) {
        ZIMMessage[] sent = new ZIMMessage[1];
        // The assertion inside the callback only runs during idle, and a failing assertion is
        // thrown out of idle.
        zim.sendPeerMessage(textMessage(text), toUserID, (message, errorInfo) -> {
            assertEquals(ZIMErrorCode.SUCCESS, errorInfo.code);
            sent[0] = message;
        });
        idle();
        // Stays null if the callback did not run during idle.
        return sent[0];
    }

    private void createRoom(ZIM zim, String roomID) {
        ZIMRoomInfo roomInfo = new ZIMRoomInfo();
        roomInfo.roomID = roomID;
        roomInfo.roomName = roomID + " name";
        zim.createRoom(roomInfo, (info, errorInfo) -> assertEquals(ZIMErrorCode.SUCCESS, errorInfo.code));
        idle();
    }

    private void joinRoom(ZIM zim, String roomID) {
        zim.joinRoom(roomID, (info, errorInfo) -> assertEquals(ZIMErrorCode.SUCCESS, errorInfo.code));
        idle();
    }

    /** Logs in <prefix>-owner, who creates <prefix>-room, and <prefix>-guest, who joins it; events start empty. */
    private ZIM[] ownerAndGuestInRoom(String prefix) {
        ZIM owner = login(prefix + "-owner");
        ZIM guest = login(prefix + "-guest");
        createRoom(owner, prefix + "-room");
        joinRoom(guest, prefix + "-room");
        // Clearing removes the login and room-entry lines, so each test sees only the events its
        // own calls cause.
        events.clear();
        return new ZIM[]{owner, guest};
    }

    @Test
    public void getVersionGivesTheNativeVersion() {
        assertFalse(ZIM.getVersion().isEmpty());
    }

    @Test
    public void createGivesAnInstanceOrNullAndRejectsANullApplication() throws Exception {
        ZIM zim = create();
        // Checked by identity: the handle must map back to this very object.
        assertTrue(ZIMImpl.getInstance(handleOf(zim)) == zim);
        // 0 as the first argument gives null instead of an instance.
        assertNull(ZIM.create(0, RuntimeEnvironment.getApplication()));
        try {
            // A null application must throw a RuntimeException; reaching the next line means it
            // was accepted.
            ZIM.create(1, null);
            throw new AssertionError("a null application was taken");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void logsGoToTheConfiguredFolderAndUploadReportsThem() throws Exception {
        File logs = folder.newFolder("logs");
        ZIMLogConfig config = new ZIMLogConfig();
        config.logPath = logs.getPath();
        // The config is set before login so the instance created afterwards logs into this folder;
        // finally puts back a freshly constructed config for later tests.
        ZIM.setLogConfig(config);
        try {
            ZIM zim = login("log-user");
            ZIMError[] result = new ZIMError[1];
            zim.uploadLog(errorInfo -> result[0] = errorInfo);
            idle();
            assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
            // length() is 0 for a missing file, so a zim.log that was never written also fails
            // this check.
            assertTrue(new File(logs, "zim.log").length() > 0);
        } finally {
            ZIM.setLogConfig(new ZIMLogConfig());
        }
    }

    @Test
    public void storedMessagesGoToTheConfiguredCacheFolder() throws Exception {
        File cache = folder.newFolder("cache");
        ZIMCacheConfig config = new ZIMCacheConfig();
        config.cachePath = cache.getPath();
        ZIM.setCacheConfig(config);
        try {
            ZIMMessage sent = sendPeer(login("cache-user"), "cached", "cache-peer");
            // Reads messages.cache as text and looks for the ID as a JSON number without spaces;
            // for ID 5 the search is "messageID":5.
            String cached = new String(Files.readAllBytes(new File(cache, "messages.cache").toPath()));
            assertTrue(cached.contains("\"messageID\":" + sent.messageID));
        } finally {
            ZIM.setCacheConfig(new ZIMCacheConfig());
        }
    }

    @Test
    public void loginConnectsAndAnswers() {
        login("login-user");
        // Login records two connection events: connecting because of the active login, then
        // connected with success.
        assertEquals(List.of("login-user connection CONNECTING ACTIVE_LOGIN",
                "login-user connection CONNECTED SUCCESS"), events);
    }

    @Test
    public void logoutLeavesTheRoomsAndDisconnects() {
        ZIM guest = ownerAndGuestInRoom("logout")[1];

        // The second logout comes while already logged out and is expected to produce only a
        // NO_LOGIN error event.
        guest.logout();
        idle();
        guest.logout();
        idle();
        // Expected order: the guest's room disconnects, the owner hears the guest leave, then the
        // guest's connection drops.
        assertEquals(List.of("logout-guest room logout-room DISCONNECTED SUCCESS",
                "logout-owner sees logout-guest leave logout-room",
                "logout-guest connection DISCONNECTED ACTIVE_LOGOUT",
                "logout-guest error NO_LOGIN"), events);
    }

    @Test
    public void aTokenAboutToExpireIsAnnouncedAndRenewed() {
        // The property is set only around login and cleared in finally, so later logins in this
        // JVM do not see it.
        System.setProperty("zim.stub.tokenSeconds", "10");
        ZIM zim;
        try {
            zim = login("token-user");
        } finally {
            System.clearProperty("zim.stub.tokenSeconds");
        }
        List<String> renewed = new ArrayList<>();
        // The callback receives the new token back, recorded as the token followed by the code.
        zim.renewToken("renewed", (token, errorInfo) -> renewed.add(token + " " + errorInfo.code));
        idle();
        assertEquals(List.of("renewed SUCCESS"), renewed);
        // contains checks only that the warning was recorded, not where it falls among the events.
        assertTrue(events.contains("token-user token expires true"));
    }

    @Test
    public void peerMessagesAreStoredAndReachTheReceiver() {
        ZIM sender = login("peer-sender");
        login("peer-receiver");
        ZIMMessage sent = sendPeer(sender, "hello", "peer-receiver");
        // A stored message has a positive ID and timestamp and is attributed to its sender.
        assertTrue(sent.messageID > 0 && sent.timestamp > 0);
        assertEquals("peer-sender", sent.userID);

        ZIMCustomMessage custom = new ZIMCustomMessage();
        // A zero byte and 0xff check that the payload comes back unchanged.
        custom.message = new byte[]{'c', 0, (byte) 0xff};
        ZIMMessage[] stored = new ZIMMessage[1];
        sender.sendPeerMessage(custom, "peer-receiver", (message, errorInfo) -> stored[0] = message);
        idle();
        assertArrayEquals(custom.message, ((ZIMCustomMessage) stored[0]).message);
        // IDs rise with each send, so the second message's ID is larger.
        assertTrue(stored[0].messageID > sent.messageID);
        // The receiver's two deliveries are the last two events, in the order sent.
        assertEquals("peer-receiver peer message from peer-sender: hello", events.get(events.size() - 2));
        assertEquals("peer-receiver peer message from peer-sender: " + new String(custom.message),
                events.get(events.size() - 1));
    }

    @Test
    public void peerHistoryPagesByCountMessageIDAndReverse() {
        ZIM alice = login("history-alice");
        ZIM bob = login("history-bob");
        // The alice and bob conversation holds one, two and three; the message to carol must not
        // appear in it.
        long first = sendPeer(alice, "one", "history-bob").messageID;
        long second = sendPeer(bob, "two", "history-alice").messageID;
        sendPeer(alice, "three", "history-bob");
        sendPeer(alice, "elsewhere", "history-carol");

        // messageID 0 going forward gives the oldest first, cut to count: one, two.
        assertEquals(List.of("one", "two"), history(alice, "history-bob", 0, 2, false));
        // Forward from first gives only later messages, excluding first itself; count 5 exceeds
        // the two that remain, and bob sees the same conversation as alice.
        assertEquals(List.of("two", "three"), history(bob, "history-alice", first, 5, false));
        // Reverse from 0 starts at the newest: three, two.
        assertEquals(List.of("three", "two"), history(alice, "history-bob", 0, 2, true));
        // Reverse from second gives only older messages, leaving one.
        assertEquals(List.of("one"), history(alice, "history-bob", second, 5, true));
    }

    /**
     * Collects the texts of one page in the order they are delivered.
     */
    private List<String> history(ZIM zim, String peer, long messageID, int count, boolean reverse) {
        ZIMQueryMessageConfig config = new ZIMQueryMessageConfig();
        config.messageID = messageID;
        config.count = count;
        config.reverse = reverse;
        List<String> texts = new ArrayList<>();
        zim.queryPeerMessage(peer, config, (messageList, errorInfo) -> {
            for (ZIMMessage message : messageList) {
                texts.add(text(message));
            }
        });
        idle();
        return texts;
    }

    @Test
    public void createRoomMakesTheCreatorItsFirstMember() {
        ZIM zim = login("create-user");
        ZIMRoomInfo roomInfo = new ZIMRoomInfo();
        roomInfo.roomID = "create-room";
        roomInfo.roomName = "Create room";
        ZIMRoomFullInfo[] created = new ZIMRoomFullInfo[1];
        zim.createRoom(roomInfo, (info, errorInfo) -> {
            assertEquals(ZIMErrorCode.SUCCESS, errorInfo.code);
            created[0] = info;
        });
        idle();
        assertEquals("Create room", created[0].baseInfo.roomName);
        // subList(2, 4) skips the two login connection lines; the room goes from connecting for an
        // active create to connected.
        assertEquals(List.of("create-user room create-room CONNECTING ACTIVE_CREATE",
                "create-user room create-room CONNECTED SUCCESS"), events.subList(2, 4));
    }

    @Test
    public void joinRoomEntersAndTellsTheOtherMembers() {
        ZIM owner = login("join-owner");
        ZIM guest = login("join-guest");
        createRoom(owner, "join-room");
        // Cleared after the room exists, so only the guest's join and the owner's notice of it
        // remain.
        events.clear();
        ZIMRoomFullInfo[] joined = new ZIMRoomFullInfo[1];
        guest.joinRoom("join-room", (info, errorInfo) -> {
            assertEquals(ZIMErrorCode.SUCCESS, errorInfo.code);
            joined[0] = info;
        });
        idle();
        assertEquals("join-room name", joined[0].baseInfo.roomName);
        assertEquals(List.of("join-guest room join-room CONNECTING ACTIVE_ENTER",
                "join-guest room join-room CONNECTED SUCCESS",
                "join-owner sees join-guest join join-room"), events);
    }

    @Test
    public void roomMessagesReachTheOtherMembers() {
        ZIM owner = ownerAndGuestInRoom("roommsg")[0];

        List<ZIMError> results = new ArrayList<>();
        // The sender gets no room message event of its own; only the guest's line is expected.
        owner.sendRoomMessage(textMessage("hi all"), "roommsg-room", (message, errorInfo) -> results.add(errorInfo));
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, results.get(0).code);
        assertEquals(List.of("roommsg-guest room message in roommsg-room from roommsg-owner: hi all"), events);
    }

    @Test
    public void leaveRoomAnswersAndTellsTheOtherMembers() {
        ZIM guest = ownerAndGuestInRoom("leave")[1];
        List<ZIMErrorCode> results = new ArrayList<>();
        guest.leaveRoom("leave-room", errorInfo -> results.add(errorInfo.code));
        idle();
        assertEquals(List.of(ZIMErrorCode.SUCCESS), results);
        assertEquals(List.of("leave-guest room leave-room DISCONNECTED SUCCESS",
                "leave-owner sees leave-guest leave leave-room"), events);
    }

    @Test
    public void roomMembersComePageByPage() {
        ZIM owner = login("members-a");
        createRoom(owner, "members-room");
        joinRoom(login("members-b"), "members-room");
        joinRoom(login("members-c"), "members-room");

        ZIMQueryMemberConfig config = new ZIMQueryMemberConfig();
        // Three members in pages of 2: a and b with a non-empty nextFlag, then c with an empty
        // flag that marks the last page.
        config.count = 2;
        List<String> pages = new ArrayList<>();
        for (int page = 0; page < 2; page++) {
            owner.queryRoomMember("members-room", config, (memberList, nextFlag, errorInfo) -> {
                StringBuilder members = new StringBuilder();
                for (ZIMUserInfo member : memberList) {
                    members.append(member.userID).append(' ');
                }
                pages.add(members + "next: " + nextFlag.isEmpty());
                // Storing the flag in config makes the next loop pass, after idle, ask for the
                // following page.
                config.nextFlag = nextFlag;
            });
            idle();
        }
        assertEquals(List.of("members-a members-b next: false", "members-c next: true"), pages);
    }

    @Test
    public void onlineMemberCountCountsTheMembers() {
        ZIM owner = login("count-a");
        createRoom(owner, "count-room");
        joinRoom(login("count-b"), "count-room");
        int[] count = new int[1];
        owner.queryRoomOnlineMemberCount("count-room", (memberCount, errorInfo) -> count[0] = memberCount);
        idle();
        // The creator and one joiner make 2.
        assertEquals(2, count[0]);
    }

    @Test
    public void destroyForgetsTheInstance() throws Exception {
        ZIM guest = ownerAndGuestInRoom("destroy")[1];
        long handle = handleOf(guest);
        // Removed so destroyAll does not destroy it a second time.
        created.remove(guest);

        guest.destroy();
        idle();
        // After destroy the handle no longer maps to an instance, and the owner still hears the
        // guest leave.
        assertNull(ZIMImpl.getInstance(handle));
        assertEquals(List.of("destroy-owner sees destroy-guest leave destroy-room"), events);
    }

    @Test
    public void tooLongIDsAndNamesAreRejectedBeforeTheNativeSide() {
        ZIM zim = login("limits-user");
        ZIMImpl impl = (ZIMImpl) zim;
        List<ZIMErrorCode> results = new ArrayList<>();
        // IDs of 32 characters and names of 64 are used as lengths the tests expect to be
        // rejected.
        ZIMUserInfo longID = user("i".repeat(32));
        ZIMUserInfo longName = user("limits-other");
        longName.userName = "n".repeat(64);
        // fresh is never logged in and has no handler, so its rejected logins cannot mix with
        // limits-user's events.
        ZIM fresh = create();
        fresh.login(longID, "token", errorInfo -> results.add(errorInfo.code));
        fresh.login(longName, "token", errorInfo -> results.add(errorInfo.code));

        ZIMRoomInfo longRoomID = new ZIMRoomInfo();
        longRoomID.roomID = "r".repeat(32);
        longRoomID.roomName = "";
        ZIMRoomInfo longRoomName = new ZIMRoomInfo();
        longRoomName.roomID = "limits-room";
        longRoomName.roomName = "n".repeat(64);
        String[] echoed = new String[1];
        zim.createRoom(longRoomID, (info, errorInfo) -> {
            results.add(errorInfo.code);
            echoed[0] = info.baseInfo.roomID;
        });
        zim.createRoom(longRoomName, (info, errorInfo) -> results.add(errorInfo.code));
        zim.joinRoom("j".repeat(32), (info, errorInfo) -> results.add(errorInfo.code));
        // Checked before idle: rejected calls leave the pending-callback maps empty even though
        // their callbacks have not run yet.
        assertTrue(((ZIMImpl) fresh).loggedInCallbacks.isEmpty());
        assertTrue(impl.roomCreatedCallbacks.isEmpty() && impl.roomJoinedCallbacks.isEmpty());
        idle();

        // All five callbacks run on idle, each with PARAM_INVALID.
        assertEquals(5, results.size());
        for (ZIMErrorCode code : results) {
            assertEquals(ZIMErrorCode.PARAM_INVALID, code);
        }
        // The rejected create still hands back room info that carries the requested ID.
        assertEquals(longRoomID.roomID, echoed[0]);
        // Only limits-user's own login lines appear, so no rejected call produced an event.
        assertEquals(List.of("limits-user connection CONNECTING ACTIVE_LOGIN",
                "limits-user connection CONNECTED SUCCESS"), events);
    }
}
