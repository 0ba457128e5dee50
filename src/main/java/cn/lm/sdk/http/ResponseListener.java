package cn.lm.sdk.http;

/**
 * Receives a successful response body, on the main thread.
 */
public interface ResponseListener<T> {

    void onResponse(T response);
}
