package cn.lm.sdk.apiAndCallback;

/**
 * Result of the charge flow: code 1 = failed, with the reason in msg.
 */
public interface ChargeCallback {

    void callback(int code, String msg);
}
