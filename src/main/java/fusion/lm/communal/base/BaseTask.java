package fusion.lm.communal.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class BaseTask {

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
