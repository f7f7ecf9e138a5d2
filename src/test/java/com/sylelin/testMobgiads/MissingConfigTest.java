/*
 * Checks that when the app is packed without its assets, granting permissions and ten seconds of
 * app time leave the SDK's app key unset and put no view showing Skip anywhere in the window.
 */
package com.sylelin.testMobgiads;

import static org.junit.Assert.assertNull;

import com.dalnorio.game.TestApp;
import com.dalnorio.game.UnityPlayerActivity;
import com.valretix.core.ClientProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Runs against the app packed without assets (its own surefire execution).
 */
@RunWith(RobolectricTestRunner.class)
public class MissingConfigTest {

    @Test
    public void withoutValretixConfigNoSplashStarts() {
        UnityPlayerActivity activity = TestApp.launch().get();
        TestApp.answerPermissions(activity, true);

        // Ten seconds of app time give start-up its chance to init or show a splash before the
        // checks.
        TestApp.runFor(Duration.ofSeconds(10));

        assertNull(ClientProperties.sAppKey);
        assertNull(TestApp.findByText(activity.getWindow().getDecorView(), "Skip"));
    }
}
