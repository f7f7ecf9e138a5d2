/*
 * Rewrites a DSP ad's target, impression and click addresses in place, putting the package name,
 * OS API level, device model and current time in place of their placeholders.
 */
package com.valretix.adutil.utils;

import android.content.Context;
import android.os.Build;

import com.valretix.adutil.parser.AdData;

/**
 * Fills the macros of a DSP ad's addresses with this device's values.
 */
public class MacroReplace {

    public static void replaceMacro(Context context, AdData adData) {
        adData.setTargetUrl(replace(context, adData.getTargetUrl()));
        adData.setImpressionUrl(replace(context, adData.getImpressionUrl()));
        adData.setClickUrl(replace(context, adData.getClickUrl()));
    }

    private static String replace(Context context, String url) {
        if (url == null) {
            return null;
        }
        // Every occurrence is replaced; e.g. "a?m=__MODEL__&t=__TS__" becomes
        // "a?m=<model>&t=<millisecond clock>". A null address stays null.
        return url.replace("__PKG__", context.getPackageName())
                .replace("__OSV__", String.valueOf(Build.VERSION.SDK_INT))
                .replace("__MODEL__", String.valueOf(Build.MODEL))
                .replace("__TS__", String.valueOf(System.currentTimeMillis()));
    }
}
