/*
 * Mirrors the game Activity's lifecycle and result hooks, each with the Activity passed first;
 * FusionPlatformLifecycle implements it and fans each call out to the registered implementations.
 */
package fusion.lm.means.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Lifecycle of the game's main Activity, forwarded to the channel module.
 */
public interface ActivityCallback {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Activity activity, Intent newIntent);

    /**
     * Takes the same code, permissions and results that
     * PermissionHelper.onRequestPermissionsResult matches against its pending request.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);
}
