/*
 * Read once from one JSON object and unchanged after that; missing fields become empty strings.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * An entry of "thirdPartyAppInfo": a third-party platform and the app's keys there.
 */
public class ThirdPartyAppInfo {

    private final String thirdPartyName;
    private final String appKey;
    private final String appSecret;

    /**
     * BannerConfigProcessor matches these entries to block entries by exact, case-sensitive
     * equality of thirdPartyName.
     */
    public ThirdPartyAppInfo(JSONObject json) {
        thirdPartyName = json.optString("thirdPartyName");
        appKey = json.optString("appKey");
        appSecret = json.optString("appSecret");
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
