package cn.lm.sdk.apiAndCallback;

/**
 * Result of the login screen: code 0 = logged in, any other code = failure with message.
 */
public interface LoginCallback {

    void callback(int code, String userid, String timer, String sign, String message, int age, int realNameStatus, int isVisitors);
}
