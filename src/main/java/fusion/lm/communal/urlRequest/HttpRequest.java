/*
 * Sends a form as a url-encoded UTF-8 POST over HttpURLConnection and returns the response body as
 * text. The string form of post encodes the map with encodeForm and writes it with a fixed length.
 * It reads a 200 body with readAll and turns every other outcome into "" after logging it with a
 * category from errorType. The typed overload builds on that string result and turns "" into null
 * before handing the body to Gson, so callers of either form get one failure value in place of an
 * exception.
 */
package fusion.lm.communal.urlRequest;

import fusion.lm.communal.utils.http.HttpErrorType;
import fusion.lm.communal.utils.http.HttpMode;
import fusion.lm.communal.utils.various.GsonUtil;
import fusion.lm.communal.utils.various.LmGameLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking form POST; call it from a worker thread.
 */
public class HttpRequest {
    private static final String TAG = "lmgame_http";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so a stalled server can
     * hold the calling thread for about 15 s at each stage.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Posts the fields url-encoded and returns the body, "" on any failure.
     */
    public static String post(String url, Map<String, String> form) {
        HttpURLConnection conn = null;
        try {
            // Encoding before the connection is opened means a bad form fails without touching the
            // network; the byte count is needed for the fixed-length mode set below.
            byte[] body = encodeForm(form).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(HttpMode.Post.toString());
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming sends the body unbuffered and declares its size up front;
            // writing a different number of bytes than body.length makes the connection throw.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // getResponseCode sends the request if it has not gone out yet and blocks until the
            // status line arrives.
            int status = conn.getResponseCode();
            // Only 200 counts as success; any other code, such as 201 or 204, returns "" without
            // reading the body.
            if (status != HttpURLConnection.HTTP_OK) {
                LmGameLogger.e(TAG, "http " + status + " " + url);
                return "";
            }
            String result = readAll(conn.getInputStream());
            LmGameLogger.d(TAG, url + " -> " + result);
            return result;
        } catch (Exception e) {
            // The exception is mapped to an HttpErrorType only for this log line; the caller still
            // just gets "".
            LmGameLogger.e(TAG, "post failed, type " + errorType(e).getCode() + " " + url);
            LmGameLogger.Ex(TAG, e);
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns inside the try, so the
                // connection is released whether the request worked or not.
                conn.disconnect();
            }
        }
        return "";
    }

    /**
     * Posts like post(url, form) and maps the body onto cls; null on failure.
     */
    public static <T> T post(String url, Map<String, String> form, Class<T> cls) {
        String result = post(url, form);
        // The string form never returns null, so only the empty string matters here; an empty body
        // from a 200 response also ends up as null.
        if (result == null || result.length() == 0) {
            return null;
        }
        return GsonUtil.GsonToBean(result, cls);
    }

    private static String encodeForm(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (form == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as an empty field, e.g. {a=null} gives "a="; a null key makes
            // URLEncoder throw, and the whole post returns "".
            String value = entry.getValue() == null ? "" : entry.getValue();
            // URLEncoder writes spaces as "+", as the form content type expects; pairs follow the
            // map's iteration order.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
        // reads still decodes whole.
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        in.close();
        return bos.toString("UTF-8");
    }

    /**
     * The three specific types are all IOExceptions, so they are tested before the general
     * IOException case; anything else, such as a runtime exception, falls to HTTP_ERR_OTHERS.
     */
    private static HttpErrorType errorType(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return HttpErrorType.HTTP_ERR_TIMEOUT;
        } else if (e instanceof MalformedURLException) {
            return HttpErrorType.HTTP_ERR_URL;
        } else if (e instanceof SocketException) {
            return HttpErrorType.HTTP_ERR_SOCKET;
        } else if (e instanceof IOException) {
            return HttpErrorType.HTTP_ERR_IO;
        }
        return HttpErrorType.HTTP_ERR_OTHERS;
    }
}
