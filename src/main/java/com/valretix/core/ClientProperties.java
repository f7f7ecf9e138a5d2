/*
 * Static fields that ValretixAds.init sets and the rest of the SDK reads; onAppExit nulls the key
 * and the context but leaves the server address.
 */
package com.valretix.core;

import android.content.Context;

/**
 * What ValretixAds.init sets up for the rest of the SDK.
 */
public class ClientProperties {

    public static String sAppKey;

    public static Context sApplicationContext;

    /**
     * The ad server's base address, read from a setting at init; empty when none is given.
     */
    public static String sServerUrl = "";
}
