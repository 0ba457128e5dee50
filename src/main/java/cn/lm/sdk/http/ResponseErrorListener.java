package cn.lm.sdk.http;

/**
 * Receives the error of a failed request, on the main thread.
 */
public interface ResponseErrorListener {

    void onErrorResponse(Exception error);
}
