package com.zallazo.example;

import cn.lm.sdk.SdkCenterManger;

import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionUploadEventData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the example game on the device (Robolectric) against the stand-in backend, with
 * the actions given in the system property "actions", separated by spaces:
 * login, logout, switch, role:TYPE, pay:PRICE, exit, type:ID=TEXT, tap:ID, wait:MILLIS, screen,
 * event:NAME[=LEVEL], playtime:SECONDS, realname, facts, later:MILLIS (the device's clock runs on).
 * The game is launched first (the SDK's init); after each action the screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Device device = new Device();
        GameActivity game = device.launch();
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
                case "wait":
                    device.settle(Long.parseLong(arg));
                    break;
                case "event": {
                    // the game reports an event of its own, NAME or NAME=LEVEL (FusionUploadEventType)
                    FusionUploadEventData data = new FusionUploadEventData();
                    data.setUserId(SdkCenterManger.getInstance().getUid());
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
