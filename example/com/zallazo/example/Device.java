package com.zallazo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.lm.sdk.ui.floatView.FloatBallService;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;
import standin.Route;

/**
 * The device the example game runs on, under Robolectric: it starts the stand-in backend and points
 * the SDK at it, launches the game, starts every activity the SDK asks for, runs the main looper while
 * background requests finish, lets a user type and tap by view id, and prints what is on screen.
 */
public class Device {

    private static final String PERMISSION_ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static BackendServer server;
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    public GameActivity game;

    public Device() throws java.io.IOException {
        if (Boolean.getBoolean("logs")) {
            ShadowLog.stream = System.out;
        }
        if (server == null) {
            server = new BackendServer();
            System.setProperty(Route.PROPERTY, "127.0.0.1:" + server.start());
            Route.install();
        }
    }

    /** Launches the game's main activity (the SDK's init starts there) and lets it settle until init answers. */
    public GameActivity launch() {
        // The system creates the providers the manifest declares (Facebook's init provider among them).
        try {
            for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The system runs the SDK's bound service, as a device would when the SDK binds to it.
        Intent service = new Intent(RuntimeEnvironment.getApplication(), FloatBallService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(FloatBallService.class, service).create().get().onBind(service));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        running.add(controller);
        game = controller.get();
        settle(1500);
        // The game waits for the SDK's init result, as a player waits for the game to start.
        for (int i = 0; i < 40 && game.results.isEmpty(); i++) {
            settle(250);
        }
        return game;
    }

    /** Runs the main looper for about the given time, following every activity the SDK starts or finishes. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's clock runs on by the given time (timed tasks such as the SDK's heartbeats come due). */
    public void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle(300);
    }

    private void follow() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
            answerPermissions(controller.get());
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (PERMISSION_ACTION.equals(intent.getAction())) {
                continue;
            }
            if (intent.getComponent() == null) {
                System.out.println("[device] intent for another app: " + intent);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                running.add(Robolectric.buildActivity(type, intent).setup());
                System.out.println("[device] started " + type.getSimpleName());
            } catch (ClassNotFoundException e) {
                System.out.println("[device] no such activity: " + intent.getComponent().getClassName());
            }
        }
        for (int i = running.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = running.get(i);
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
                running.remove(i);
                System.out.println("[device] finished " + controller.get().getClass().getSimpleName());
            }
        }
    }

    /** The user grants what an activity asks for, once per request. */
    private void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.contains(request)) {
            return;
        }
        answered.add(request);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        System.out.println("[device] granted " + java.util.Arrays.toString(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The activity on top. */
    public Activity top() {
        return running.isEmpty() ? null : running.get(running.size() - 1).get();
    }

    /** The showing dialog on top, if any. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Finds a view by its id name in the top dialog, or else the top activity. */
    public View find(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = dialog();
        View view = dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (view == null) {
            view = activity.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on screen");
        }
        return view;
    }

    /** Types the text; "@code" types the code of the last mail the stand-in sent. */
    public void type(String idName, String text) {
        ((EditText) find(idName)).setText("@code".equals(text) ? server.lastCode() : text);
    }

    public void tap(String idName) {
        find(idName).performClick();
        settle(800);
    }

    /** Prints the top activity, its fragments, the top dialog and the latest toast. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        out.append("activity ").append(activity == null ? "-" : activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    out.append(", fragment ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append(", dialog ").append(dialog.getClass().getSimpleName());
            if (dialog.getWindow() != null) {
                out.append(" ").append(texts(dialog.getWindow().getDecorView()));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append(", toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
        }
        System.out.println("[screen] " + out);
        return out.toString();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
