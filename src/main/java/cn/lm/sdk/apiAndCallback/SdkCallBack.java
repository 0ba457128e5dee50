package cn.lm.sdk.apiAndCallback;

/**
 * Generic SDK result: a code and its description.
 */
public interface SdkCallBack {

    void callback(int code, String desc);
}
