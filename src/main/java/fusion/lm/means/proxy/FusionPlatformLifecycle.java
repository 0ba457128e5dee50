/*
 * Forwards host lifecycle events to the channel module and records each one through SdkFileUtil.
 * onApplicationCreate asks ModuleFactory for the module and registers it as the Application
 * receiver, the Activity receiver, both or neither, depending on which callback interfaces it
 * implements. Every later Application call checks applicationCallback, and every Activity call
 * goes through the ActivityCallBacks list. The module therefore sees events only after
 * onApplicationCreate has run.
 */
package fusion.lm.means.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import fusion.lm.communal.utils.various.SdkFileUtil;
import fusion.lm.means.callback.ActivityCallBacks;
import fusion.lm.means.callback.ActivityCallback;
import fusion.lm.means.callback.ApplicationCallback;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.module.ModuleFactory;

/**
 * Passes the Application lifecycle to the channel module's ApplicationCallback side, and the Activity
 * lifecycle to every registered ActivityCallback (the channel module). Before the module is
 * loaded, or when none is, each call only writes its record.
 */
public class FusionPlatformLifecycle implements ActivityCallback {

    /**
     * Volatile so the double-checked getInstance never hands another thread a partly built object.
     */
    private volatile static FusionPlatformLifecycle instance = null;

    /**
     * Receivers for the Activity calls; filled only in onApplicationCreate.
     */
    private final ActivityCallBacks activityCallBacks = new ActivityCallBacks();

    /**
     * The channel module's application side; set in onApplicationCreate.
     */
    private ApplicationCallback applicationCallback;

    private FusionPlatformLifecycle() {
    }

    public static FusionPlatformLifecycle getInstance() {
        if (instance == null) {
            synchronized (FusionPlatformLifecycle.class) {
                if (instance == null) {
                    instance = new FusionPlatformLifecycle();
                }
            }
        }
        return instance;
    }

    public void onApplicationAttachBaseContext(Application application, Context base) {
        // The module is loaded later, in onApplicationCreate, so this reaches it only when the
        // application is attached again.
        if (applicationCallback != null) {
            applicationCallback.onAttachBaseContext(application, base);
        }
        // The record is written after forwarding, so an exception from the module skips it; every
        // method below keeps the same order.
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_APPLICATION_ATTACH_BASE_CONTEXT, base);
    }

    public void onApplicationCreate(Application application) {
        // FusionCommonSdk has just loaded the module; ModuleFactory returns the same instance.
        CommonInterface channelModule = ModuleFactory.getInstance().getChannelModule(application);
        if (channelModule instanceof ApplicationCallback) {
            // Kept in a field because the four Application methods check it, not the list.
            applicationCallback = (ApplicationCallback) channelModule;
        }
        // A module implementing both interfaces is registered on both sides.
        if (channelModule instanceof ActivityCallback) {
            activityCallBacks.addActivityCallBack((ActivityCallback) channelModule);
        }
        // The splash overlay on the game's entry activity.
        application.registerActivityLifecycleCallbacks(new FusionActivityLifecycleCallback());
        // Runs after both registrations, so by the time the module's onCreate starts, Activity
        // calls already reach it.
        if (applicationCallback != null) {
            applicationCallback.onCreate(application);
        }
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_APPLICATION_ON_CREATE, application);
    }

    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        if (applicationCallback != null) {
            applicationCallback.onConfigurationChanged(application, newConfig);
        }
        // The record carries the Application, not the new configuration.
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_APPLICATION_CONFIGURATION_CHANGED, application);
    }

    public void onTerminate(Application application) {
        if (applicationCallback != null) {
            applicationCallback.onTerminate(application);
        }
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_APPLICATION_TERMINATE, application);
    }

    /**
     * The Activity methods pass their extra arguments only to the receivers; the record gets just
     * the Activity.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        activityCallBacks.onActivityResult(activity, requestCode, resultCode, data);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_ACTIVITY_RESULT, activity);
    }

    @Override
    public void onBackPressed(Activity activity) {
        activityCallBacks.onBackPressed(activity);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_BACK_PRESSED, activity);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        activityCallBacks.onConfigurationChanged(activity, newConfig);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_CONFIGURATION_CHANGED, activity);
    }

    @Override
    public void onStart(Activity activity) {
        activityCallBacks.onStart(activity);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_START, activity);
    }

    @Override
    public void onPause(Activity activity) {
        activityCallBacks.onPause(activity);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_PAUSE, activity);
    }

    @Override
    public void onResume(Activity activity) {
        activityCallBacks.onResume(activity);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_RESUME, activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
        activityCallBacks.onNewIntent(activity, newIntent);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_NEW_INTENT, activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Request code, permissions and results go to the receivers unchanged; nothing is filtered
        // here, so matching codes is the receiver's job.
        activityCallBacks.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_REQUEST_PERMISSIONS_RESULT, activity);
    }

    @Override
    public void onStop(Activity activity) {
        activityCallBacks.onStop(activity);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_STOP, activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Nothing in this class removes a receiver, so after onDestroy the same module keeps
        // receiving calls from the next Activity.
        activityCallBacks.onDestroy(activity);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_DESTROY, activity);
    }

    @Override
    public void onRestart(Activity activity) {
        activityCallBacks.onRestart(activity);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_RESTART, activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        activityCallBacks.onWindowFocusChanged(activity, hasFocus);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_WINDOW_FOCUS_CHANGED, activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        activityCallBacks.onSaveInstanceState(activity, outState);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_SAVE_INSTANCE_STATE, activity);
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        activityCallBacks.onRestoreInstanceState(activity, savedInstanceState);
        SdkFileUtil.getInstance().write(SdkFileUtil.SDK_ON_RESTORE_INSTANCE_STATE, activity);
    }
}
