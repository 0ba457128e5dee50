package com.zallazo.sdk;

/** Stand-in for the OnlySDK framework's pay module interface, as the plug-in implements it. */
public interface IPay {
    void pay(PayParams payParams);

    boolean isSupportMethod(String method);
}
