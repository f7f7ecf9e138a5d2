/*
 * Checks the app key at init, stores the key, application context and server address in
 * ClientProperties for the other SDK classes, and reports the outcome on the main thread.
 * onAppExit clears the key and context again.
 */
package com.valretix;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.core.ClientProperties;

/**
 * The SDK's entry point: checks the Android version and holds what every ad type needs.
 */
public class ValretixAds {

    /**
     * The lowest Android version the SDK runs on, the manifest's minSdkVersion.
     */
    private static final int MIN_SDK_VERSION = 19;

    /**
     * The system property that gives the ad server's base address.
     */
    public static final String SERVER_PROPERTY = "valretix.server";

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
    }

    public static void init(Activity activity, final String appKey, final InitCallback callback) {
        // Both outcomes are posted rather than called directly, so the callback always runs on the
        // main thread, after init has returned.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // A null or empty key fails without touching ClientProperties, so any earlier values stay
        // in place.
        if (TextUtils.isEmpty(appKey)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new IllegalArgumentException("The app key is empty."));
                }
            });
            return;
        }
        ClientProperties.sAppKey = appKey;
        // The application context is kept instead of the activity, so the stored reference does
        // not keep the activity alive.
        ClientProperties.sApplicationContext = activity.getApplicationContext();
        // With the property unset this is empty, and request addresses then start with the bare
        // path, such as "/config".
        ClientProperties.sServerUrl = System.getProperty(SERVER_PROPERTY, "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static void onAppExit() {
        // sServerUrl is left as it is.
        ClientProperties.sAppKey = null;
        ClientProperties.sApplicationContext = null;
    }

    public interface InitCallback {
        void onSuccess();

        void onError(Throwable error);
    }

    public enum FinishState {
        COMPLETED, SKIPPED
    }
}
