/*
 * Checks UnityPlayerActivity's start-up and shut-down. On launch it asks for exactly three
 * permissions. Granting them leads to SDK init with the app key from the app's config, and denying
 * them shows a toast, opens this app's settings screen and finishes. Destroying the activity
 * clears the SDK's client properties again.
 */
package com.dalnorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.valretix.core.ClientProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void launchAsksThePermissionsAndOnceAllowedInitsTheSdkWithTheConfigAppId() {
        UnityPlayerActivity activity = TestApp.launch().get();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Compared as sets, so the order of the request does not matter, but an extra or a missing
        // permission fails the test.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE)),
                new HashSet<>(Arrays.asList(asked)));
        TestApp.answerPermissions(activity, true);
        // Lets the start-up work that the answer posted to the main looper run before the static
        // fields are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("dalnorio_app_01", ClientProperties.sAppKey);
        assertEquals(activity.getApplicationContext(), ClientProperties.sApplicationContext);
    }

    @Test
    public void deniedPermissionsOpenTheAppSettingsAndFinish() {
        UnityPlayerActivity activity = TestApp.launch().get();

        TestApp.answerPermissions(activity, false);

        // Checks only that some toast was shown, not what it says.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for the app's own package through a "package:" URI.
        assertEquals("package:com.dalnorio.game", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitEndsWhatInitSetUp() {
        ActivityController<UnityPlayerActivity> controller = TestApp.launch();
        TestApp.answerPermissions(controller.get(), true);
        shadowOf(Looper.getMainLooper()).idle();
        // Shows that init actually ran, so the nulls checked after destroy mean the fields were
        // cleared, not that they were never set.
        assertNotNull(ClientProperties.sAppKey);

        // Walks the lifecycle in Android's order down to destroy, where the app's exit handling
        // runs.
        controller.pause().stop().destroy();

        assertNull(ClientProperties.sAppKey);
        assertNull(ClientProperties.sApplicationContext);
    }
}
