package fusion.lm.communal.utils.various;

import android.content.Context;
import android.graphics.drawable.Drawable;

import fusion.lm.means.proxy.FusionCommonSdk;

/**
 * Looks resources up by name in the app package. The context is FusionCommonSdk's; every id is 0
 * (and getDrawable null) while it is unset or the name is missing.
 */
public class ResUtils {

    private static final ResUtils instance = new ResUtils();

    private ResUtils() {
    }

    public static ResUtils getInstance() {
        return instance;
    }

    private int getResId(String name, String type) {
        Context context = FusionCommonSdk.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getStringResByName(String name) {
        return getResId(name, "string");
    }

    public int getIdResByName(String name) {
        return getResId(name, "id");
    }

    public int getLayoutResByName(String name) {
        return getResId(name, "layout");
    }

    public int getStyleResIDByName(String name) {
        return getResId(name, "style");
    }

    public int getColorResIDByName(String name) {
        return getResId(name, "color");
    }

    public Drawable getDrawable(String name) {
        int id = getResId(name, "drawable");
        if (id == 0) {
            return null;
        }
        return FusionCommonSdk.getInstance().getContext().getDrawable(id);
    }
}
