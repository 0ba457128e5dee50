package fusion.lm.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import fusion.lm.means.callback.ICommonCallBack;

/**
 * Implemented by a channel module that runs its own logic on the launcher splash; the splash
 * forwards its lifecycle to the proxy.
 */
public interface IwelcomeActivityProxy {

    IwelcomeActivityLifeCycle getProxy();

    interface IwelcomeActivityLifeCycle {
        /**
         * The callback's success or failure ends the splash.
         */
        void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnPause(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnRestart(Activity activity);

        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void onBackPressed(Activity activity);

        void welcomeActivityOnNewIntent(Activity activity, Intent intent);

        void welcomeActivityOnDestroy(Activity activity);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfig);

        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
