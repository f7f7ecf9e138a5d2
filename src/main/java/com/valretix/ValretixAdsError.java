/*
 * The reasons a config request can fail, passed to AdRequestStateListener.onRequestFailed.
 */
package com.valretix;

public enum ValretixAdsError {
    CONFIG_ERROR,
    CONFIG_DATA_ERROR
}
