package im.zego.zim.internal.util;

import android.content.Context;

/**
 * Holds the context the SDK logs under.
 */
public final class ZIMLogUtil {
    private static Context context;

    public static void setContext(Context context) {
        ZIMLogUtil.context = context;
    }
}
