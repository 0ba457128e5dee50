package cn.lm.sdk.apiAndCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account server's codec: ApiClient's request URLs and reply decryption. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** The key rule: the characters at even positions of md5(ts) + md5(ts). */
    private static String key(String ts) {
        String even = MD5Provider.md5string(ts).replaceAll("(.).", "$1");
        return even + even;
    }

    @Test
    public void loginRequestIsEncryptedUnderItsTsAndAReplyDecryptsBack() throws Exception {
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        Uri url = Uri.parse(client.login(0, "player@example.org", "secret1"));

        assertEquals("api.vendor-one.example", url.getHost());
        assertEquals("user", url.getQueryParameter("ct"));
        assertEquals("login", url.getQueryParameter("ac"));
        String ts = url.getQueryParameter("ts");
        assertTrue(ts, Math.abs(Long.parseLong(ts) - System.currentTimeMillis() / 1000) < 60);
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
        assertEquals(d, client.decryptResponseResult(reply));
    }
}
