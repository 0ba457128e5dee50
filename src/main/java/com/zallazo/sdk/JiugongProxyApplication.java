/*
 * Relays the proxy's four application lifecycle hooks (create, attach base context, configuration
 * change, terminate) to FusionCommonSdk. Each call passes the Application that OnlySDK returns,
 * plus the context or configuration argument where the hook has one.
 */
package com.zallazo.sdk;

import android.content.Context;
import android.content.res.Configuration;

import fusion.lm.means.proxy.FusionCommonSdk;

public class JiugongProxyApplication implements IApplicationListener {

    @Override
    public void onProxyCreate() {
        FusionCommonSdk.getInstance().onApplicationCreate(OnlySDK.getInstance().getApplication());
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        // The base context is forwarded unchanged. This hook runs this early, so it relies on
        // OnlySDK already returning the application.
        FusionCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(OnlySDK.getInstance().getApplication(), base);
    }

    @Override
    public void onProxyConfigurationChanged(Configuration config) {
        FusionCommonSdk.getInstance().onApplicationConfigurationChanged(OnlySDK.getInstance().getApplication(), config);
    }

    @Override
    public void onProxyTerminate() {
        FusionCommonSdk.getInstance().onApplicationTerminate(OnlySDK.getInstance().getApplication());
    }
}
