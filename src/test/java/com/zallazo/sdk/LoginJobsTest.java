package com.zallazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.ui.fragment.AccountLoginFragment;
import fusion.lm.communal.primary.PolymerChannelSdk;
import fusion.lm.communal.utils.various.CommonUtil;
import fusion.lm.means.module.ModuleFactory;

/**
 * J2, J3 a-f, J4 and J16 from the game's side: the example game on the device against the stand-in.
 * A login ends when the fusion server has verified the account's session and the plug-in's
 * FusionsdkListener.onLoginSuc has run; the plug-in then finds no cp_ext in the json (written under a
 * hidden key, PolymerChannelSdk:745), so the game itself gets no login result.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private Device device;
    private GameActivity game;

    /** Launches the game (init) and logs out whatever an earlier test left logged in. */
    private void start() throws Exception {
        device = new Device();
        game = device.launch();
        assertTrue(game.results.toString(), game.results.contains("onResult(1, 初始化成功)"));
        game.user.logout();
        device.settle(300);
        game.results.clear();
    }

    /** Taps, then waits past the 1-second click guard while the server answers. */
    private void tap(String id) {
        device.tap(id);
        device.settle(1200);
    }

    private static String mail() {
        return "p" + System.nanoTime() + "@mail.example";
    }

    /** Asserts the login screen closed, the fusion server verified the session and the plug-in got onLoginSuc. */
    private void assertLoggedIn() {
        PolymerChannelSdk channel = (PolymerChannelSdk) ModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 20 && !ShadowLog.getLogsForTag("OnlySDK").stream().anyMatch(l -> l.msg.equals("九宫登录回调")); i++) {
            device.settle(250);
        }
        assertFalse(device.screen(), device.top() instanceof LoginActivity);
        assertEquals(CallbackResultService.mSession.sessionId, channel.getUser_id());
        assertTrue(ShadowLog.getLogsForTag("OnlySDK").stream().anyMatch(l -> l.msg.equals("九宫登录回调")));
        assertFalse(game.results.toString(), game.results.stream().anyMatch(r -> r.startsWith("onResult(5")));
        ShadowLog.clear();
    }

    @Test
    public void guestLogin() throws Exception {
        start();
        game.user.login();
        device.settle(1200);
        tap("pb_login_visitor_login");
        assertLoggedIn();
        assertEquals(1, CallbackResultService.mSession.isVisitor);
    }

    @Test
    public void emailCodeLogin() throws Exception {
        start();
        game.user.login();
        device.settle(1200);
        tap("pb_login_email_login");
        String mail = mail();
        device.type("pb_register_account_username", mail);
        tap("jg_get_code");
        device.typeCode("pb_register_confirm_code", mail);
        tap("pb_login_account_login");
        assertLoggedIn();
        assertEquals(mail, CallbackResultService.mSession.email);
    }

    @Test
    public void emailRegisterThenPasswordLoginOnTheReloginScreen() throws Exception {
        start();
        game.user.login();
        device.settle(1200);
        tap("pb_register_account_register");
        String mail = mail();
        device.type("pb_register_account_username", mail);
        tap("jg_get_code");
        device.typeCode("pb_register_confirm_code", mail);
        device.type("pb_register_account_password", "secret1");
        device.type("pb_register_account_reconfirm_password", "secret1");
        device.tap("pb_login_acceptAgreement");
        tap("pb_login_account_login");
        assertLoggedIn();
        String registered = CallbackResultService.mSession.sessionId;

        // Logged in once in this process: the saved session leads to the account screen, not auto login.
        game.user.logout();
        game.user.login();
        device.settle(1500);
        assertTrue(device.screen(), device.screen().contains(AccountLoginFragment.class.getSimpleName()));
        device.type("pb_login_account_username", mail);
        device.type("pb_login_account_password", "secret1");
        tap("pb_login_account_login");
        assertLoggedIn();
        assertEquals(registered, CallbackResultService.mSession.sessionId);
    }

    @Test
    public void autoLoginWithTheSavedSessionInANewProcess() throws Exception {
        start();
        game.user.login();
        device.settle(1200);
        tap("pb_login_visitor_login");
        assertLoggedIn();
        String guest = CallbackResultService.mSession.sessionId;
        game.user.logout();
        game.finish();
        device.settle(300);

        // The game starts again in a new process: nothing logged in yet, the session saved on the device.
        CommonUtil.setHasBeenAutoLogined(false);
        game = device.launch();
        game.user.login();
        device.settle(2000);
        assertLoggedIn();
        assertEquals(guest, CallbackResultService.mSession.sessionId);
    }

    /** J2: a login while init is pending starts nothing; the game logs in after onResult(1). */
    @Test
    public void loginWhileInitIsPendingWaitsForInit() throws Exception {
        start();
        new JiugongUser(game);
        game.user.login();
        for (int i = 0; i < 40 && game.results.isEmpty(); i++) {
            device.settle(250);
        }
        assertEquals("[onResult(1, 初始化成功)]", game.results.toString());
        assertFalse(device.screen(), device.top() instanceof LoginActivity);

        game.user.login();
        device.settle(1200);
        tap("pb_login_visitor_login");
        assertLoggedIn();
    }

    @Test
    public void logoutAndSwitchAccount() throws Exception {
        start();
        game.user.login();
        device.settle(1200);
        tap("pb_login_visitor_login");
        assertLoggedIn();
        game.user.logout();
        device.settle(300);
        assertEquals("[onLogout()]", game.results.toString());

        game.user.login();
        device.settle(1200);
        tap("pb_login_visitor_login");
        assertLoggedIn();
        game.user.switchLogin();
        device.settle(1500);
        assertEquals("[onLogout(), onLogout()]", game.results.toString());
        assertTrue(device.screen(), device.screen().contains("LoginActivity, fragment AccountLoginFragment"));
    }

    @Test
    public void lifecycleReachesTheChannel() throws Exception {
        // The permission result forwarded from the game's activity lets init go on (start asserts onResult(1)).
        start();
        game.user.login();
        device.settle(1200);
        tap("pb_login_visitor_login");
        assertLoggedIn();
        Intent changeUser = new Intent("cn.lm.change.user").setPackage(game.getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(changeUser);
        device.settle(1500);
        assertEquals("[onLogout()]", game.results.toString());

        // Destroy: the channel drops the session and its change-user receiver.
        game.finish();
        device.settle(300);
        assertNull(CallbackResultService.mSession);
        game.results.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(changeUser);
        device.settle(300);
        assertEquals("[]", game.results.toString());
    }
}
