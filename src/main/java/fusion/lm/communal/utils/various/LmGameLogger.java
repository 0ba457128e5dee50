/*
 * Every method checks one static isDebug flag before writing to android.util.Log, so one switch
 * controls all output. The one-argument forms use the "lmgame_sdk" tag, and the two-argument forms
 * take the caller's tag.
 */
package fusion.lm.communal.utils.various;

import android.util.Log;

import fusion.lm.communal.ReleaseSwitch;

/**
 * The SDK's logger. init(false) turns all output off; a null message is logged as "null".
 */
public class LmGameLogger {

    private static final String TAG = "lmgame_sdk";

    /**
     * Starts from the build-time switch, so logging is already on or off before init is called.
     */
    private static boolean isDebug = ReleaseSwitch.SHOW_LOG;

    public static void init(boolean debug) {
        isDebug = debug;
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * Logs an exception with its stack trace.
     */
    public static void Ex(String tag, Throwable e) {
        if (isDebug) {
            // String.valueOf(e) gives the class name and message as the line, and passing e as
            // well makes Log append the stack trace.
            Log.e(tag, String.valueOf(e), e);
        }
    }
}
