/*
 * Runs the app end to end under Robolectric so it can be watched. It serves the sample config file
 * from a local ad server, points the SDK at it through a system property, launches the activity,
 * grants its permissions and lets three minutes of app time pass while the log goes to standard
 * output. The finally block stops the server and clears the property even if the run fails.
 */
package com.dalnorio.game;

import com.valretix.ValretixAds;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

/**
 * The start command, no test (surefire's default run leaves it out): runs the app as Android
 * would, under Robolectric, against the ad server stand-in, and prints the app's log.
 * mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // Set before launch, so the app's earliest log lines are printed as well.
        ShadowLog.stream = System.out;
        AdServer server = new AdServer(new File("stubs/ad-server.json"));
        System.setProperty(ValretixAds.SERVER_PROPERTY, server.getUrl());
        try {
            UnityPlayerActivity activity = TestApp.launch().get();
            // The user allows what the app asks for.
            TestApp.answerPermissions(activity, true);
            // The condition is never true, so the run always lasts the full three minutes.
            TestApp.runUntil(() -> false, Duration.ofMinutes(3));
        } finally {
            server.stop();
            System.clearProperty(ValretixAds.SERVER_PROPERTY);
        }
    }
}
