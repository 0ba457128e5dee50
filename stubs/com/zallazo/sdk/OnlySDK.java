package com.zallazo.sdk;

import android.app.Activity;
import android.app.Application;

import com.zallazo.sdk.base.IActivityCallback;

/**
 * Stand-in for the OnlySDK framework that loads this plug-in (the framework itself is absent and can't
 * be had). It holds the host's Application and main Activity, keeps the activity callback the plug-in
 * registers, and hands every result to a listener that the host sets.
 */
public class OnlySDK {

    /** What the host (the game) receives from the plug-in. */
    public interface ResultListener {
        void onResult(int code, String msg);

        void onLoginResult(String json);

        void onLogout();
    }

    private static final OnlySDK INSTANCE = new OnlySDK();

    private Application application;
    private Activity context;
    private IActivityCallback activityCallback;
    private ResultListener listener;

    public static OnlySDK getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(IActivityCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    public IActivityCallback getActivityCallback() {
        return activityCallback;
    }

    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onLoginResult(String json) {
        if (listener != null) {
            listener.onLoginResult(json);
        }
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }
}
