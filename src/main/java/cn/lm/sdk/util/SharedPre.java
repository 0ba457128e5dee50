package cn.lm.sdk.util;

import android.content.Context;

import cn.lm.sdk.entry.User;

/**
 * Remembers the last account used on this device.
 */
public class SharedPre {

    public static void setUser(Context context, User user) {
        SpUtils.setStringValue(context, "last_user_name", user.getName());
        SpUtils.setStringValue(context, "last_user_password", user.getPassword());
    }
}
