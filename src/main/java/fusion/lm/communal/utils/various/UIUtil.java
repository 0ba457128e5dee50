/*
 * Helpers for running code and showing toasts on the main thread, plus a portrait check.
 */
package fusion.lm.communal.utils.various;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UIUtil {

    /**
     * On the UI thread, runOnUiThread runs the task at once; the Handler path always queues it,
     * even when already on the main thread.
     */
    public static void runUI(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * A short toast, from any thread.
     */
    public static void toastShortOnMain(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isOrientationVertical(Context context) {
        // Only ORIENTATION_PORTRAIT counts; landscape and undefined both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
