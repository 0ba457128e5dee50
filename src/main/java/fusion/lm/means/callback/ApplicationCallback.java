package fusion.lm.means.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Lifecycle of the game's Application, forwarded to the channel module.
 */
public interface ApplicationCallback {

    void onCreate(Application application);

    void onAttachBaseContext(Application application, Context base);

    void onConfigurationChanged(Application application, Configuration newConfig);

    void onTerminate(Application application);
}
