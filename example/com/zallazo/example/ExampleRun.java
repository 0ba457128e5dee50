package com.zallazo.example;

import cn.lm.sdk.SdkCenterManager;

import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionUploadEventData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the example game on the device (Robolectric) against the stand-in backend, with
 * the actions given in the system property "actions", separated by spaces:
 * login, logout, switch, role:TYPE, pay:PRICE, exit, type:ID=TEXT, code:ID=ADDRESS (type the code last
 * mailed to ADDRESS), tap:ID, ball (tap the floating ball), google:ID / facebook:ID (that account signs in on
 * the library's sign-in screen), page:BRIDGE.METHOD (the page in the web view calls the SDK's bridge),
 * wait:MILLIS, screen, event:NAME[=LEVEL], playtime:SECONDS, realname, facts, later:MILLIS (the device's
 * clock runs on).
 * The game is launched first (the SDK's init; with -Dlauncher=true from the app's icon, i.e. the launcher
 * activity); after each action the screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Device device = new Device();
        // -Dnotices=fusion,init,login: the operator has posted these announcements before the game starts
        for (String where : System.getProperty("notices", "").split(",")) {
            if (!where.isEmpty()) {
                device.backend().announce(where, new org.json.JSONObject().put("id", "7").put("type_id", "0")
                        .put("title", "Notice (" + where + ")").put("content", "Double rewards this weekend.")
                        .put("notice_cfg", "{\"id\":7}").put("url", "https://api.vendor-one.example/page/event").put("url_type", "0"));
            }
        }
        GameActivity game = device.launch(Boolean.getBoolean("launcher"));
        device.screen();
        for (String action : System.getProperty("actions", "").trim().split("\\s+")) {
            if (action.isEmpty()) {
                continue;
            }
            System.out.println("[action] " + action);
            String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
            switch (action.contains(":") ? action.substring(0, action.indexOf(':')) : action) {
                case "login":
                    game.user.login();
                    break;
                case "logout":
                    game.user.logout();
                    break;
                case "switch":
                    game.user.switchLogin();
                    break;
                case "role":
                    game.submitRole(Integer.parseInt(arg), "r1001", "Hero", "10");
                    break;
                case "pay":
                    game.pay("gem_60", Integer.parseInt(arg), "r1001", "Hero");
                    break;
                case "exit":
                    game.user.exit();
                    break;
                case "type":
                    device.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "tap":
                    device.tap(arg);
                    break;
                case "code":
                    device.typeCode(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "google":
                    device.googleSignIn(arg);
                    break;
                case "facebook":
                    device.facebookSignIn(arg);
                    break;
                case "page":
                    device.callPage(arg);
                    break;
                case "ball":
                    device.ball().performClick();
                    break;
                case "wait":
                    device.settle(Long.parseLong(arg));
                    break;
                case "event": {
                    // the game reports an event of its own, NAME or NAME=LEVEL (FusionUploadEventType)
                    FusionUploadEventData data = new FusionUploadEventData();
                    data.setUserId(SdkCenterManager.getInstance().getUid());
                    data.setEventName(arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg);
                    data.setRoleId("r1001");
                    data.setRoleName("Hero");
                    data.setRoleLevel(arg.contains("=") ? Integer.parseInt(arg.substring(arg.indexOf('=') + 1)) : 10);
                    FusionCommonSdk.getInstance().FusionUploadEventType(game, data);
                    break;
                }
                case "playtime":
                    // the answer goes to the plug-in's listener, which logs it (-Dlogs=true)
                    FusionCommonSdk.getInstance().uploadAccountTimes(game, Long.parseLong(arg));
                    break;
                case "realname":
                    FusionCommonSdk.getInstance().onGetRealNameInfo(game,
                            (isRealName, age) -> System.out.println("[game] realName(" + isRealName + ", " + age + ")"));
                    break;
                case "facts": {
                    FusionCommonSdk sdk = FusionCommonSdk.getInstance();
                    System.out.println("[game] channel " + sdk.getChannelId() + " " + sdk.getChannelName() + " " + sdk.getChannelVersion()
                            + ", package " + sdk.getPackageId() + ", utma " + sdk.getUtma(game));
                    break;
                }
                case "later":
                    device.later(Long.parseLong(arg));
                    break;
                case "screen":
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + action);
            }
            device.settle(1500);
            device.screen();
        }
    }
}
