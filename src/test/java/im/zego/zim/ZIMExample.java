/*
 * Walks two users through the public API in one Robolectric test and prints each result instead of
 * asserting it. Both users log in, alice creates a room that bob joins, messages go peer to peer
 * and into the room, then history, members and the online count are queried before bob leaves and
 * both log out and are destroyed. Each asynchronous step is followed by waitForCallbacks, because
 * nothing prints until the main looper is idled. The output therefore appears stage by stage in
 * the order of the calls.
 */
package im.zego.zim;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.callback.ZIMLoggedInCallback;
import im.zego.zim.callback.ZIMMemberQueriedCallback;
import im.zego.zim.callback.ZIMMessageQueriedCallback;
import im.zego.zim.callback.ZIMMessageSentCallback;
import im.zego.zim.callback.ZIMRoomCreatedCallback;
import im.zego.zim.callback.ZIMRoomJoinedCallback;
import im.zego.zim.callback.ZIMRoomLeftCallback;
import im.zego.zim.callback.ZIMRoomOnlineMemberCountQueriedCallback;
import im.zego.zim.entity.ZIMCustomMessage;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMQueryMemberConfig;
import im.zego.zim.entity.ZIMQueryMessageConfig;
import im.zego.zim.entity.ZIMRoomFullInfo;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's use of the library, on the native stand-in: two users, a room, messages, queries.
 * Run with {@code mvn test -Dtest=ZIMExample}; it prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ZIMExample {

    /** The callbacks arrive on the main thread; here it runs them when the app waits. */
    private static void waitForCallbacks() {
        // Runs every task queued on the main looper, so the handlers and callbacks of the calls
        // made so far print before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates an instance, installs a handler that prints incoming messages and membership changes
     * tagged with userID, then logs in and idles so the login result prints before the instance is
     * returned.
     */
    private static ZIM start(final String userID) {
        // ZIMTest shows that 0 as the first argument makes create return null, which would make
        // every later call here fail.
        ZIM zim = ZIM.create(1, RuntimeEnvironment.getApplication());
        // The handler is set before login so that events caused by this user's later calls and by
        // the other user reach it.
        zim.setEventHandler(new ZIMEventHandler() {
            @Override
            public void onReceivePeerMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromUserID) {
                for (ZIMMessage message : messageList) {
                    System.out.println(userID + " got from " + fromUserID + ": " + content(message));
                }
            }

            @Override
            public void onReceiveRoomMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromRoomID) {
                for (ZIMMessage message : messageList) {
                    System.out.println(userID + " got in " + fromRoomID + " from " + message.userID + ": " + content(message));
                }
            }

            @Override
            public void onRoomMemberJoined(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) {
                // Only the first member of the list is printed; an empty list would throw
                // IndexOutOfBoundsException.
                System.out.println(userID + " sees " + memberList.get(0).userName + " join " + roomID);
            }

            @Override
            public void onRoomMemberLeft(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) {
                System.out.println(userID + " sees " + memberList.get(0).userName + " leave " + roomID);
            }
        });
        ZIMUserInfo userInfo = new ZIMUserInfo();
        userInfo.userID = userID;
        // Capitalises the first letter for the display name, so alice becomes Alice; an empty
        // userID would throw StringIndexOutOfBoundsException here.
        userInfo.userName = userID.substring(0, 1).toUpperCase() + userID.substring(1);
        // The token is built from the ID, for example token-of-bob.
        zim.login(userInfo, "token-of-" + userID, new ZIMLoggedInCallback() {
            @Override
            public void onLoggedIn(ZIMError errorInfo) {
                System.out.println(userID + " logged in: " + errorInfo.code);
            }
        });
        waitForCallbacks();
        return zim;
    }

    private static String content(ZIMMessage message) {
        if (message instanceof ZIMTextMessage) {
            return ((ZIMTextMessage) message).message;
        }
        // Anything that is not text is cast to ZIMCustomMessage and shown as its byte count, so
        // {1, 2, 3} prints as 3 custom bytes; any other message type would throw
        // ClassCastException.
        return ((ZIMCustomMessage) message).message.length + " custom bytes";
    }

    /**
     * One labelled callback serves all three sends, printing the result code and the message ID
     * the message was given.
     */
    private static ZIMMessageSentCallback printSent(final String what) {
        return new ZIMMessageSentCallback() {
            @Override
            public void onMessageSent(ZIMMessage message, ZIMError errorInfo) {
                System.out.println(what + " sent: " + errorInfo.code + ", messageID " + message.messageID);
            }
        };
    }

    @Test
    public void run() {
        System.out.println("version " + ZIM.getVersion());
        ZIM alice = start("alice");
        ZIM bob = start("bob");

        ZIMRoomInfo roomInfo = new ZIMRoomInfo();
        roomInfo.roomID = "lobby";
        roomInfo.roomName = "The lobby";
        // The room must exist before bob's joinRoom, so the create callback is run by the idle
        // below before bob joins.
        alice.createRoom(roomInfo, new ZIMRoomCreatedCallback() {
            @Override
            public void onRoomCreated(ZIMRoomFullInfo roomInfo, ZIMError errorInfo) {
                System.out.println("alice created " + roomInfo.baseInfo.roomName + ": " + errorInfo.code);
            }
        });
        waitForCallbacks();
        bob.joinRoom("lobby", new ZIMRoomJoinedCallback() {
            @Override
            public void onRoomJoined(ZIMRoomFullInfo roomInfo, ZIMError errorInfo) {
                System.out.println("bob joined " + roomInfo.baseInfo.roomName + ": " + errorInfo.code);
            }
        });
        waitForCallbacks();

        ZIMTextMessage text = new ZIMTextMessage();
        text.message = "Hi Bob";
        // Both peer messages are sent back to back and delivered by a single idle; the second
        // carries raw bytes rather than text.
        alice.sendPeerMessage(text, "bob", printSent("text"));
        ZIMCustomMessage custom = new ZIMCustomMessage();
        custom.message = new byte[]{1, 2, 3};
        alice.sendPeerMessage(custom, "bob", printSent("custom"));
        ZIMTextMessage roomText = new ZIMTextMessage();
        roomText.message = "Hello, lobby";
        // bob sends into the room, so alice's room handler prints it tagged with bob's ID.
        bob.sendRoomMessage(roomText, "lobby", printSent("room"));
        waitForCallbacks();

        ZIMQueryMessageConfig historyConfig = new ZIMQueryMessageConfig();
        historyConfig.count = 10;
        // With reverse set and messageID left unset, ZIMTest's history cases show the newest
        // messages of the alice and bob conversation come first, here up to 10.
        historyConfig.reverse = true;
        // This query and the two after it are issued before one idle, so all three results print
        // together after that idle.
        bob.queryPeerMessage("alice", historyConfig, new ZIMMessageQueriedCallback() {
            @Override
            public void onMessageQueried(ArrayList<ZIMMessage> messageList, ZIMError errorInfo) {
                for (ZIMMessage message : messageList) {
                    System.out.println("history, newest first: " + message.userID + ": " + content(message));
                }
            }
        });
        ZIMQueryMemberConfig memberConfig = new ZIMQueryMemberConfig();
        memberConfig.count = 10;
        // No nextFlag is set, so this asks for the first page of up to 10 members, which holds
        // both alice and bob.
        alice.queryRoomMember("lobby", memberConfig, new ZIMMemberQueriedCallback() {
            @Override
            public void onMemberQueried(ArrayList<ZIMUserInfo> memberList, String nextFlag, ZIMError errorInfo) {
                for (ZIMUserInfo member : memberList) {
                    System.out.println("member of lobby: " + member.userName);
                }
            }
        });
        alice.queryRoomOnlineMemberCount("lobby", new ZIMRoomOnlineMemberCountQueriedCallback() {
            @Override
            public void onRoomOnlineMemberCountQueried(int count, ZIMError errorInfo) {
                System.out.println("lobby has " + count + " members");
            }
        });
        waitForCallbacks();

        // bob leaves before logging out, so alice's handler prints him leaving the room.
        bob.leaveRoom("lobby", new ZIMRoomLeftCallback() {
            @Override
            public void onRoomLeft(ZIMError errorInfo) {
                System.out.println("bob left lobby: " + errorInfo.code);
            }
        });
        waitForCallbacks();
        // Both logouts are idled before destroy so their events run while the instances still
        // exist.
        alice.logout();
        bob.logout();
        waitForCallbacks();
        alice.destroy();
        bob.destroy();
        System.out.println("done");
    }
}
