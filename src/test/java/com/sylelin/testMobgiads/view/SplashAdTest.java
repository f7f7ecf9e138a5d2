/*
 * Checks the splash ad. A Skip text is on screen 1.5 seconds of app time after permissions are
 * granted. Clicking it removes the splash and hands on, so the interstitial and banner counters
 * both read 1.
 */
package com.sylelin.testMobgiads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.dalnorio.game.TestApp;
import com.dalnorio.game.UnityPlayerActivity;
import com.sylelin.testMobgiads.MobaiadsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void splashShowsOverTheGameAndOnDismissHandsOnToInterstitialAndBanner() {
        UnityPlayerActivity activity = TestApp.launch().get();
        TestApp.answerPermissions(activity, true);
        // A fixed 1.5 s, so the splash must appear within that time of the grant.
        TestApp.runFor(Duration.ofMillis(1500));
        View decor = activity.getWindow().getDecorView();
        View skip = TestApp.findByText(decor, "Skip");
        assertNotNull(skip);

        skip.performClick();
        // Runs only the work the click posted, so the counters reflect the hand-off and nothing
        // later.
        TestApp.runFor(Duration.ZERO);

        assertNull(TestApp.findByText(decor, "Skip"));
        assertEquals(1, MobaiadsManager.interactionTimes);
        assertEquals(1, MobaiadsManager.bannerTimes);
    }
}
