/*
 * Writes one debug log line about a platform's cache state, naming the platform by its class and
 * id; it keeps no state and changes nothing.
 */
package com.valretix.adutil.utils;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.banner.BaseBannerPlatform;

/**
 * Logs the cache state of the platforms, for checking an integration.
 */
public class CheckPlugin {

    private static final String TAG = "ValretixAds_" + CheckPlugin.class.getSimpleName();

    /**
     * Created when the class loads, so get needs no locking.
     */
    private static final CheckPlugin INSTANCE = new CheckPlugin();

    public static CheckPlugin get() {
        return INSTANCE;
    }

    private CheckPlugin() {
    }

    public void reportCache(BaseBannerPlatform platform, String state) {
        reportCache(platform, state, "");
    }

    public void reportCache(BaseBannerPlatform platform, String state, String msg) {
        // A null platform is logged as "unknown platform"; e.g. a platform of class Foo with id
        // "x" logs "Foo[x] cache: …".
        String name = platform == null ? "unknown platform" : platform.getClass().getSimpleName() + "[" + platform.getId() + "]";
        // A null or empty msg adds no trailing comma.
        LogUtil.d(TAG, name + " cache: " + state + (msg == null || msg.isEmpty() ? "" : ", " + msg));
    }
}
