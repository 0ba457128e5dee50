package cn.lm.sdk.ui.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.ui.floatView.FlyingBall;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J3g and the panel's Google binding: GoogleActivity gets the result Google's sign-in screen returns. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInJobsTest {

    private Device device;
    private GameActivity game;

    @Before
    public void closePanelLeftOpen() {
        FlyingBall.getInstance().hidePopupWindow();
    }

    /** The game is started and its login screen opened (after whoever an earlier test left logged in leaves). */
    private void loginScreen() throws Exception {
        device = new Device();
        game = device.launch();
        for (int i = 0; i < 50 && !game.results.toString().contains("onResult(1,"); i++) {
            device.settle(100);
        }
        game.user.logout();
        device.settle(300);
        game.user.login();
        device.settle(1500);
    }

    private void tap(String id) {
        device.tap(id);
        device.settle(300);
    }

    /** From the login screen: a guest enters the game and asks the panel to bind a Google account. */
    private void guestAsksToBindGoogle() {
        tap("pb_login_visitor_login");
        game.submitRole(3, "r1", "Hero", "1");
        device.settle(500);
        device.ball().performClick();
        device.settle(800);
        tap("jg_bind_account");
        tap("jgov_string_user_bind_google_account_btn");
    }

    @Test
    public void cancelledThenSignedInFromLoginScreen() throws Exception {
        loginScreen();
        tap("pb_login_google_login");
        assertTrue(device.top() instanceof GoogleActivity);
        device.reply(GoogleActivity.class, Activity.RESULT_CANCELED, null);
        assertTrue("still on the login screen, loading gone", device.top() instanceof LoginActivity && device.dialog() == null);

        device.settle(700);
        tap("pb_login_google_login");
        String googleId = "g" + System.nanoTime();
        device.googleSignIn(googleId);
        device.settle(500);
        assertTrue(device.top() instanceof GameActivity);
        assertEquals(2, CallbackResultService.mSession.mode);
        assertEquals("google_" + googleId, CallbackResultService.mSession.nickName);
    }

    @Test
    public void guestBindsGoogleOnceAndAnotherGuestIsRefused() throws Exception {
        String googleId = "g" + System.nanoTime();
        loginScreen();
        guestAsksToBindGoogle();
        device.googleSignIn(googleId);
        assertEquals(2, CallbackResultService.mSession.mode);
        assertEquals(View.INVISIBLE, device.find("jg_bind_account").getVisibility());
        String bound = CallbackResultService.mSession.sessionId;

        tap("pb_switch_account_btn");
        guestAsksToBindGoogle();
        device.googleSignIn(googleId);
        assertEquals("this account is bound to another user", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CallbackResultService.mSession.mode);
        assertFalse(bound.equals(CallbackResultService.mSession.sessionId));
        assertEquals(View.VISIBLE, device.find("jg_bind_account").getVisibility());
    }
}
