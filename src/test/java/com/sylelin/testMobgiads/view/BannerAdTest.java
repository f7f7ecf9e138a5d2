/*
 * Runs the app against a local ad server and checks the banner path. A banner first fills its
 * container in the activity's content, and clicking the Close text inside it empties the
 * container. The manager's banner counter then reads 2, counting the first banner and the one
 * scheduled after the close.
 */
package com.sylelin.testMobgiads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalnorio.game.TestApp;
import com.dalnorio.game.UnityPlayerActivity;
import com.sylelin.testMobgiads.MobaiadsManager;
import com.valretix.ValretixAds;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    /**
     * BannerAd's container: the plain FrameLayout among the activity's content views.
     */
    private static ViewGroup bannerContainer(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Compares exact classes, so subclasses of FrameLayout are skipped and the first plain
            // FrameLayout wins.
            if (child.getClass() == FrameLayout.class) {
                return (ViewGroup) child;
            }
        }
        return null;
    }

    @Test
    public void bannerLoadsAndShowsInItsContainerAndOnCloseTheNextIsScheduled() throws Exception {
        AdServer server = new AdServer(new File("stubs/ad-server.json"));
        System.setProperty(ValretixAds.SERVER_PROPERTY, server.getUrl());
        try {
            UnityPlayerActivity activity = TestApp.launch().get();
            TestApp.answerPermissions(activity, true);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The container must exist and hold a child; up to a minute of app time is allowed.
            assertTrue(TestApp.runUntil(() -> bannerContainer(content) != null
                    && bannerContainer(content).getChildCount() > 0, Duration.ofMinutes(1)));
            ViewGroup container = bannerContainer(content);

            TestApp.findByText(container, "Close").performClick();
            // Duration.ZERO runs only the tasks due now, so work posted by the click is done but
            // no delayed timer fires before the checks.
            TestApp.runFor(Duration.ZERO);

            assertEquals(0, container.getChildCount());
            assertEquals(2, MobaiadsManager.bannerTimes);
        } finally {
            server.stop();
            System.clearProperty(ValretixAds.SERVER_PROPERTY);
        }
    }
}
