/*
 * Checks that the interstitial returns after each close until it has been shown three times, and
 * then stops. Each round waits up to three minutes of app time for a Close text and clicks it. A
 * fourth wait must time out, and the manager's interaction counter must read 4.
 */
package com.sylelin.testMobgiads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalnorio.game.TestApp;
import com.dalnorio.game.UnityPlayerActivity;
import com.sylelin.testMobgiads.MobaiadsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InteractionAdTest {

    @Test
    public void interstitialShowsThreeTimesOneAfterAnotherThenNoMore() throws InterruptedException {
        UnityPlayerActivity activity = TestApp.launch().get();
        TestApp.answerPermissions(activity, true);
        final View decor = activity.getWindow().getDecorView();

        for (int shown = 1; shown <= 3; shown++) {
            assertTrue("interstitial " + shown, TestApp.runUntil(() -> TestApp.findByText(decor, "Close") != null,
                    Duration.ofMinutes(3)));
            TestApp.findByText(decor, "Close").performClick();
        }

        // The whole three minutes must pass with no Close text on screen.
        assertFalse(TestApp.runUntil(() -> TestApp.findByText(decor, "Close") != null, Duration.ofMinutes(3)));
        assertEquals(4, MobaiadsManager.interactionTimes);
    }
}
