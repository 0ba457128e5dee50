/*
 * Robolectric tests of operator notices. Each test sets an announcement on the simulated backend
 * under "init", "login" or "fusion", starts the game on a Device, then checks what the screen
 * shows and which activity is on top. Every test resets its announcement to null in finally, so it
 * is cleared even when an assertion fails. The last test starts the game without waiting for the
 * init report, because the notice must hold that report back.
 */
package cn.lm.sdk;

import static com.zallazo.sdk.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import fusion.lm.communal.element.NoticeActivity;
import fusion.lm.communal.utils.various.PermissionHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** J13: the announcements the operator posts, shown by the game's SDK, and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    private static JSONObject notice(String title) throws Exception {
        // Same id and content for every notice; the screen checks match on the title and this
        // content.
        return new JSONObject().put("id", "7").put("title", title).put("content", "Double rewards this weekend.");
    }

    private static GameActivity launched(Device device) throws Exception {
        GameActivity game = device.launch();
        // The text "onResult(1," marks init done, as the last test shows by asserting it is
        // missing while the notice page is open.
        until(device, () -> game.results.toString().contains("onResult(1,"));
        return game;
    }

    @Test
    public void initNoticeOpensItsPageInTheSdkWebView() throws Exception {
        Device device = new Device();
        // url_type "0" is the case checked here: the action opens the url inside the SDK's web
        // activity.
        device.backend().announce("init", notice("Season").put("url", "https://api.vendor-one.example/page/season").put("url_type", "0"));
        try {
            launched(device);
            // screen() doubles as the failure message, so a failed check prints what was shown.
            assertTrue(device.screen(), device.screen().contains("dialog TipsDialog [Season, Double rewards this weekend."));
            device.tap("pb_dialog_action");
            assertTrue(device.top() instanceof CommonWebviewActivity);
            assertTrue(device.screen(), device.screen().contains("web https://api.vendor-one.example/page/season"));
            // The web page's back control closes it and returns to the game.
            device.tap("pb_webview_back");
            assertTrue(device.top() instanceof GameActivity);
        } finally {
            device.backend().announce("init", null);
        }
    }

    @Test
    public void pageFollowsItsOwnLinksAndOpensOtherSitesOutside() throws Exception {
        Device device = new Device();
        device.backend().announce("init", notice("Season").put("url", "https://api.vendor-one.example/page/season").put("url_type", "0"));
        try {
            launched(device);
            device.tap("pb_dialog_action");
            WebView page = (WebView) ((ViewGroup) device.find("pb_webview_container")).getChildAt(0);
            WebViewClient client = shadowOf(page).getWebViewClient();
            // false lets the WebView load a same-site link itself.
            assertFalse(client.shouldOverrideUrlLoading(page, "https://api.vendor-one.example/page/rules"));
            // a form sent from an edit field: the hit names no link
            shadowOf(page).setCanGoBack(true);
            shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
            // Here the client returns true and loads the url on its own, which getLastLoadedUrl
            // confirms.
            assertTrue(client.shouldOverrideUrlLoading(page, "https://api.vendor-one.example/page/rules?q=1"));
            assertEquals("https://api.vendor-one.example/page/rules?q=1", shadowOf(page).getLastLoadedUrl());
            // a link to another site opens in the browser, not in the page with the SDK's bridge
            assertTrue(client.shouldOverrideUrlLoading(page, "https://forum.other.example/thread/1"));
            // The outside link leaves as an Intent whose data is that url.
            assertEquals("https://forum.other.example/thread/1",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
            // Still the earlier url, so the outside site was never loaded into the page.
            assertEquals("https://api.vendor-one.example/page/rules?q=1", shadowOf(page).getLastLoadedUrl());
        } finally {
            device.backend().announce("init", null);
        }
    }

    @Test
    public void loginNoticeKeepsTheLoginScreenUntilRead() throws Exception {
        Device device = new Device();
        device.backend().announce("login", notice("Tonight"));
        try {
            GameActivity game = launched(device);
            game.user.logout();
            // Logs out and back in so the login screen opens with the announcement set; tapping
            // the visitor login button is what brings up the notice.
            device.settle(300);
            game.user.login();
            device.settle(1500);
            device.tap("pb_login_visitor_login");
            // The notice dialog sits over LoginActivity, which stays on top until the action is
            // tapped.
            assertTrue(device.top() instanceof LoginActivity);
            assertTrue(device.screen(), device.screen().contains("dialog TipsDialog [Tonight, Double rewards this weekend."));
            device.tap("pb_dialog_action");
            assertTrue(device.top() instanceof GameActivity);
        } finally {
            device.backend().announce("login", null);
        }
    }

    /** The page itself can't be shown: NoticeActivity looks its views up under hidden resource types. */
    @Test
    public void fusionInitNoticeHoldsInitForTheNoticePage() throws Exception {
        Device device = new Device();
        device.backend().announce("fusion", notice("Maintenance").put("type_id", "0").put("notice_cfg", "{\"id\":7}"));
        try {
            // the user granted the SDK's permissions on an earlier start
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.mInitPermissions);
            // Built directly rather than through launched, since init must not complete before the
            // notice page is seen.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            Intent page = null;
            // At most 100 rounds, each advancing the main looper by 100 ms and sleeping 50 ms so
            // background work can post back: about 10 s of looper time in about 5 s of real time.
            for (int i = 0; i < 100 && page == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Started intents with no component are dropped, and polling goes on.
                page = next != null && next.getComponent() != null ? next : null;
            }
            assertNotNull(page);
            assertEquals(NoticeActivity.class.getName(), page.getComponent().getClassName());
            // The notice config and type id reach the page as string extras under names that
            // differ from the backend's keys.
            assertEquals("{\"id\":7}", page.getStringExtra("noticeCfg"));
            assertEquals("0", page.getStringExtra("typeId"));
            assertFalse("init is reported when the page closes", game.results.toString().contains("onResult(1,"));
        } finally {
            device.backend().announce("fusion", null);
        }
    }
}
