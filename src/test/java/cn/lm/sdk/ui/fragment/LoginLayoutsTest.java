/*
 * Drives the example game through init, logout and a fresh login so that the login activity opens
 * on the account-login fragment, then jumps to three more fragments and checks each one. For every
 * fragment, assertFindsItsViews replaces its View fields with freshly built markers, reruns its
 * own findViewById() by reflection, and fails on any field the look-ups set to null. The lifecycle
 * callback fills the shared created list, which is cleared before each jump, so its first entry is
 * the fragment that jump put on screen.
 */
package cn.lm.sdk.ui.fragment;

import static com.zallazo.sdk.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.ui.BaseFragment;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen and the layouts of its fragments. */
@RunWith(RobolectricTestRunner.class)
public class LoginLayoutsTest {

    @Test
    public void loginOpensTheAccountScreenAndEveryFragmentFindsTheViewsItLooksUp() throws Exception {
        Device device = new Device();
        GameActivity game = device.launch();
        // Play.until polls at most 100 times with 100 ms settles; logout and login only start once
        // the game has the init result.
        until(device, () -> game.results.contains("onResult(1, 初始化成功)"));
        game.user.logout();
        CallbackResultService.mSession = null; // a new player: the account screen, not auto login
        game.user.login();
        until(device, () -> device.top() instanceof LoginActivity);
        LoginActivity screen = (LoginActivity) device.top();
        List<Fragment> shown = screen.getSupportFragmentManager().getFragments();
        // The account screen must be the only fragment, so index 0 is the one to check.
        assertEquals(1, shown.size());
        assertEquals(AccountLoginFragment.class, shown.get(0).getClass());
        assertFindsItsViews((BaseFragment) shown.get(0));

        List<Fragment> created = new ArrayList<>();
        // Registered after the first check, so only fragments whose views the jumps create are
        // recorded; false leaves child fragments out.
        screen.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                created.add(f);
            }
        }, false);
        for (Class<? extends BaseFragment> type : Arrays.asList(AccountRegisterFragment.class, EmailLoginFragment.class, AutoLoginFragment.class)) {
            created.clear();
            screen.jump(type, null);
            // The settle gives the jump time to commit and inflate the new fragment's view.
            device.settle(300);
            // The message lists everything created, so a wrong or missing fragment shows what
            // appeared instead.
            assertTrue(type.getSimpleName() + " not shown: " + created, !created.isEmpty() && created.get(0).getClass() == type);
            assertFindsItsViews((BaseFragment) created.get(0));
        }
    }

    /**
     * The fragment inflated its layout, and each view its findViewById() looks up is there with the
     * class it is cast to: its View fields are set to markers, the look-ups run again, and every
     * field they assign must be non-null.
     */
    private static void assertFindsItsViews(BaseFragment fragment) throws Exception {
        String name = fragment.getClass().getSimpleName();
        assertNotNull(name + " has no layout", fragment.mContentView);
        Context context = fragment.mContentView.getContext();
        Map<Field, Object> markers = new HashMap<>();
        Map<Field, Object> before = new HashMap<>();
        for (Field field : fragment.getClass().getDeclaredFields()) {
            if (View.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                before.put(field, field.get(fragment));
                // Each View field's type needs a public constructor taking a Context; a marker is
                // a new instance, so a field the look-ups never touch is still identical to it
                // afterwards.
                markers.put(field, field.getType().getConstructor(Context.class).newInstance(context));
                field.set(fragment, markers.get(field));
            }
        }
        // Only a no-argument findViewById declared on the fragment's own class is found; an
        // inherited one would throw NoSuchMethodException.
        Method lookUps = fragment.getClass().getDeclaredMethod("findViewById");
        lookUps.setAccessible(true);
        // A view of the wrong class makes the look-up's cast fail, and invoke rethrows that as an
        // InvocationTargetException, failing the test.
        lookUps.invoke(fragment);
        for (Map.Entry<Field, Object> entry : markers.entrySet()) {
            Object value = entry.getKey().get(fragment);
            if (value == entry.getValue()) {
                // Fields the look-ups did not assign get their earlier value back, so the fragment
                // is left as it was found.
                entry.getKey().set(fragment, before.get(entry.getKey()));
            } else {
                assertNotNull(name + "." + entry.getKey().getName() + " not found in its layout", value);
            }
        }
    }
}
