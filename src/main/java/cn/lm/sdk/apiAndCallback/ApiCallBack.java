package cn.lm.sdk.apiAndCallback;

/**
 * Callback type taken by the ApiClient.login overloads that build a request themselves.
 */
public interface ApiCallBack {
}
