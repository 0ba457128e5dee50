package cn.lm.sdk.util;

import android.content.Context;

/**
 * Resource lookup by name, then type.
 */
public class GetResourceId {

    public static int getId(Context context, String name, String type) {
        return ResIdManager.getResId(context, type, name);
    }
}
