/*
 * Placeholder for analytics reporting. getInstance lazily creates one shared object with
 * double-checked locking, and newInstance and uploadEventFirstOpen have empty bodies, so calling
 * them has no effect.
 */
package fusion.lm.communal.utils;

import android.app.Activity;

import fusion.lm.communal.primary.PolymerParams;

/**
 * FirebaseAnalytics 上报（空实现）
 */
public class FirebaseAnalyticsUtils {
    private static FirebaseAnalyticsUtils instance;

    public FirebaseAnalyticsUtils() {
    }

    public static FirebaseAnalyticsUtils getInstance() {
        if (instance == null) {
            synchronized (PolymerParams.class) {
                if (instance == null) {
                    instance = new FirebaseAnalyticsUtils();
                }
            }
        }
        return instance;
    }


    public void newInstance(Activity activity) {
    }


    public void uploadEventFirstOpen() {
    }


}
