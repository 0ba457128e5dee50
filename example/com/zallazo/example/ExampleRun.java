package com.zallazo.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the example game on the device (Robolectric) against the stand-in backend, with
 * the actions given in the system property "actions", separated by spaces:
 * login, logout, switch, role:TYPE, pay:PRICE, exit, type:ID=TEXT, tap:ID, wait:MILLIS, screen.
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
