/*
 * Tests the server request codec and the URL table. The encoded form is decrypted by hand to show
 * its key is derived from ts. A live post and parse, which needs a Device constructed first, shows
 * both a success and a refusal reply. The URL test changes the shared PolymerUrls instance and
 * resets it with init("{}") in finally, so later tests see the defaults.
 */
package fusion.lm.communal.urlRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.zallazo.example.Device;

import fusion.lm.communal.bean.InitResult;
import fusion.lm.communal.bean.LogStatus;
import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fusion server's codec (PolymerApiUtil) and URL registry (PolymerUrls). */
@RunWith(RobolectricTestRunner.class)
public class PolymerApiUtilTest {

    @Test
    public void requestIsEncryptedUnderTheKeyItsTsNames() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Provider.md5string(""));
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "100001");
        params.put("data", "{\"name\":\"é 1&2\"}");
        // The params go in as a map and come out as a form of exactly two fields, ts and p.
        Map<String, String> form = PolymerApiUtil.encodeNafParams(params);

        assertEquals(2, form.size());
        String ts = form.get("ts");
        assertTrue(ts, ts.matches("[0-9a-f]{32}"));
        // the key: the first 16 characters of md5(ts)
        JSONObject sent = new JSONObject(Encryption.decrypt(form.get("p"), MD5Provider.md5string(ts).substring(0, 16)));
        assertEquals("100001", sent.getString("user_id"));
        // The decrypted JSON gives back the non-ASCII character and the & unchanged, so the values
        // are not URL-encoded inside p.
        assertEquals("{\"name\":\"é 1&2\"}", sent.getString("data"));
    }

    @Test
    public void replyIsDecryptedIntoItsBeanAndARefusalKeepsItsCode() throws Exception {
        new Device(); // the stand-in backend, reached through Route
        // The nanoTime suffix makes each run's plan id unique, so the echoed tf_planid can only
        // come from this call.
        String plan = "plan" + System.nanoTime();
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", plan);
        params.put("tf_planid", plan);

        InitResult init = PolymerApiUtil.postNafApi(PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "init", ""), params, InitResult.class);
        assertEquals(0, init.getCode());
        // The data's d field is itself a JSON string, parsed again here to read the echoed plan
        // id.
        assertEquals(plan, new JSONObject(init.getData().getD()).getString("tf_planid"));

        // A device id that has never been initialised makes the check call a refusal: code 1, a
        // non-empty msg and no data.
        params.put("deviceId", "never-initialised-" + plan);
        LogStatus refused = PolymerApiUtil.postNafApi(PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "check", "active"), params, LogStatus.class);
        assertEquals(1, refused.getCode());
        assertFalse(TextUtils.isEmpty(refused.getMsg()));
        assertNull(refused.getData());
    }

    @Test
    public void urlsHaveDefaultsThatInitReplacesAndAnEmptyValueRestores() {
        PolymerUrls urls = PolymerUrls.getInstance();
        // For TYPE_RHA the two names become ct and ac: ("init", "") gives "?ct=init&" with no ac,
        // and ("user", "login") gives "?ct=user&ac=login".
        assertEquals("https://rh-api.gamesdk.example/?ct=init&", urls.getUrl(PolymerUrls.TYPE_RHA, "init", ""));
        assertEquals("https://rh-api.gamesdk.example/?ct=user&ac=login", urls.getUrl(PolymerUrls.TYPE_RHA, "user", "login"));
        assertEquals("https://account.gamesdk.example/v1/personal/", urls.getUrl(PolymerUrls.TYPE_USER, ""));
        try {
            urls.init("{\"user\":\"https://account.gamesdk.example/v2/personal\",\"n_hb\":\"https://account.gamesdk.example/v2/hb/\"}");
            // The override "v2/personal" comes back as "v2/personal/", with a trailing slash
            // added.
            assertEquals("https://account.gamesdk.example/v2/personal/", urls.getUrl(PolymerUrls.TYPE_USER, ""));
            assertEquals("https://account.gamesdk.example/v2/hb/", urls.getUrl(PolymerUrls.TYPE_HB, ""));
            // Text that is not JSON leaves the earlier overrides in place, as the next assert
            // shows.
            urls.init("not json");
            assertEquals("https://account.gamesdk.example/v2/personal/", urls.getUrl(PolymerUrls.TYPE_USER, ""));
        } finally {
            urls.init("{}");
        }
        // After init("{}") both keys are absent, and each URL falls back to its default.
        assertEquals("https://account.gamesdk.example/v1/personal/", urls.getUrl(PolymerUrls.TYPE_USER, ""));
        assertEquals("https://account.gamesdk.example/v1/hongbao/", urls.getUrl(PolymerUrls.TYPE_HB, ""));
    }
}
