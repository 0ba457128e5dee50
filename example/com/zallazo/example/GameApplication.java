package com.zallazo.example;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zallazo.sdk.JiugongProxyApplication;
import com.zallazo.sdk.OnlySDK;

import keystore.AndroidKeyStoreStandIn;

/**
 * The example game's Application, as the OnlySDK framework's Application would run it: it hands
 * itself to OnlySDK and forwards its lifecycle to the plug-in's JiugongProxyApplication.
 */
public class GameApplication extends Application {

    private final JiugongProxyApplication proxy = new JiugongProxyApplication();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The device's keystore (EncryptedSharedPreferences needs it) before the SDK runs.
        AndroidKeyStoreStandIn.install();
        OnlySDK.getInstance().setApplication(this);
        proxy.onProxyAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy.onProxyCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy.onProxyConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        proxy.onProxyTerminate();
        super.onTerminate();
    }
}
