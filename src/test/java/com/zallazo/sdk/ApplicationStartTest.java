/*
 * Checks the application start: before any game is launched, the channel module built from the
 * manifest is an Lm and the SDK reports the channel name "jiugong". Launching the example game
 * must then hand the game the init success result.
 */
package com.zallazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallazo.example.Device;
import com.zallazo.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fusion.lm.means.module.ModuleFactory;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.sdk.channel.lm.Lm;

/** J1 and J2: the application start loads the channel named in the manifest, and init reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startLoadsTheManifestChannelAndInitSucceeds() throws Exception {
        assertTrue(ModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication()) instanceof Lm);
        assertEquals("jiugong", FusionCommonSdk.getInstance().getChannelName());

        GameActivity game = new Device().launch();
        // The message prints every result the game got, so a failed init shows what arrived
        // instead.
        assertTrue(game.results.toString(), game.results.contains("onResult(1, 初始化成功)"));
    }
}
