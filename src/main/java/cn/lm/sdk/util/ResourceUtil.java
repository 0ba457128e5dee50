/*
 * Maps a resource name to its id in the host app's package by passing the matching type name to
 * ResIdManager, which returns 0 when no such resource exists. Strings alone go through
 * PolymerChannelSdk.
 */
package cn.lm.sdk.util;

import android.content.Context;

import fusion.lm.communal.primary.PolymerChannelSdk;

/**
 * Resource ids of the host app by name, one method per resource type.
 */
public class ResourceUtil {

    public static int getStringId(Context context, String name) {
        // Strings are resolved by PolymerChannelSdk, not by ResIdManager like the other types.
        return PolymerChannelSdk.getStringId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return ResIdManager.getResId(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return ResIdManager.getResId(context, "id", name);
    }

    public static int getStyleId(Context context, String name) {
        return ResIdManager.getResId(context, "style", name);
    }

    public static int getDrawableId(Context context, String name) {
        return ResIdManager.getResId(context, "drawable", name);
    }

    public static int getColorId(Context context, String name) {
        return ResIdManager.getResId(context, "color", name);
    }
}
