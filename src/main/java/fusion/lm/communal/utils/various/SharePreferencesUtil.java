/*
 * Typed reads and writes of string and boolean keys in one private preferences file; the getters
 * fall back to defValue when a key is missing.
 */
package fusion.lm.communal.utils.various;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one app-private preferences file.
 */
public class SharePreferencesUtil {

    private static final String FILE_NAME = "fusion_lm_sdk";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get already sees the value.
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
