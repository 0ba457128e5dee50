/*
 * Checks ApiClient's request and reply encoding against the rule in key(), the password regex, and
 * HttpRequestManager's retry, timeout and thread-pool behaviour against small local servers. The
 * codec test decrypts a login URL that ApiClient builds, and builds a reply the way the account
 * server does. The HTTP tests point Route.PROPERTY at a local HttpServer or ServerSocket and wait
 * with Play.until for a callback. Static settings changed by a test are restored in finally
 * blocks, because later tests share them.
 */
package cn.lm.sdk.apiAndCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.ImageView;

import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.RequestAsyncTask;

import com.sun.net.httpserver.HttpServer;
import com.zallazo.example.Device;
import com.zallazo.sdk.Play;

import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Route;

/** The account server's codec (ApiClient's request URLs and reply decryption) and its HTTP calls. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** The key rule: the characters at even positions of md5(ts) + md5(ts). */
    private static String key(String ts) {
        // The regex keeps the first character of each pair, so a 32-character hex digest gives the
        // 16 characters at indices 0, 2, …, 30; a digest starting "a1b2c3" gives "abc…". Doubling
        // that yields a 32-character key.
        String even = MD5Provider.md5string(ts).replaceAll("(.).", "$1");
        return even + even;
    }

    @Test
    public void loginRequestIsEncryptedUnderItsTsAndAReplyDecryptsBack() throws Exception {
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        // login() returns the full request URL instead of sending it, so its query can be
        // inspected here.
        Uri url = Uri.parse(client.login(0, "player@example.org", "secret1"));

        assertEquals("api.vendor-one.example", url.getHost());
        assertEquals("user", url.getQueryParameter("ct"));
        assertEquals("login", url.getQueryParameter("ac"));
        String ts = url.getQueryParameter("ts");
        // ts is in Unix seconds; allowing 60 s of drift keeps the check stable on a slow run.
        assertTrue(ts, Math.abs(Long.parseLong(ts) - System.currentTimeMillis() / 1000) < 60);
        // p holds the JSON body encrypted under the key derived from the same ts, so the URL alone
        // is enough to read it back.
        JSONObject sent = new JSONObject(Encryption.decrypt(url.getQueryParameter("p"), key(ts)));
        assertEquals(0, sent.getInt("mode"));
        assertEquals("player@example.org", sent.getString("account"));
        assertEquals("secret1", sent.getString("password"));
        assertEquals("2", sent.getString("platform"));

        // a reply as the account server builds it: d encrypted under the key its own ts names
        String replyTs = "1797000000";
        String d = new JSONObject().put("user_id", "100001").put("name", "player@example.org").toString();
        JSONObject data = new JSONObject().put("d", Encryption.encrypt(d, key(replyTs))).put("ts", replyTs);
        String reply = new JSONObject().put("code", 0).put("msg", "success").put("data", data).toString();
        // decryptResponseResult unwraps data.d and returns the plain JSON string.
        assertEquals(d, client.decryptResponseResult(reply));
    }

    /** A password with a lower-case letter, an upper-case letter and a digit matches; one without fails. */
    @Test
    public void passwordPatternNeedsLowerUpperAndDigit() {
        // "Secret1" has all three kinds of character; "secret1" has no upper-case letter.
        assertTrue("Secret1".matches(Constants.REGEX_PSW));
        assertFalse("secret1".matches(Constants.REGEX_PSW));
    }

    /** A call whose first attempt gets an error status is tried again at the same host. */
    @Test
    public void aFailedFirstAttemptIsRetriedAtTheSameHost() throws Exception {
        Device device = new Device();
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is the request path plus a call count. Status is 503 on the first call and 200
        // after that, so the body shows which attempt was delivered.
        server.createContext("/", ex -> {
            byte[] body = (ex.getRequestURI().getPath() + " " + calls.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(calls.get() == 1 ? 503 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The previous value is kept so that finally can put it back.
        String backend = System.getProperty(Route.PROPERTY);
        System.setProperty(Route.PROPERTY, "127.0.0.1:" + server.getAddress().getPort());
        List<String> got = new ArrayList<>();
        try {
            HttpRequestManager.getInstance().submitStringHttpRequest("https://update.example/qxsdk/qx_update.json",
                    got::add, error -> got.add("error " + error.getMessage()));
            Play.until(device, () -> !got.isEmpty());
        } finally {
            System.setProperty(Route.PROPERTY, backend);
            server.stop(0);
        }
        // The count 2 proves the 503 was retried and the second answer delivered. The leading
        // /update.example shows the routed request keeps the original host as its first path
        // segment.
        assertEquals("[/update.example/qxsdk/qx_update.json 2]", got.toString());
    }

    /** A server that takes the call but never answers gives an error once the timeout has passed. */
    @Test
    public void aServerThatNeverAnswersGivesAnError() throws Exception {
        Device device = new Device();
        // HTTP_TIMEOUT is a mutable static. Lowering it to 300 keeps the wait short, and finally
        // restores it for the other tests.
        int timeout = RequestAsyncTask.HTTP_TIMEOUT;
        RequestAsyncTask.HTTP_TIMEOUT = 300;
        List<String> got = new ArrayList<>();
        // the system accepts connections to it, nobody reads or answers
        try (ServerSocket silent = new ServerSocket(0)) {
            // The connection completes through the socket's listen backlog, so only the timeout
            // can end the request.
            HttpRequestManager.getInstance().submitStringHttpRequest("http://127.0.0.1:" + silent.getLocalPort() + "/",
                    got::add, error -> got.add("error"));
            Play.until(device, () -> !got.isEmpty());
        } finally {
            RequestAsyncTask.HTTP_TIMEOUT = timeout;
        }
        // Only the error callback ran, and only once.
        assertEquals("[error]", got.toString());
    }

    /** The red-dot check answers the callback it was given. */
    @Test
    public void redDotCheckAnswersItsCallback() throws Exception {
        Device device = new Device();
        List<String> got = new ArrayList<>();
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).redDotUpdate(RuntimeEnvironment.getApplication(),
                (tweets, packages) -> got.add(tweets + " " + packages));
        Play.until(device, () -> !got.isEmpty());
        assertEquals(1, got.size());
    }

    /** An image load gives its pool thread back when it is done. */
    @Test
    public void anImageLoadFreesItsPoolThread() throws Exception {
        Device device = new Device();
        int port;
        // Binding and then closing a socket leaves a port with nothing listening, so the load
        // cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).getNetBitmap("http://127.0.0.1:" + port + "/logo.png", image);
        // Finds an ApiClient inner or anonymous class on any thread's stack, which is where the
        // load runs.
        BooleanSupplier loading = () -> Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(ApiClient.class.getName() + "$")));
        // The URL cannot be reached, yet a drawable is expected, so the failure path still sets
        // one on the view.
        Play.until(device, () -> image.getDrawable() != null && !loading.getAsBoolean());
        assertTrue(image.getDrawable() != null);
        assertFalse(loading.getAsBoolean());
    }
}
