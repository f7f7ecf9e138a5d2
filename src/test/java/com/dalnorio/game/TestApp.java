/*
 * Helpers that drive the app under Robolectric as the platform and the user would: launching the
 * activity through start-up, answering permission prompts, advancing the main looper by app time,
 * searching the view tree by text, and dropping the config singleton. Time only moves when runFor
 * or runUntil advances the looper, so the app's delayed work waits for those calls.
 */
package com.dalnorio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valretix.ValretixAds;
import com.valretix.adx.config.AdxConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start command do as Android and the user would.
 */
public final class TestApp {

    private TestApp() {
    }

    public static ActivityController<UnityPlayerActivity> launch() {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // the activity is fully on screen when it is returned.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /**
     * Initialises the SDK for the app's activity as the ad manager does, without the ad flow.
     */
    public static void initSdk(String appKey) {
        // The fresh activity only supplies the context for init; both callbacks are empty, so an
        // init failure does not stop the caller.
        ValretixAds.init(launch().get(), appKey, new ValretixAds.InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        // Runs the tasks already due on the main looper, so the work init posted is done before
        // the caller goes on; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the app's last permission request, granting what it asked for or not.
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        // Expects the activity to have asked for permissions already; the request's code and names
        // are passed back to it unchanged.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            // Permissions are granted before the callback, so permission checks the app makes
            // inside onRequestPermissionsResult already see them; a denial grants nothing.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Gives the same answer for every permission; partial grants are not modelled.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static void runFor(Duration appTime) {
        shadowOf(Looper.getMainLooper()).idleFor(appTime);
    }

    /**
     * Runs the app, a second of app time every 20 ms, till the condition holds; false if it never
     * does within the given app time. Real time passes too, for the app's own timers and threads.
     */
    public static boolean runUntil(BooleanSupplier condition, Duration appTime) throws InterruptedException {
        // The bound is inclusive: three minutes means checks at app seconds 0 to 180, 181 in all.
        // getSeconds drops any fraction of a second.
        for (long second = 0; second <= appTime.getSeconds(); second++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            runFor(Duration.ofSeconds(1));
            // The 20 ms sleep gives background threads real time to run, so three minutes of app
            // time take a little over 3.6 s of sleeping.
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The first view under root that shows the text, or null.
     */
    public static View findByText(View root, String text) {
        // contentEquals compares characters, so styled text matches as well; the match is exact
        // and case sensitive, and the search is depth first in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Drops the config that AdxConfigManager holds, as a new process of the app would start.
     */
    public static void forgetConfig() throws ReflectiveOperationException {
        // Sets the private static field to null by reflection; renaming that field in
        // AdxConfigManager makes this throw NoSuchFieldException.
        Field instance = AdxConfigManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
