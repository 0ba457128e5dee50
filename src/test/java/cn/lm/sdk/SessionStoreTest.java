/*
 * Drives the example game on a simulated device to check that a guest login is kept both in
 * CallbackResultService.mSession and in the UserDataBase session table, and that a later start
 * reads it back and logs in with the same user id. The second test seeds the table with an account
 * the server does not know and expects login to end with result 5, with the session cleared from
 * memory and from storage. Both tests depend on start() resetting static SDK state first, because
 * that state outlives a single launch in the test process.
 */
package cn.lm.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.Session;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import fusion.lm.communal.primary.PolymerChannelSdk;
import fusion.lm.communal.utils.various.CommonUtil;
import fusion.lm.means.module.ModuleFactory;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session saved from a login reply, read back at the next start, and GameSdk's login callback. */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final PolymerChannelSdk sdk = (PolymerChannelSdk) ModuleFactory.getInstance().getChannelModule(app);

    /**
     * Polls the condition and lets the device run 250 ms between checks, for at most 60 rounds
     * (about 15 s). It returns quietly on timeout, so the assertions after each call are what
     * report a failure.
     */
    private static void until(Device device, BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            device.settle(250);
        }
    }

    /** The game starts as after a restart: no session in memory and no auto login yet in this process. */
    private GameActivity start(Device device) {
        // Clearing the static session and the auto-login flag makes the launch behave like a fresh
        // process, so any session can only come from the database.
        CallbackResultService.mSession = null;
        CommonUtil.setHasBeenAutoLogined(false);
        GameActivity game = device.launch();
        // Result 1 marks SDK initialisation done; logout and login are issued only after it.
        until(device, () -> game.results.contains("onResult(1, 初始化成功)"));
        // Logs out whoever an earlier test left logged in, so the user id starts empty.
        game.user.logout();
        return game;
    }

    @Test
    public void loginSessionIsSavedAndTheNextStartLogsInWithIt() throws Exception {
        // Emptying the table first makes index 0 below the row this login stores.
        UserDataBase.getInstance(app).deleteAllSessions();
        Device device = new Device();
        GameActivity game = start(device);
        game.user.login();
        until(device, () -> device.top() instanceof LoginActivity);
        device.tap("pb_login_visitor_login");
        until(device, () -> !TextUtils.isEmpty(sdk.getUser_id()));

        // The in-memory session's sessionId is expected to equal the SDK's user id.
        Session saved = CallbackResultService.mSession;
        String uid = sdk.getUser_id();
        assertEquals(uid, saved.sessionId);
        // The database write may land after the in-memory update, so the test waits for it.
        until(device, () -> UserDataBase.getInstance(app).getAllSessions().length > 0);
        Session stored = UserDataBase.getInstance(app).getAllSessions()[0];
        assertEquals(uid, stored.sessionId);
        assertEquals(saved.userName, stored.userName);
        assertEquals(saved.password, stored.password);

        game.user.logout();
        // Logout leaves the user id as an empty string rather than null.
        assertEquals("", sdk.getUser_id());
        game = start(device);
        // By now the restart has loaded the stored session into memory, before any login is
        // requested.
        assertEquals(saved.userName, CallbackResultService.mSession.userName);
        game.user.login();
        until(device, () -> uid.equals(sdk.getUser_id()));
        assertEquals(uid, sdk.getUser_id());
    }

    @Test
    public void savedSessionOfAGoneAccountFailsToTheGameAndIsForgotten() throws Exception {
        Session gone = new Session();
        // The nanoTime suffix keeps the id and the e-mail unique per run, so the server has no
        // such account.
        gone.sessionId = "9" + System.nanoTime();
        gone.userName = "gone" + gone.sessionId + "@example.org";
        gone.password = "secret1";
        // update() stores the row as if an earlier login had saved it.
        UserDataBase.getInstance(app).update(gone);
        Device device = new Device();
        GameActivity game = start(device);
        assertEquals(gone.userName, CallbackResultService.mSession.userName);

        game.user.login();
        until(device, () -> game.results.toString().contains("onResult(5, "));
        // The last result must be the failure, carrying server code -1; the message is printed if
        // it is not.
        assertTrue(game.results.toString(), game.results.get(game.results.size() - 1).startsWith("onResult(5, code:-1 message:"));
        // The failed session is dropped from memory and from the table.
        assertNull(CallbackResultService.mSession);
        assertEquals(0, UserDataBase.getInstance(app).getAllSessions().length);
    }
}
