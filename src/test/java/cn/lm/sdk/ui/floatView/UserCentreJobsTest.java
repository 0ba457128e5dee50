/*
 * Drives the floating ball's user centre on the example game, always from a fresh guest who has
 * reported entering the game. bindEmail() binds the guest to a new address using the code the
 * simulated backend recorded. The tests then exercise the panel's pages, a password change, the
 * bind dialog's refusals and account deletion after its countdown. Outcomes are read from toasts,
 * view visibility, CallbackResultService.mSession and the game's callback log. The panel is hidden
 * before each test because FlyingBall is a singleton.
 */
package cn.lm.sdk.ui.floatView;

import static com.zallazo.sdk.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J8: the floating ball and the user centre panel it opens, driven on the example game. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {

    private Device device;
    private GameActivity game;

    @Before
    public void closePanelLeftOpen() {
        FlyingBall.getInstance().hidePopupWindow();
    }

    /** The game is started, a guest logs in and the game reports entering it (role data type 3). */
    private void guestInGame() throws Exception {
        device = new Device();
        game = device.launch();
        until(device, () -> game.results.toString().contains("onResult(1,"));
        // whoever an earlier test left logged in (the SDK's state is static) leaves first
        game.user.logout();
        device.settle(300);
        // Cleared after the logout, so later onLogout() checks see only this test's events.
        game.results.clear();
        game.user.login();
        device.settle(1500);
        tap("pb_login_visitor_login");
        device.settle(1000);
        // The ball appears only after the role submission below.
        assertNull("no ball before the game is entered", device.ball());
        game.submitRole(3, "r1", "Hero", "1");
        device.settle(800);
    }

    /** A tap, then past the 1-second click guard. */
    private void tap(String id) {
        device.tap(id);
        device.settle(300);
    }

    private String bindEmail(String email, boolean wrongCode) {
        tap("jg_bind_account");
        tap("jgov_string_user_bind_email_btn");
        device.type("pb_register_account_username", email);
        tap("jg_get_code");
        String code = device.backend().lastCode(email);
        // A wrong code keeps the first five characters and raises the sixth digit by one, modulo
        // 10, so 123459 becomes 123450. This expects a code of at least six characters ending in a
        // digit.
        device.type("pb_register_confirm_code", wrongCode ? code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10) : code);
        device.type("pb_register_account_password", "secret1");
        device.type("pb_register_account_reconfirm_password", "secret1");
        tap("pb_login_acceptAgreement");
        tap("pb_login_account_login");
        // The toast shown after submitting is the bind's outcome.
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean shown(String id) {
        // INVISIBLE and GONE both count as not shown.
        return device.find(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ballOpensGuestPanelWhosePagesLoad() throws Exception {
        guestInGame();
        device.ball().performClick();
        device.settle(800);
        assertNotNull(device.panel());
        // The panel's ID line is "ID: " followed by the session id.
        assertEquals("ID: " + CallbackResultService.mSession.sessionId, ((TextView) device.find("pb_register_account_id")).getText().toString());
        assertTrue(shown("jg_bind_account"));
        // For a guest this entry is hidden; it appears only once an e-mail is bound, as the next
        // test checks.
        assertFalse(shown("jg_get_code"));

        tap("jgov_center_user_protol");
        assertTrue(device.screen(), device.screen().contains("web https://api.vendor-one.example/page/agreement"));
        tap("pb_close_dialog_btn");
        tap("jgov_center_privacy_protol");
        assertTrue(device.screen(), device.screen().contains("web https://api.vendor-one.example/page/policy"));
        tap("pb_close_dialog_btn");

        // a guest can't just leave: switching warns, and closing the warning keeps the guest in
        tap("pb_switch_account_btn");
        // Switching as a guest opens this warning instead of logging out.
        assertTrue(device.screen(), device.screen().contains("WarmingAlterDialog"));
        tap("pb_close_back_btn");
        assertFalse(game.results.contains("onLogout()"));
    }

    @Test
    public void emailBindThenPasswordChangeByCodeThenLogout() throws Exception {
        guestInGame();
        device.ball().performClick();
        device.settle(800);
        String email = "bind" + System.nanoTime() + "@mail.example";
        assertEquals("Account bound", bindEmail(email, false));
        // the panel now offers what a bound e-mail account can do
        assertEquals(1, CallbackResultService.mSession.mode);
        assertFalse(shown("jg_bind_account"));
        assertTrue(shown("jg_get_code"));

        tap("jg_get_code");
        tap("jg_get_code");
        device.typeCode("pb_send_code", email);
        device.type("pb_email_account_password", "secret2");
        device.type("pb_email_account_reconfirm_password", "secret2");
        tap("pb_change_psw_confirm_btn");
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());

        tap("pb_switch_account_btn");
        assertTrue(game.results.toString(), game.results.contains("onLogout()"));
        assertNull(device.ball());
        assertTrue(device.top() instanceof LoginActivity);
        device.type("pb_login_account_username", email);
        device.type("pb_login_account_password", "secret1");
        tap("pb_login_account_login");
        // The old password is now refused, which shows the change reached the server.
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        device.type("pb_login_account_password", "secret2");
        tap("pb_login_account_login");
        device.settle(500);
        assertTrue(device.top() instanceof GameActivity);
        // Logging in by e-mail leaves the address in the session's email field.
        assertEquals(email, CallbackResultService.mSession.email);
    }

    @Test
    public void bindRefusalsKeepTheGuest() throws Exception {
        guestInGame();
        device.ball().performClick();
        device.settle(800);
        String email = "refused" + System.nanoTime() + "@mail.example";
        // A code that differs only in its last digit is refused, and the guest remains.
        assertEquals("wrong verification code", bindEmail(email, true));
        // the dialog stays up: without the agreement, or without a code asked for, nothing is sent
        tap("pb_login_acceptAgreement");
        tap("pb_login_account_login");
        assertEquals("Please agree to the User Agreement and Privacy Policy", ShadowToast.getTextOfLatestToast());
        tap("pb_close_back_btn");
        tap("jg_bind_account");
        // The reopened dialog has no code requested yet, so the local check refuses before the
        // server is asked.
        tap("jgov_string_user_bind_email_btn");
        // The fresh dialog starts unticked, so one tap ticks the agreement.
        tap("pb_login_acceptAgreement");
        tap("pb_login_account_login");
        assertEquals("Please get the e-mail verification code first", ShadowToast.getTextOfLatestToast());
        tap("pb_close_back_btn");
        assertEquals(0, CallbackResultService.mSession.mode);
        assertTrue(shown("jg_bind_account"));
    }

    @Test
    public void deleteAccountOnlyAfterCountdownThenItCannotLogIn() throws Exception {
        guestInGame();
        device.ball().performClick();
        device.settle(800);
        String email = "gone" + System.nanoTime() + "@mail.example";
        assertEquals("Account bound", bindEmail(email, false));

        tap("pb_account_username_unsubscribe");
        View confirm = device.find("pb_dialog_confirm_btn");
        // The confirm button starts disabled while its countdown runs.
        assertFalse(confirm.isEnabled());
        // After 5 s of main-looper time it is still disabled. Another 6 s (11 s in total) enables
        // it, so the countdown ends between 5 and 11 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(confirm.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(confirm.isEnabled());
        assertEquals("Confirm", ((TextView) confirm).getText().toString());
        tap("pb_dialog_confirm_btn");
        assertEquals("Account deleted", ShadowToast.getTextOfLatestToast());
        // Deletion logs the player out and returns to the login screen, where the deleted address
        // is then refused.
        assertTrue(game.results.toString(), game.results.contains("onLogout()"));

        device.type("pb_login_account_username", email);
        device.type("pb_login_account_password", "secret1");
        tap("pb_login_account_login");
        assertEquals("account does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof LoginActivity);
    }
}
