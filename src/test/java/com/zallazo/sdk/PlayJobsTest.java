package com.zallazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import cn.lm.sdk.SdkCenterManager;
import cn.lm.sdk.ui.floatView.FlyingBall;
import fusion.lm.communal.utils.various.SharePreferencesUtil;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionUploadEventData;
import standin.Route;

/** The play jobs from the start: the example game on the device against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    @After
    public void quiet() {
        Play.stop();
    }

    /** J5: role reports reach the fusion server with the role's values; entering the game shows the ball. */
    @Test
    public void roleDataReachesTheServerAndEnteringTheGameShowsTheBall() throws Exception {
        Device device = new Device();
        GameActivity game = Play.guest(device);
        String uid = Play.channel().getUser_id();
        assertTrue(FlyingBall.getInstance().isDisappear());

        for (int type : new int[]{1, 2, 3, 4, 5, 8}) {
            game.submitRole(type, "r" + uid, "Hero" + type, "20");
            device.settle(300);
        }
        Play.until(device, () -> Play.requests("role/level").size() == 2);

        assertEquals(1, Play.requests("role/add").size());
        assertEquals(1, Play.requests("role/login").size());
        assertEquals(2, Play.requests("role/level").size());
        String add = Play.requests("role/add").get(0);
        assertTrue(add, add.contains("\"role_id\":\"r" + uid + "\"") && add.contains("\"role_name\":\"Hero2\"")
                && add.contains("\"role_level\":\"20\"") && add.contains("\"server_id\":\"1\"") && add.contains("\"user_id\":\"" + uid + "\""));
        assertTrue(Play.requests("role/login").get(0).contains("\"role_name\":\"Hero3\""));
        assertTrue(Play.requests("role/level").toString().contains("\"role_name\":\"Hero4\""));
        assertFalse(FlyingBall.getInstance().isDisappear());
        assertEquals(8, SdkCenterManager.getInstance().roleData.getDataType());
    }

    /** J6: make_order at the fusion server, then billing answers unavailable: the game gets 11 and can pay again. */
    @Test
    public void payIsOrderedThenFailsUnpaidAndCanBeRepeated() throws Exception {
        Device device = new Device();
        GameActivity game = Play.guest(device);
        game.submitRole(3, "r1", "Hero", "10");
        device.settle(300);

        for (int i = 1; i <= 2; i++) {
            game.pay("gem_60", 600, "r1", "Hero");
            final int n = i;
            Play.until(device, () -> game.results.stream().filter(r -> r.startsWith("onResult(11, ")).count() == n);
        }

        assertEquals(2, Play.requests("pay/make_order").size());
        String order = Play.requests("pay/make_order").get(1);
        assertTrue(order, order.contains("\"amount\":\"600\"") && order.contains("\"cp_product_id\":\"gem_60\"")
                && order.contains("\"user_id\":\"" + Play.channel().getUser_id() + "\"") && order.contains("\"order_id\":\"LM"));
        String last = game.results.get(game.results.size() - 1);
        assertTrue(last, last.startsWith("onResult(11, {\"orderId\":\"cp") && last.contains("SERVICE_DISCONNECTED"));
    }

    /** J7: the exit dialog; cancel goes back to the game, confirm re-sends the role as type 5 and ends the game. */
    @Test
    public void exitDialogCancelKeepsPlayingAndConfirmEndsTheGame() throws Exception {
        Device device = new Device();
        GameActivity game = Play.guest(device);
        game.submitRole(3, "r1", "Hero", "10");
        game.user.exit();
        device.settle(300);
        assertTrue(device.screen(), device.screen().contains("dialog TipsDialog [Exit game"));

        device.tap("pb_dialog_cancel");
        assertTrue(device.dialog() == null && !game.isFinishing());

        game.user.exit();
        device.settle(300);
        SecurityManager before = System.getSecurityManager();
        String exited = null;
        // onExit ends the process with System.exit(0): here the exit is refused, so the test sees it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            device.tap("pb_dialog_action");
        } catch (SecurityException e) {
            exited = e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("exit 0", exited);
        assertTrue(game.isFinishing());
        assertEquals(5, SdkCenterManager.getInstance().roleData.getDataType());
        assertEquals("r1", SdkCenterManager.getInstance().roleData.getRoleId());
    }

    /** The role-data type mapping: types 1-5 and 8 reach the SDK as they are, 6, 7 and 9 are dropped. */
    @Test
    public void roleTypesSixSevenAndNineAreDropped() throws Exception {
        Device device = new Device();
        GameActivity game = device.launch();
        Play.until(device, () -> game.results.contains("onResult(1, 初始化成功)"));

        for (int type = 1; type <= 9; type++) {
            game.submitRole(type, "r" + type, "Hero", "10");
            int kept = type == 6 || type == 7 ? 5 : type == 9 ? 8 : type;
            assertEquals("type " + type, kept, SdkCenterManager.getInstance().roleData.getDataType());
            assertEquals("type " + type, "r" + kept, SdkCenterManager.getInstance().roleData.getRoleId());
        }
    }

    /** J9: the game's events reach the log server and, by name, the collectors; levels only on tens. */
    @Test
    public void gameEventsReachTheLogServerAndTheCollectors() throws Exception {
        Device device = new Device();
        GameActivity game = Play.guest(device);
        String uid = Play.channel().getUser_id();

        for (String[] event : new String[][]{{"join_the_alliance", "10"}, {"rolelevel", "15"}, {"rolelevel", "20"}}) {
            FusionUploadEventData data = new FusionUploadEventData();
            data.setUserId(uid);
            data.setEventName(event[0]);
            data.setRoleId("r1");
            data.setRoleLevel(Integer.parseInt(event[1]));
            FusionCommonSdk.getInstance().FusionUploadEventType(game, data);
        }
        Play.until(device, () -> appsFlyerGot("rolelevel20") && appsFlyerGot("join_the_alliance"));

        String events = Play.requests("log/eventReport").toString();
        assertTrue(events, events.contains("\"event_name\":\"join_the_alliance\",\"user_id\":\"" + uid + "\""));
        assertTrue(events, events.contains("\"event_name\":\"rolelevel20\""));
        assertFalse(events, events.contains("rolelevel15"));
        assertTrue(appsFlyerGot("rolelevel20") && appsFlyerGot("join_the_alliance"));
    }

    /** J14: the collectors named in the manifest get the login, register and pay events. */
    @Test
    public void collectorsGetLoginRegisterAndPayEvents() throws Exception {
        Device device = new Device();
        GameActivity game = Play.guest(device);
        game.submitRole(2, "r1", "Hero", "1");
        game.pay("gem_60", 600, "r1", "Hero");
        List<String> events = Arrays.asList("af_login", "af_complete_registration", "create_role", "add_to_payment");
        Play.until(device, () -> events.stream().allMatch(PlayJobsTest::appsFlyerGot));

        for (String event : events) {
            assertTrue(event, appsFlyerGot(event));
        }
    }

    /** J10: play time goes to the account server and its answer to the plug-in's listener. */
    @Test
    public void playTimeIsUploadedAndAnswered() throws Exception {
        Device device = new Device();
        GameActivity game = Play.guest(device);
        String uid = Play.channel().getUser_id();

        FusionCommonSdk.getInstance().uploadAccountTimes(game, 120);
        Play.until(device, () -> !answers("code=6 ").isEmpty());

        assertTrue(Play.requests("user/user_online_time").get(0).contains("{\"user_id\":\"" + uid + "\",\"game_id\":\"3001\",\"online_time\":120,"));
        assertEquals("[九宫收到回调其他 code=6 msg=online time recorded, total 120]", answers("code=6 ").toString());
    }

    /** J11: the real-name state of the logged-in session, before and after the server records a real name. */
    @Test
    public void realNameInfoComesFromTheSession() throws Exception {
        Device device = new Device();
        GameActivity game = Play.guest(device);
        List<String> got = new ArrayList<>();

        FusionCommonSdk.getInstance().onGetRealNameInfo(game, (isRealName, age) -> got.add(isRealName + " " + age));
        SdkCenterManager.getInstance().checkRealNameInfo(game, Play.channel().getUser_id(), "Test Name", "110101200001011234", (code, desc) -> got.add("code " + code));
        Play.until(device, () -> got.size() == 2);
        FusionCommonSdk.getInstance().onGetRealNameInfo(game, (isRealName, age) -> got.add(isRealName + " " + age));

        int age = Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears();
        assertEquals(Arrays.asList("false 0", "code 5", "true " + age), got);
        assertTrue(Play.requests("user/real_name").get(0).contains("\"is_cp\":\"1\""));
    }

    /** J11: a real-name submission that cannot reach the server is answered with 105. */
    @Test
    public void realNameSubmissionWithoutTheServerFails() throws Exception {
        Device device = new Device();
        GameActivity game = Play.guest(device);
        List<String> got = new ArrayList<>();
        String backend = System.getProperty(Route.PROPERTY);
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty(Route.PROPERTY, "127.0.0.1:" + port);
        try {
            SdkCenterManager.getInstance().checkRealNameInfo(game, Play.channel().getUser_id(), "Test Name", "110101200001011234", (code, desc) -> got.add("code " + code));
            Play.until(device, () -> !got.isEmpty());
        } finally {
            System.setProperty(Route.PROPERTY, backend);
        }
        assertEquals(Arrays.asList("code 105"), got);
    }

    /**
     * J15: the package check (2 s after login), the heartbeat (user/forbids, role/total_time, every
     * 60 s), attribution polling and first-install activation reach the server, and the client acts
     * on the answers it can read. The heartbeat's answers are read under hidden keys (PolymerChannelSdk
     * checkAccountStatus and uploadOnlineTimes(role)), so a 1001 answer cannot log the user out.
     */
    @Test
    public void backgroundChecksReachTheServer() throws Exception {
        Device device = new Device();
        GameActivity game = Play.guest(device);
        String uid = Play.channel().getUser_id();
        game.submitRole(3, "r1", "Hero", "10");
        String init = Play.requests("init/").stream().filter(l -> l.contains("rh-api")).findFirst().orElse("");

        device.later(2000);
        Play.until(device, () -> !Play.requests("init/restrict_package").isEmpty());
        device.later(60000);
        Play.until(device, () -> !Play.requests("role/total_time").isEmpty() && !Play.requests("user/forbids").isEmpty());
        device.later(60000);
        Play.until(device, () -> Play.requests("user/forbids").size() == 2);

        assertTrue(Play.requests("init/restrict_package").get(0).contains("\"res_status\\\":0"));
        assertTrue(Play.requests("user/forbids").get(0).contains("\"user_id\":\"" + uid + "\""));
        String time = Play.requests("role/total_time").get(0);
        assertTrue(time, time.contains("\"role_id\":\"r1\"") && time.contains("\"server_id\":\"1\""));
        assertEquals(uid, Play.channel().getUser_id());
        // polled while the init answer says "not attributed", until the server attributes the device
        assertEquals(init.contains("\"af_status\":\"0\"") ? 1 : 0, Play.requests("init/attribution").size());
        if (init.contains("\"is_register\":1")) {
            assertEquals("1", SharePreferencesUtil.getString(game, "open_updata", ""));
            assertTrue(Play.requests("check/active").get(0).contains("\"newadd\":\"1\""));
        }
    }

    /** J18: the channel facts; the utma is the one the fusion server gets. */
    @Test
    public void channelFacts() throws Exception {
        Play.listen();
        Device device = new Device();
        GameActivity game = device.launch();
        Play.until(device, () -> game.results.contains("onResult(1, 初始化成功)"));
        FusionCommonSdk sdk = FusionCommonSdk.getInstance();

        assertEquals(0, sdk.getChannelId());
        assertEquals("jiugong", sdk.getChannelName());
        assertEquals("2.4", sdk.getChannelVersion());
        assertEquals("2001", sdk.getPackageId());
        assertTrue(Play.requests("init/").toString().contains("\"utma\":\"" + sdk.getUtma(game) + "\""));
    }

    private static boolean appsFlyerGot(String event) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith("AppsFlyer") && l.msg.contains("sendTrackingWithEvent: " + event));
    }

    /** What the plug-in's listener logged for FusionsdkListener.onResult. */
    private static List<String> answers(String code) {
        return ShadowLog.getLogsForTag("OnlySDK").stream().map(l -> l.msg).filter(m -> m.contains(code)).collect(Collectors.toList());
    }
}
