package cn.lm.sdk.util;

import android.content.Context;

/**
 * Looks up a resource of the host app by type and name; 0 when there is none.
 */
public class ResIdManager {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
