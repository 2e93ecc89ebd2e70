/*
 * Feeds hand-written answers straight into ZIMBridge's static entry points for one instance's
 * handle and checks what the matching callbacks receive. Each test registers a callback in one of
 * the instance's pending-callback maps under SEQUENCE, calls the bridge, then idles the main
 * looper, because the callback only runs then. Exceptions raised while decoding therefore surface
 * from idle rather than from the bridge call.
 */
package im.zego.zim.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zego.zim.ZIM;
import im.zego.zim.entity.ZIMCustomMessage;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMMessagePriority;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How ZIMBridge turns what the native side answers into callbacks: the native answers are made
 * here by hand, under sequences the native side never hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class ZIMBridgeTest {
    /**
     * The key under which every test registers its callback in the instance's maps.
     */
    private static final int SEQUENCE = -1;

    private ZIMImpl zim;
    private long handle;
    private final List<ArrayList<ZIMMessage>> queried = new ArrayList<>();

    @Before
    public void createInstance() throws Exception {
        zim = (ZIMImpl) ZIM.create(1, RuntimeEnvironment.getApplication());
        Field field = ZIMImpl.class.getDeclaredField("handle");
        field.setAccessible(true);
        handle = field.getLong(zim);
        // Default query callback collecting each delivered list; a test may replace it under the
        // same key.
        zim.messageQueriedCallbacks.put(SEQUENCE, (messageList, errorInfo) -> queried.add(messageList));
    }

    @After
    public void destroyInstance() {
        zim.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textAndCustomPayloadsAreDecodedFromBase64() {
        // Two entries: the test expects type 1 to become a ZIMTextMessage and type 2 a
        // ZIMCustomMessage, priority 3 to map to HIGH, and the message field to be Base64-decoded.
        ZIMBridge.onMessageQueried(handle, SEQUENCE, "[{\"type\":1,\"priority\":3,\"messageID\":7,\"timestamp\":9,"
                + "\"userID\":\"u\",\"message\":\"aGk=\"},{\"type\":2,\"priority\":1,\"messageID\":8,\"timestamp\":10,"
                + "\"userID\":\"v\",\"message\":\"AP8=\"}]", ZIMErrorCode.SUCCESS.value(), "");
        idle();
        ZIMTextMessage text = (ZIMTextMessage) queried.get(0).get(0);
        assertEquals("hi", text.message);
        assertEquals(ZIMMessagePriority.HIGH, text.priority);
        assertEquals(7, text.messageID);
        assertEquals(9, text.timestamp);
        assertEquals("u", text.userID);
        ZIMCustomMessage custom = (ZIMCustomMessage) queried.get(0).get(1);
        assertArrayEquals(new byte[]{0, (byte) 0xff}, custom.message);
        assertEquals("v", custom.userID);
    }

    @Test
    public void unparsableJsonGivesAnEmptyList() {
        // Unparsable JSON still answers the callback, with an empty list rather than an error.
        ZIMBridge.onMessageQueried(handle, SEQUENCE, "not json", ZIMErrorCode.SUCCESS.value(), "");
        idle();
        assertTrue(queried.get(0).isEmpty());
    }

    @Test
    public void anUnknownMessageTypeThrows() {
        ZIMBridge.onMessageQueried(handle, SEQUENCE, "[{\"type\":9,\"priority\":1,\"messageID\":1,\"timestamp\":1,"
                + "\"userID\":\"u\",\"message\":\"\"}]", ZIMErrorCode.SUCCESS.value(), "");
        // The failure for type 9 is expected from idle and not from the bridge call, so decoding
        // runs in the posted task.
        try {
            idle();
            fail("an unknown message type was taken");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void aSequenceIsAnsweredOnceWithItsErrorCode() {
        List<ZIMError> answers = new ArrayList<>();
        zim.loggedInCallbacks.put(SEQUENCE, answers::add);
        // The second answer for the same sequence is dropped, because the first one removed the
        // callback from loggedInCallbacks.
        ZIMBridge.onLoggedIn(handle, ZIMErrorCode.TOKEN_EXPIRED.value(), "expired", SEQUENCE);
        ZIMBridge.onLoggedIn(handle, ZIMErrorCode.SUCCESS.value(), "", SEQUENCE);
        idle();
        assertEquals(1, answers.size());
        assertEquals(ZIMErrorCode.TOKEN_EXPIRED, answers.get(0).code);
        assertEquals("expired", answers.get(0).message);
        assertTrue(zim.loggedInCallbacks.isEmpty());
    }

    @Test
    public void anUnknownErrorCodeGivesNoCode() {
        ZIMError[] result = new ZIMError[1];
        zim.messageQueriedCallbacks.put(SEQUENCE, (messageList, errorInfo) -> result[0] = errorInfo);
        // A code outside ZIMErrorCode leaves code null, while the message still comes through.
        ZIMBridge.onMessageQueried(handle, SEQUENCE, "[]", 6000105, "unlisted");
        idle();
        assertNull(result[0].code);
        assertEquals("unlisted", result[0].message);
    }
}
