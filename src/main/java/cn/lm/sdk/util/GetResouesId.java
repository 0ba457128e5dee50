package cn.lm.sdk.util;

import android.content.Context;

/**
 * Resource lookup by name, then type.
 */
public class GetResouesId {

    public static int getId(Context context, String name, String type) {
        return ResIdManger.getResId(context, type, name);
    }
}
