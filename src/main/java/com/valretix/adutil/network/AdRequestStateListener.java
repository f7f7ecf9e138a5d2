/*
 * Stages of a config request from HttpHelper: start, then either success with the parsed parts or
 * failure with a reason.
 */
package com.valretix.adutil.network;

import com.valretix.ValretixAdsError;

import java.util.Map;

public interface AdRequestStateListener {
    void onRequestStart();

    void onRequestSuccess(int adType, Map<String, Object> data);

    void onRequestFailed(int adType, ValretixAdsError error);
}
