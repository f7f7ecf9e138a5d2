package com.dalnorio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.valretix.ValretixAds;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command, no test (surefire's default run leaves it out): runs the app as Android
 * would, under Robolectric, against the ad server stand-in, and prints the app's log.
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final int APP_SECONDS = 180;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AdServer server = new AdServer(new File("stubs/ad-server.json"));
        System.setProperty(ValretixAds.SERVER_PROPERTY, server.getUrl());
        try {
            Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            // The user allows what the app asks for.
            String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            int[] granted = new int[permissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions, granted);
            for (int second = 0; second < APP_SECONDS; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(20);
            }
        } finally {
            server.stop();
            System.clearProperty(ValretixAds.SERVER_PROPERTY);
        }
    }
}
