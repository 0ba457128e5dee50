/*
 * Each test runs once per row of providers(). A row supplies the provider's sign-in activity, its
 * login and bind button ids, the session mode it should produce, and the Device helper that
 * completes the library's screen. Tests open the login screen with loginScreen(). They then either
 * sign in from that screen or bind a guest from the floating ball's panel through
 * guestAsksToBind(), and check CallbackResultService.mSession afterwards. The panel is closed
 * before each test because FlyingBall is a singleton that can stay open from an earlier test.
 */
package cn.lm.sdk.ui;

import static com.zallazo.sdk.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.ui.facebook.FaceBookActivity;
import cn.lm.sdk.ui.floatView.FlyingBall;
import cn.lm.sdk.ui.google.GoogleActivity;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J3g and J3h, and the panel's Google and Facebook binding: the SDK's sign-in activity gets the result
 * the library's own sign-in screen returns.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SignInJobsTest {

    /** The account signs in on the library's screen. */
    interface SignIn {
        /**
         * Completes the library's sign-in on the device as the account with this id.
         */
        void as(Device device, String id) throws Exception;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> providers() {
        // Each row follows the constructor's parameters in order, and its first element names the
        // run.
        return Arrays.asList(
                new Object[]{"google", GoogleActivity.class, "pb_login_google_login", "jgov_string_user_bind_google_account_btn", 2,
                        (SignIn) Device::googleSignIn},
                new Object[]{"facebook", FaceBookActivity.class, "pb_login_facebook_login", "jgov_string_user_bind_facebook_btn", 3,
                        (SignIn) Device::facebookSignIn});
    }

    private final String provider;
    private final Class<? extends Activity> signInActivity;
    private final String loginButton;
    private final String bindButton;
    /**
     * The session mode expected after sign-in: 2 for the first row and 3 for the second. A guest
     * stays at 0.
     */
    private final int mode;
    private final SignIn signIn;
    private Device device;
    private GameActivity game;

    public SignInJobsTest(String provider, Class<? extends Activity> signInActivity, String loginButton, String bindButton,
                          int mode, SignIn signIn) {
        this.provider = provider;
        this.signInActivity = signInActivity;
        this.loginButton = loginButton;
        this.bindButton = bindButton;
        this.mode = mode;
        this.signIn = signIn;
    }

    @Before
    public void closePanelLeftOpen() {
        FlyingBall.getInstance().hidePopupWindow();
    }

    /** The game is started and its login screen opened (after whoever an earlier test left logged in leaves). */
    private void loginScreen() throws Exception {
        device = new Device();
        game = device.launch();
        until(device, () -> game.results.toString().contains("onResult(1,"));
        game.user.logout();
        device.settle(300);
        game.user.login();
        // The 1.5 s settle lets the login screen finish opening before any button is tapped.
        device.settle(1500);
    }

    private void tap(String id) {
        device.tap(id);
        // The settle lets the tap's work run before the next step.
        device.settle(300);
    }

    /** From the login screen: a guest enters the game and asks the panel to bind the provider's account. */
    private void guestAsksToBind() {
        tap("pb_login_visitor_login");
        // Role data type 3 reports entering the game, which brings up the floating ball.
        game.submitRole(3, "r1", "Hero", "1");
        device.settle(500);
        device.ball().performClick();
        device.settle(800);
        tap("jg_bind_account");
        tap(bindButton);
    }

    @Test
    public void cancelledThenSignedInFromLoginScreen() throws Exception {
        loginScreen();
        tap(loginButton);
        assertTrue(signInActivity.isInstance(device.top()));
        // A cancelled result with no data must return to the login screen and close the loading
        // dialog.
        device.reply(signInActivity, Activity.RESULT_CANCELED, null);
        assertTrue("still on the login screen, loading gone", device.top() instanceof LoginActivity && device.dialog() == null);

        // These 700 ms plus the 300 ms inside tap() add up to the 1-second click guard before the
        // button is tapped again.
        device.settle(700);
        tap(loginButton);
        String id = provider + System.nanoTime();
        signIn.as(device, id);
        device.settle(500);
        assertTrue(device.top() instanceof GameActivity);
        assertEquals(mode, CallbackResultService.mSession.mode);
        // The nickname is the provider name, an underscore and the id, e.g. "google_google123".
        assertEquals(provider + "_" + id, CallbackResultService.mSession.nickName);
    }

    @Test
    public void guestBindsOnceAndAnotherGuestIsRefused() throws Exception {
        String id = provider + System.nanoTime();
        loginScreen();
        guestAsksToBind();
        signIn.as(device, id);
        assertEquals(mode, CallbackResultService.mSession.mode);
        // Once the account is bound, the bind entry is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, device.find("jg_bind_account").getVisibility());
        String bound = CallbackResultService.mSession.sessionId;

        // Switching returns to the login screen; the next guest login gets a different session id,
        // checked below.
        tap("pb_switch_account_btn");
        guestAsksToBind();
        signIn.as(device, id);
        // Signing in with the same provider id now fails with the server's message. The guest
        // stays at mode 0, and its bind entry is visible again.
        assertEquals("this account is bound to another user", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CallbackResultService.mSession.mode);
        assertFalse(bound.equals(CallbackResultService.mSession.sessionId));
        assertEquals(View.VISIBLE, device.find("jg_bind_account").getVisibility());
    }
}
