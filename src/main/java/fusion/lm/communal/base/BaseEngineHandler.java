package fusion.lm.communal.base;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Base of the engine helpers: keeps a weak reference to the game's current Activity.
 */
public abstract class BaseEngineHandler {

    protected Context context;

    private WeakReference<Activity> activityRef;

    public void init(Context con) {
        context = con;
        if (con instanceof Activity) {
            activityRef = new WeakReference<>((Activity) con);
        }
    }

    /**
     * The Activity given to init while it is still usable, else null.
     */
    protected Activity checkValid() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }
}
