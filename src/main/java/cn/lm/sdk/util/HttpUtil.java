package cn.lm.sdk.util;

import cn.lm.sdk.http.NetWorkUtils;
import cn.lm.sdk.http.ReferenceType;
import cn.lm.sdk.http.RequestAsyncTask;

/**
 * Blocking HTTP for worker threads.
 */
public class HttpUtil {

    /**
     * The body of a GET, or null on any failure.
     */
    public static String executeHttpGet(String url) {
        ReferenceType<String> result = new ReferenceType<String>(null);
        NetWorkUtils.httpGetRequest(url, result, RequestAsyncTask.HTTP_TIMEOUT);
        return result.value;
    }
}
