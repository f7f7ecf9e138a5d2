/*
 * Turns a network name from the config into a banner platform by reflection. The name picks a
 * class name from a fixed table, Class.forName checks that the adapter is on the classpath, and
 * its three-String constructor builds it. getAdsList runs the same lookup over the whole table to
 * report which adapters are present.
 */
package com.valretix.factory;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the banner platforms of the third-party networks whose adapters the app carries.
 */
public class BannerFactory {

    private static final String TAG = "ValretixAds_" + BannerFactory.class.getSimpleName();

    /**
     * Network name, as the config gives it, to the class of its adapter.
     */
    private static final Map<String, String> PLATFORMS = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so getAdsList lists the names in the order they are
        // put here.
        PLATFORMS.put("PlainBanner", "com.valretix.platform.banner.PlainBannerPlatform");
    }

    private static final BannerFactory INSTANCE = new BannerFactory();

    public static BannerFactory get() {
        return INSTANCE;
    }

    private BannerFactory() {
    }

    /**
     * @return a new platform of that network, or null when the app carries no adapter for it
     */
    public BaseBannerPlatform createBanner(String thirdName, String appKey, String appSecret, String thirdBlockId) {
        // A name missing from the table and an adapter missing from the build both come back null
        // here, so the caller gets null for either case.
        Class<?> platformClass = findClass(thirdName);
        if (platformClass == null) {
            return null;
        }
        try {
            // Adapters need a public constructor taking (appKey, appSecret, thirdBlockId) as
            // Strings. A missing constructor, or an exception thrown inside it (wrapped as
            // InvocationTargetException), is logged and yields null.
            return (BaseBannerPlatform) platformClass.getConstructor(String.class, String.class, String.class)
                    .newInstance(appKey, appSecret, thirdBlockId);
        } catch (ReflectiveOperationException e) {
            LogUtil.e(TAG, "Can't create " + thirdName + ": " + e);
            return null;
        }
    }

    /**
     * @return the names of the networks present, comma separated
     */
    public String getAdsList() {
        StringBuilder list = new StringBuilder();
        for (String name : PLATFORMS.keySet()) {
            if (findClass(name) != null) {
                // The comma goes only before the second and later names: adapters A and B present
                // give "A,B", and none gives an empty string.
                list.append(list.length() == 0 ? "" : ",").append(name);
            }
        }
        return list.toString();
    }

    private Class<?> findClass(String thirdName) {
        String className = PLATFORMS.get(thirdName);
        if (className == null) {
            return null;
        }
        try {
            // forName also initialises the adapter class, so its static initialisers run on the
            // first lookup, even when the lookup comes from getAdsList.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
