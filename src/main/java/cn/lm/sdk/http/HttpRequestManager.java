package cn.lm.sdk.http;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Sends string requests through RequestAsyncTask. The listeners are called on the main thread;
 * callers may submit from any thread.
 */
public class HttpRequestManager {

    public enum EMETHOD {
        GET, POST
    }

    private static HttpRequestManager instance;

    private HttpRequestManager() {
    }

    public static synchronized HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    public void submitStringHttpRequest(String url, ResponseListener<String> listener,
            ResponseErrorListener errorListener) {
        submitStringHttpRequest(EMETHOD.GET, url, null, listener, errorListener);
    }

    public void submitStringHttpRequest(EMETHOD method, String url, ResponseListener<String> listener,
            ResponseErrorListener errorListener) {
        submitStringHttpRequest(method, url, null, listener, errorListener);
    }

    public void submitStringHttpRequest(EMETHOD method, String url, Map<String, Object> params,
            ResponseListener<String> listener, ResponseErrorListener errorListener) {
        RequestAsyncTask task = new RequestAsyncTask(url, listener, errorListener);
        task.setMethod(method == EMETHOD.POST ? RequestAsyncTask.HTTP_METHOD_POST : RequestAsyncTask.HTTP_METHOD_GET);
        task.setMapData(params);
        // Requests run side by side, so a slow one does not hold up the others.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
