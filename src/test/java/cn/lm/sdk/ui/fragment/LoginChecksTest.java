/*
 * Checks that the login, e-mail code and register screens refuse bad input, each refusal appearing
 * as a toast while the game gets no result. tap() resets the toast record and then waits for a new
 * toast, so each assertion compares exactly the text that tap produced. Expected local messages
 * come from the app's string resources by name through text(). codeLogin() creates a fresh account
 * by e-mail code, so the later checks have a registered address. The last test stores a session
 * for an unknown account and expects result 5 and an empty session table.
 */
package cn.lm.sdk.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.Session;
import fusion.lm.communal.utils.various.CommonUtil;

/**
 * What the login screens refuse, each shown to the user with no login: their own input checks and
 * the server's refusals; and a saved session the server no longer knows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {

    private Device device;
    private GameActivity game;

    /** Launches the game, logs out what an earlier test left logged in, opens the login screen. */
    private void openLogin() throws Exception {
        device = new Device();
        game = device.launch();
        game.user.logout();
        device.settle(300);
        // Cleared so a test can assert that the game received nothing at all.
        game.results.clear();
        game.user.login();
        device.settle(1500);
    }

    /** Taps past the 1-second click guard and returns the toast it brought. */
    private String tap(String id) {
        // With the record reset, a null return means the tap produced no toast within the wait.
        ShadowToast.reset();
        device.tap(id);
        device.settle(300);
        // After the first 300 ms, waits up to 20 × 250 ms more for a toast.
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
            device.settle(250);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Looks the string up by resource name, so the expected texts follow the app's own
        // resources.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private void assertOn(Class<?> fragment) {
        // The screen description is passed as the failure message, so a failure shows where the
        // device actually is.
        assertTrue(device.screen(), device.screen().contains("LoginActivity, fragment " + fragment.getSimpleName()));
    }

    /** Logs a new account in by e-mail code; checks the code screen's refusals on the way. */
    private String codeLogin() {
        device.tap("pb_login_email_login");
        // The code screen's local checks run in order: an empty address first, then a missing
        // code, then a code that was never requested.
        assertEquals(text("jgov_string_email_account_not_empty_tips"), tap("pb_login_account_login"));
        String mail = "c" + System.nanoTime() + "@mail.example";
        device.type("pb_register_account_username", mail);
        assertEquals(text("jgov_string_email_confirm_code"), tap("pb_login_account_login"));
        device.type("pb_register_confirm_code", "123456");
        assertEquals(text("jgov_string_send_code_by_email"), tap("pb_login_account_login"));
        tap("jg_get_code");
        // A seven-digit code passes the local checks and is refused by the server, which leaves
        // the code screen up.
        device.type("pb_register_confirm_code", "1234567");
        assertEquals("wrong verification code", tap("pb_login_account_login"));
        assertOn(EmailLoginFragment.class);
        device.typeCode("pb_register_confirm_code", mail);
        device.tap("pb_login_account_login");
        // Polls up to 20 × 250 ms until the session holds this address.
        for (int i = 0; i < 20 && !(CallbackResultService.mSession != null && mail.equals(CallbackResultService.mSession.email)); i++) {
            device.settle(250);
        }
        assertEquals(mail, CallbackResultService.mSession.email);
        // Logging out and opening login again shows the account fragment, which the callers then
        // check.
        game.user.logout();
        device.settle(300);
        game.results.clear();
        game.user.login();
        device.settle(1500);
        return mail;
    }

    @Test
    public void accountScreenRefusesBadInputAndWrongPasswords() throws Exception {
        openLogin();
        String mail = codeLogin();
        assertOn(AccountLoginFragment.class);
        // With both fields empty, the address check refuses first.
        assertEquals(text("jgov_string_email_account_tips"), tap("pb_login_account_login"));
        device.type("pb_login_account_username", "ann");
        device.type("pb_login_account_password", "secret1");
        // "ann" is not an e-mail address, so the same message appears.
        assertEquals(text("jgov_string_email_account_tips"), tap("pb_login_account_login"));
        device.type("pb_login_account_username", mail);
        device.type("pb_login_account_password", "123");
        // A three-character password fails a local check before the server is asked.
        assertEquals(text("jgov_string_login_psw_wrong_tips"), tap("pb_login_account_login"));
        device.type("pb_login_account_password", "secret1");
        // The code-created account never had "secret1" set, so the server refuses it.
        assertEquals("wrong password", tap("pb_login_account_login"));
        device.type("pb_login_account_username", "x" + mail);
        // The "x" prefix gives an address the server does not know.
        assertEquals("account does not exist", tap("pb_login_account_login"));
        assertOn(AccountLoginFragment.class);
        // None of these refusals reached the game's callbacks.
        assertEquals("[]", game.results.toString());
    }

    @Test
    public void registerScreenRefusesTakenMailsAndBadPasswords() throws Exception {
        openLogin();
        String taken = codeLogin();
        device.tap("pb_register_account_register");
        device.type("pb_register_account_username", taken);
        // The address codeLogin() just created is refused when a code is requested for it.
        assertEquals("this e-mail is already registered", tap("jg_get_code"));
        String mail = "r" + System.nanoTime() + "@mail.example";
        device.type("pb_register_account_username", mail);
        tap("jg_get_code");
        device.typeCode("pb_register_confirm_code", mail);
        device.type("pb_register_account_password", "secret1");
        device.type("pb_register_account_reconfirm_password", "secret2");
        assertEquals(text("jgov_string_user_psw_not_equals"), tap("pb_login_account_login"));
        device.type("pb_register_account_password", "123");
        device.type("pb_register_account_reconfirm_password", "123");
        assertEquals(text("jgov_string_user_psw_min_tips"), tap("pb_login_account_login"));
        // The reconfirm field is typed first, so both fields match after the next line; the one
        // check left to fail is the unticked agreement.
        device.type("pb_register_account_reconfirm_password", "secret1");
        device.type("pb_register_account_password", "secret1");
        assertEquals(text("jgov_string_privacy_protocal_checked"), tap("pb_login_account_login"));
        assertOn(AccountRegisterFragment.class);
        assertEquals("[]", game.results.toString());
    }

    @Test
    public void savedSessionOfAnAccountTheServerNoLongerHas() throws Exception {
        // A new process with a session saved on the device for an account the server does not know.
        CommonUtil.setHasBeenAutoLogined(false);
        // Together with the flag reset above, this makes openLogin() try the saved row as an
        // auto-login.
        CallbackResultService.mSession = null;
        Session saved = new Session();
        saved.userName = "gone" + System.nanoTime();
        saved.password = "secret1";
        // The saved row has only a name and a password, no sessionId.
        UserDataBase.getInstance(RuntimeEnvironment.getApplication()).update(saved);

        openLogin();
        // Waits up to 20 × 250 ms for the auto-login's result.
        for (int i = 0; i < 20 && game.results.isEmpty(); i++) {
            device.settle(250);
        }
        // Exactly one result arrives: failure 5, carrying server code -1 and the server's message.
        assertEquals("[onResult(5, code:-1 message:account does not exist)]", game.results.toString());
        assertNull(CallbackResultService.mSession);
        // The failed session's row is removed, which leaves the table empty.
        assertArrayEquals(new Session[0], UserDataBase.getInstance(RuntimeEnvironment.getApplication()).getAllSessions());
    }
}
