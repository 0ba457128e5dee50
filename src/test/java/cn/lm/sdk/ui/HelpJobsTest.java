/*
 * Walks one scenario on the example game. After a guest login it follows the init announcement's
 * action into CommonWebviewActivity, then calls the page's bridge functions to open the help
 * dialog and the account-switch prompt. The announcement set at the start is cleared in finally,
 * because the simulated backend is shared with later tests.
 */
package cn.lm.sdk.ui;

import static com.zallazo.sdk.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;

import cn.lm.sdk.CommonWebviewActivity;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J17: the help dialog and the prompts the SDK's web page opens through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    @Test
    public void pageOpensCustomerServiceHelpAndTheSwitchPrompt() throws Exception {
        Device device = new Device();
        // This init announcement with a url is what pb_dialog_action is expected to open in the
        // web view below.
        device.backend().announce("init", new JSONObject().put("id", "9").put("title", "Help").put("content", "Ask us.")
                .put("url", "https://api.vendor-one.example/page/help").put("url_type", "0"));
        try {
            GameActivity game = device.launch();
            until(device, () -> game.results.toString().contains("onResult(1,"));
            game.user.logout();
            device.settle(300);
            game.user.login();
            device.settle(1500);
            device.tap("pb_login_visitor_login");
            // Results are cleared so that the logout checks below see only what the prompt causes.
            game.results.clear();
            device.tap("pb_dialog_action");
            assertTrue(device.top() instanceof CommonWebviewActivity);

            // customer service: the stand-in's help contact is QQ 10000
            device.callPage("QXSDK.Services");
            assertTrue(device.screen(), device.screen().contains("dialog HelpUIDialog"));
            device.tap("pb_copy_qq");
            // Copying shows a toast and puts the contact number on the clipboard.
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("10000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            device.find("pb_connectqq").performClick();
            // The connect button starts an activity with a chat URI carrying the same number.
            // Robolectric records that start instead of launching anything.
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000&version=1",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
            // Cancelling leaves the web view on top for the next bridge call.
            device.dialog().cancel();

            // switching account: cancelling keeps the player, confirming logs out
            device.callPage("QXSDK.showloginView");
            // The left button cancels the prompt.
            device.tap("tv_left");
            assertFalse(game.results.contains("onLogout()"));
            device.callPage("QXSDK.showloginView");
            assertTrue(device.screen(), device.screen().contains("dialog BaseHintDialog [切换账号提示"));
            // The right button confirms, and the game gets onLogout().
            device.tap("tv_right");
            assertTrue(game.results.toString(), game.results.contains("onLogout()"));
        } finally {
            device.backend().announce("init", null);
        }
    }
}
