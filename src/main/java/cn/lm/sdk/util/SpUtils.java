/*
 * Wraps one private SharedPreferences file with typed getters that default to false, 0 or "" and
 * setters that write with apply(). After apply() a value is visible to later getters in the same
 * process at once, but it reaches disk later. The two secure methods don't use this file; each
 * call hands the work to a new AesUtil.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences; device identifiers go to the encrypted store of AesUtil.
 */
public class SpUtils {

    /**
     * Every plain getter and setter uses this file name; renaming it leaves values written earlier
     * unreadable.
     */
    private static final String SP_NAME = "lm_sdk_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntValue(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static long getLongValue(Context context, String key) {
        return getSp(context).getLong(key, 0);
    }

    public static void setLongValue(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void setStringValue(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * "" when nothing is stored or the encrypted store cannot be opened.
     */
    public static String getSecureStringValue(Context context, String key) {
        // A null from getDesString becomes "", so callers can't tell a missing value from a stored
        // empty one.
        String value = new AesUtil().getDesString(key);
        return value == null ? "" : value;
    }

    public static void setSecureStringValue(Context context, String key, String value) {
        // A null value is dropped without notice, and any value stored earlier stays in place.
        if (value != null) {
            new AesUtil().getEncString(key, value);
        }
    }
}
