package cn.lm.sdk.ui.facebook;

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

/** J3h and the panel's Facebook binding: FaceBookActivity gets the result Facebook's login screen returns. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInJobsTest {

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

    /** From the login screen: a guest enters the game and asks the panel to bind a Facebook account. */
    private void guestAsksToBindFacebook() {
        tap("pb_login_visitor_login");
        game.submitRole(3, "r1", "Hero", "1");
        device.settle(500);
        device.ball().performClick();
        device.settle(800);
        tap("jg_bind_account");
        tap("jgov_string_user_bind_facebook_btn");
    }

    @Test
    public void cancelledThenSignedInFromLoginScreen() throws Exception {
        loginScreen();
        tap("pb_login_facebook_login");
        assertTrue(device.top() instanceof FaceBookActivity);
        device.reply(FaceBookActivity.class, Activity.RESULT_CANCELED, null);
        assertTrue("still on the login screen, loading gone", device.top() instanceof LoginActivity && device.dialog() == null);

        device.settle(700);
        tap("pb_login_facebook_login");
        String facebookId = "fb" + System.nanoTime();
        device.facebookSignIn(facebookId);
        device.settle(500);
        assertTrue(device.top() instanceof GameActivity);
        assertEquals(3, CallbackResultService.mSession.mode);
        assertEquals("facebook_" + facebookId, CallbackResultService.mSession.nickName);
    }

    @Test
    public void guestBindsFacebookOnceAndAnotherGuestIsRefused() throws Exception {
        String facebookId = "fb" + System.nanoTime();
        loginScreen();
        guestAsksToBindFacebook();
        device.facebookSignIn(facebookId);
        assertEquals(3, CallbackResultService.mSession.mode);
        assertEquals(View.INVISIBLE, device.find("jg_bind_account").getVisibility());
        String bound = CallbackResultService.mSession.sessionId;

        tap("pb_switch_account_btn");
        guestAsksToBindFacebook();
        device.facebookSignIn(facebookId);
        assertEquals("this account is bound to another user", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CallbackResultService.mSession.mode);
        assertFalse(bound.equals(CallbackResultService.mSession.sessionId));
        assertEquals(View.VISIBLE, device.find("jg_bind_account").getVisibility());
    }
}
