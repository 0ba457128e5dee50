package cn.lm.sdk.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own page counters, kept in SpUtils as "log<type>_<page>" (LoginActivity.recordLog
 * counts login and register pages as type 2), and the statistics text sent to the log server.
 */
public class LogUtil {

    private static final int FLOAT_VIEW_LOG = 1;
    private static final int LOGIN_REGISTER_LOG = 2;
    private static final int MENU_LOG = 3;
    private static final int MAX_PAGE = 7;

    /**
     * The float view counters; the first send of a process reports zero counters too.
     */
    public static String generateFloatViewLog(boolean firstSend, Context context) {
        return generateLog(context, FLOAT_VIEW_LOG, firstSend);
    }

    public static String generateLoginRegisterLog(Context context) {
        return generateLog(context, LOGIN_REGISTER_LOG, false);
    }

    public static String getMenuLog(Context context) {
        return generateLog(context, MENU_LOG, false);
    }

    public static void resetFloatViewLog(Context context) {
        resetLog(context, FLOAT_VIEW_LOG);
    }

    public static void resetLoginRegisterLog(Context context) {
        resetLog(context, LOGIN_REGISTER_LOG);
    }

    public static void resetMenuLog(Context context) {
        resetLog(context, MENU_LOG);
    }

    // {"<page>":<count>, ...}, or "" when there is nothing to send.
    private static String generateLog(Context context, int type, boolean withZero) {
        JSONObject obj = new JSONObject();
        boolean hasCount = false;
        try {
            for (int page = 1; page <= MAX_PAGE; page++) {
                int times = SpUtils.getIntValue(context, "log" + type + "_" + page);
                if (times > 0 || withZero) {
                    obj.put("" + page, times);
                    hasCount = hasCount || times > 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasCount || withZero ? obj.toString() : "";
    }

    private static void resetLog(Context context, int type) {
        for (int page = 1; page <= MAX_PAGE; page++) {
            SpUtils.setIntValue(context, "log" + type + "_" + page, 0);
        }
    }
}
