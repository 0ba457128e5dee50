/*
 * Holds one Handler bound to the main Looper, created once with the singleton. Anything posted to
 * it runs on the UI thread, so posted work must stay short or hand off to a worker, as the
 * attribution heartbeat does.
 */
package fusion.lm.communal.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The shared main-thread Handler for the SDK's timed tasks (heartbeats).
 */
public class MessageManager {

    private static volatile MessageManager instance = null;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
