/*
 * Reads the orientation from the context's current resource configuration, so landscape and
 * undefined orientations both count as not portrait.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation checks.
 */
public class ScreenOrientationUtil {

    /**
     * True in portrait.
     */
    public static boolean isVerticalScreen(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
