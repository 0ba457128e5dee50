package cn.lm.sdk.apiAndCallback;

/**
 * Callbacks from SDK pages back to the channel, such as a finished real-name check.
 */
public interface CommonCallBack {

    void realNameOnFinish(String data);
}
