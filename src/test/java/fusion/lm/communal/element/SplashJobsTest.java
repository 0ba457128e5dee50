/*
 * Checks the launch path from the splash to the game's entry activity under Robolectric, in three
 * tests. The first launches through the Device helper, then waits for the init result and the
 * stored agreement flag. The second builds SplashScreenActivity itself with that flag already set
 * and reads which activity it starts. The third builds GameActivity twice and uses a hierarchy
 * listener on its content view to record when the tagged overlay is added and removed.
 */
package fusion.lm.communal.element;

import static com.zallazo.sdk.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import fusion.lm.communal.utils.various.SharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J12: the launcher's splash, then the game's entry activity; the splash overlay laid on that activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {

    @Test
    public void appIconStartsSplashWhichStartsTheGame() throws Exception {
        Device device = new Device();
        GameActivity game = device.launch(true);
        assertNotNull("the entry activity named by fusion_lm_entryactivity was started", game);
        assertTrue(device.top() instanceof GameActivity);
        // Polls until any init result with code 1 arrives; the exact message is checked on the
        // next line, with the whole results list as the failure text.
        until(device, () -> game.results.toString().contains("onResult(1,"));
        assertTrue(game.results.toString(), game.results.contains("onResult(1, 初始化成功)"));
        // The default "" means a flag that was never written fails here, so the launch path must
        // store "1" itself.
        assertEquals("1", SharePreferencesUtil.getString(game, "fusion_isAgree", ""));
    }

    @Test
    public void returningUserSeesWelcomePictureThenTheGame() {
        // With the flag already "1" before the splash is created, the test expects the splash to
        // show its picture and hand off to the game.
        SharePreferencesUtil.setString(RuntimeEnvironment.getApplication(), "fusion_isAgree", "1");
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).create();
        // The picture is taken as the first child of the content frame; a picture view with no
        // background fails the assert.
        View picture = ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull("welcome picture", picture.getBackground());
        splash.start().resume().visible();
        // The shadow application records startActivity calls; if the splash started nothing, this
        // is null and the next line throws rather than failing an assert.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void overlayLaidOnceOnTheEntryActivityThenLifted() throws Exception {
        // Constructed only for its setup; the instance is not kept.
        new Device();
        List<String> seen = new ArrayList<>();
        for (int launch = 0; launch < 2; launch++) {
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create();
            ((ViewGroup) game.get().findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // A tagged child without a background is not counted as laid.
                    if ("game_for_splash".equals(child.getTag()) && child.getBackground() != null) {
                        seen.add("laid");
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    if ("game_for_splash".equals(child.getTag())) {
                        seen.add("lifted");
                    }
                }
            });
            game.start().resume().visible();
        }
        // Order and count both matter: a second "laid" from the second launch, or a lift before
        // the lay, fails.
        assertEquals("[laid, lifted]", seen.toString());
    }
}
