package com.zallazo.sdk;

import android.content.Context;
import android.content.res.Configuration;

/** Stand-in for the OnlySDK framework's application listener, called from the host Application. */
public interface IApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyTerminate();
}
