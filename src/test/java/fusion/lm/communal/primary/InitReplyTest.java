/*
 * Tests how the SDK reports init and login outcomes to the game, driving a Device and reading the
 * GameActivity's recorded results. The local until helper polls a condition between settle calls.
 * The init tests make init fail, either through a refusal property or by removing the active
 * network, and then count results. The login test wraps the SDK's global listener in a proxy that
 * captures the login JSON and passes every call on to the game.
 */
package fusion.lm.communal.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.module.ModuleFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** PolymerChannelSdk's handling of the fusion server's init and login-verify replies. */
@RunWith(RobolectricTestRunner.class)
public class InitReplyTest {

    /**
     * Matched by list equality, so a result must equal this text exactly, code and message.
     */
    private static final String INIT_OK = "onResult(1, 初始化成功)";
    private static final String INIT_FAILED = "onResult(2, 初始化失败)";

    static void until(Device device, BooleanSupplier done) {
        // At most 60 rounds of settle(250); it returns quietly when the limit is hit, leaving the
        // caller's assertions to report the failure.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            device.settle(250);
        }
    }

    @Test
    public void refusedInitFailsAndTheGamesNextLoginInitsAgain() throws Exception {
        Device device = new Device();
        GameActivity game;
        // Set before launch so the init request made during launch is refused; cleared in finally
        // so the re-login below and later tests reach the server normally.
        System.setProperty(BackendServer.REFUSE, "rh-api.gamesdk.example init/");
        try {
            game = device.launch();
            until(device, () -> game.results.contains(INIT_FAILED));
        } finally {
            System.clearProperty(BackendServer.REFUSE);
        }
        // Exactly one result: the failure, with no success reported alongside it.
        assertEquals(game.results.toString(), 1, game.results.size());
        assertTrue(game.results.toString(), game.results.contains(INIT_FAILED));

        // After a failed init, login is expected to run init again and this time get INIT_OK.
        game.user.login();
        until(device, () -> game.results.contains(INIT_OK));
        assertTrue(game.results.toString(), game.results.contains(INIT_OK));
    }

    @Test
    public void noNetworkFailsInitWithATip() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network before the Device is built, so the init at launch sees no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Device device = new Device();
        GameActivity game = device.launch();
        until(device, () -> game.results.contains(INIT_FAILED));

        assertEquals(game.results.toString(), 1, game.results.size());
        assertTrue(game.results.toString(), game.results.contains(INIT_FAILED));
        assertTrue(ShadowToast.showedToast("检测到无网络..."));
    }

    @Test
    public void verifiedLoginReachesTheGameListenerWithTheServersFields() throws Exception {
        Device device = new Device();
        GameActivity game = device.launch();
        until(device, () -> game.results.contains(INIT_OK));
        game.user.logout();
        CallbackResultService.mSession = null; // a new player: the account screen, not auto login
        // The cast fails with ClassCastException if the factory hands back any other channel
        // module.
        PolymerChannelSdk sdk = (PolymerChannelSdk) ModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication());
        List<String> logins = new ArrayList<>();
        FusionsdkListener toGame = sdk.globalListener;
        // The proxy records the first argument of onLoginSuc and forwards every call, with its
        // return value, to the original listener, so the game still gets its callbacks.
        sdk.globalListener = (FusionsdkListener) Proxy.newProxyInstance(FusionsdkListener.class.getClassLoader(),
                new Class<?>[]{FusionsdkListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onLoginSuc")) {
                        logins.add((String) args[0]);
                    }
                    return method.invoke(toGame, args);
                });

        game.user.login();
        // Login must open the account screen; the visitor button on it is then tapped by its id
        // name.
        until(device, () -> device.top() instanceof LoginActivity);
        device.tap("pb_login_visitor_login");
        until(device, () -> !logins.isEmpty());

        // Exactly one successful login reaches the listener for the single tap.
        assertEquals(1, logins.size());
        JSONObject json = new JSONObject(logins.get(0));
        // user_id must match both the session the SDK now holds and the SDK's own user id.
        assertEquals(CallbackResultService.mSession.sessionId, json.getString("user_id"));
        assertEquals(sdk.getUser_id(), json.getString("user_id"));
        assertTrue(json.getString("new_sign").matches("[0-9a-f]{32}"));
        assertTrue(json.getString("time").matches("\\d{10}"));
        assertFalse(json.getString("guid").isEmpty());
        assertEquals("0", json.getString("channelId"));
        assertEquals("jiugong", json.getString("channelName"));
        assertEquals("2.4", json.getString("channelVersion"));
        assertEquals(PolymerParams.getInstance().getFusionPackageId(), json.getString("packageId"));
        // "1" here agrees with the visitor button having been used.
        assertEquals("1", json.getString("isVisitors"));
        assertEquals("0", json.getString("realNameStatus"));
        assertEquals("0", json.getString("age"));
    }
}
