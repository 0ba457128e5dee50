package com.zallazo.sdk;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import android.text.TextUtils;


import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import fusion.lm.communal.primary.PolymerChannelSdk;
import fusion.lm.means.module.ModuleFactory;

/**
 * What the play tests share: a game launched and logged in as a new guest, and the requests the
 * stand-in backend printed while a test ran.
 */
public final class Play {

    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static PrintStream console;

    private Play() {
    }

    /** The channel module the manifest names (static, so shared by every test of the JVM). */
    public static PolymerChannelSdk channel() {
        return (PolymerChannelSdk) ModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication());
    }

    /** Launches the game, waits for init, logs out whatever ran before and logs in as a new guest. */
    public static GameActivity guest(Device device) {
        listen();
        GameActivity game = device.launch();
        until(device, () -> game.results.contains("onResult(1, 初始化成功)"));
        game.user.logout();
        String before = channel().getUser_id();
        game.user.login();
        BooleanSupplier loggedIn = () -> !TextUtils.isEmpty(channel().getUser_id()) && !channel().getUser_id().equals(before);
        // the account screen, unless a saved session logs in by itself first
        for (int i = 0; i < 20 && !loggedIn.getAsBoolean(); i++) {
            device.settle(200);
            try {
                device.tap("pb_login_visitor_login");
                break;
            } catch (IllegalArgumentException notYet) {
                // not on screen yet
            }
        }
        until(device, loggedIn);
        return game;
    }

    /** Runs the device until the condition holds (at most 10 s). */
    public static void until(Device device, BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            device.settle(100);
        }
    }

    /** Starts keeping the stand-in's request lines (again from empty). */
    public static synchronized void listen() {
        requests.clear();
        if (console == null) {
            console = System.out;
            System.setOut(new PrintStream(console, true) {
                @Override
                public void println(String line) {
                    if (line != null && line.startsWith("[backend] ")) {
                        requests.add(line);
                    }
                    super.println(line);
                }
            });
        }
    }

    /** Stops keeping them. */
    public static synchronized void stop() {
        if (console != null) {
            System.setOut(console);
            console = null;
        }
        requests.clear();
    }

    /** The stand-in's lines for one call ("ct/ac"), request and answer, in order. */
    public static List<String> requests(String call) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String line : requests) {
                if (line.contains(" " + call + " ")) {
                    found.add(line);
                }
            }
        }
        return found;
    }
}
