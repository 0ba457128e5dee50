package cn.lm.sdk.apiAndCallback;

/**
 * Result of SDK init: code 0 = success, 1 = failure.
 */
public interface InitCallback {

    void callback(int code, String msg);
}
