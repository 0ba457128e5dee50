package com.zallazo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.lm.sdk.ui.facebook.FaceBookActivity;
import cn.lm.sdk.ui.floatView.FloatBallService;
import cn.lm.sdk.ui.floatView.FloatSlideNativeView;
import cn.lm.sdk.ui.floatView.FlyingBallNativeView;
import cn.lm.sdk.ui.google.GoogleActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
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
    private static int port;
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    public GameActivity game;

    public Device() throws java.io.IOException {
        if (Boolean.getBoolean("logs")) {
            ShadowLog.stream = System.out;
        }
        if (server == null) {
            server = new BackendServer();
            port = server.start();
            Route.install();
        }
        // Set on each launch: a test under another Robolectric config has its own classes and server.
        System.setProperty(Route.PROPERTY, "127.0.0.1:" + port);
    }

    /** The stand-in backend (the operator's side: announcements, the codes it mailed). */
    public BackendServer backend() {
        return server;
    }

    /** Launches the game's main activity (the SDK's init starts there) and lets it settle. */
    public GameActivity launch() {
        return launch(false);
    }

    /** From the launcher: the user taps the app's icon, whose activity (named in the manifest) starts the game. */
    public GameActivity launch(boolean fromLauncher) {
        // A device creates the app's content providers when its process starts (Robolectric only on first use).
        try {
            for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The system runs the SDK's bound service, as a device would when the SDK binds to it.
        Intent service = new Intent(RuntimeEnvironment.getApplication(), FloatBallService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(FloatBallService.class, service).create().get().onBind(service));
        if (fromLauncher) {
            Intent icon = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
                    RuntimeEnvironment.getApplication().getPackageName());
            try {
                running.add(Robolectric.buildActivity(Class.forName(icon.getComponent().getClassName()).asSubclass(Activity.class), icon).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("[device] started " + top().getClass().getSimpleName());
            screen();
            for (int i = 0; i < 50 && game == null; i++) {
                settle(100);
            }
        } else {
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            running.add(controller);
            game = controller.get();
        }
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
        long last = System.currentTimeMillis();
        do {
            // the device's clock runs with the wall clock, so delayed work (timers, countdowns) comes due
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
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
                if (top() instanceof GameActivity) {
                    game = (GameActivity) top();
                }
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

    /** Finds a view by its id name in the top dialog, or else the open panel, or else the top activity. */
    public View find(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = dialog();
        View view = dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        // in the open panel, the view shown last on top of the menu first
        for (int i = panel() == null ? -1 : panel().getChildCount() - 1; view == null && i >= 0; i--) {
            view = panel().getChildAt(i).findViewById(id);
        }
        if (view == null) {
            view = activity.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on screen");
        }
        return view;
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
    }

    /**
     * The sign-in screen a library started for the SDK's activity of the given type (which can't
     * sign anyone in here) answers it: the activity gets the result the library would return.
     */
    public void reply(Class<? extends Activity> to, int resultCode, Intent data) {
        for (ActivityController<? extends Activity> controller : running) {
            if (to.isInstance(controller.get())) {
                ShadowActivity.IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
                shadowOf(controller.get()).receiveResult(asked.intent, resultCode, data);
                settle(800);
                return;
            }
        }
        throw new IllegalStateException("no " + to.getSimpleName() + " running");
    }

    /** The intent the SDK's activity of the given type started for a result, without taking it. */
    public Intent askedBy(Class<? extends Activity> by) {
        for (ActivityController<? extends Activity> controller : running) {
            if (by.isInstance(controller.get())) {
                return shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
            }
        }
        throw new IllegalStateException("no " + by.getSimpleName() + " running");
    }

    /**
     * The Google account signs in: GoogleActivity gets the result intent Google's sign-in screen
     * returns (the account, made by the library from its own JSON form, with an ID token naming it).
     */
    public void googleSignIn(String googleId) throws Exception {
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(
                new JSONObject().put("sub", googleId).toString().getBytes("UTF-8"));
        JSONObject json = new JSONObject().put("id", googleId).put("tokenId", "eyJhbGciOiJSUzI1NiJ9." + payload + ".sig")
                .put("email", googleId + "@gmail.example").put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                .put("obfuscatedIdentifier", googleId).put("grantedScopes", new JSONArray());
        Intent data = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(json.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        reply(GoogleActivity.class, Activity.RESULT_OK, data);
    }

    /**
     * The Facebook user signs in: FaceBookActivity gets the result Facebook's login screen returns
     * for the request LoginManager sent it (an access token granting the permissions asked).
     */
    public void facebookSignIn(String facebookId) {
        LoginClient.Request request = askedBy(FaceBookActivity.class)
                .getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("EAAfb" + facebookId, request.getApplicationId(), facebookId,
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Intent data = new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createTokenResult(request, token));
        reply(FaceBookActivity.class, Activity.RESULT_OK, data);
    }

    /** The page in the top activity's web view calls a method of a bridge the SDK added ("NAME.method"). */
    public void callPage(String call) throws Exception {
        List<WebView> views = new ArrayList<>();
        collect(top().getWindow().getDecorView(), WebView.class, views);
        Object bridge = shadowOf(views.get(0)).getJavascriptInterface(call.substring(0, call.indexOf('.')));
        java.lang.reflect.Method method = bridge.getClass().getMethod(call.substring(call.indexOf('.') + 1));
        Exception[] failed = new Exception[1];
        // as a page script: on the web view's bridge thread, which has no looper
        Thread script = new Thread(() -> {
            try {
                method.invoke(bridge);
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        script.start();
        script.join();
        if (failed[0] != null) {
            throw failed[0];
        }
        settle(800);
    }

    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The user types the code last mailed (or texted) to the address. */
    public void typeCode(String idName, String address) {
        type(idName, server.lastCode(address));
    }

    /** A tap on a disabled view does nothing, as on a device. */
    public void tap(String idName) {
        View view = find(idName);
        if (view.isEnabled()) {
            view.performClick();
        } else {
            System.out.println("[device] " + idName + " is disabled");
        }
        settle(800);
    }

    /** The SDK's floating ball in the top activity's content, if it is shown. */
    public View ball() {
        ViewGroup content = top().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FlyingBallNativeView && content.getChildAt(i).isShown()) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /** The user centre panel in the top activity's content, if it is open. */
    public FloatSlideNativeView panel() {
        ViewGroup content = top().findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof FloatSlideNativeView && ((FloatSlideNativeView) content.getChildAt(i)).isShow()) {
                return (FloatSlideNativeView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** Prints the top activity, its fragments, the ball and panel, the top dialog and the latest toast. */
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
        if (activity != null && ball() != null) {
            out.append(", ball");
        }
        if (activity != null && panel() != null) {
            out.append(", panel ").append(texts(panel()));
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append(", dialog ").append(dialog.getClass().getSimpleName());
            if (dialog.getWindow() != null) {
                out.append(" ").append(texts(dialog.getWindow().getDecorView()));
            }
        }
        View window = dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView()
                : activity != null ? activity.getWindow().getDecorView() : null;
        for (String url : window == null ? new ArrayList<String>() : pages(window)) {
            out.append(", web ").append(url);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append(", toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
        }
        System.out.println("[screen] " + out);
        return out.toString();
    }

    /** The pages the shown web views were asked to load. */
    private static List<String> pages(View view) {
        List<String> urls = new ArrayList<>();
        if (view instanceof WebView && view.isShown() && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                urls.addAll(pages(((ViewGroup) view).getChildAt(i)));
            }
        }
        return urls;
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
