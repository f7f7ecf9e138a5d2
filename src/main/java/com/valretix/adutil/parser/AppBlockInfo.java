/*
 * Read once from one JSON object; a missing id becomes an empty string and a missing limit becomes
 * 0, which BannerConfigProcessor treats as no limit.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * An entry of "appBlockIdList": one of our blocks and its daily show limit (0: no limit).
 */
public class AppBlockInfo {

    private final String ourBlockId;
    private final int showLimit;

    public AppBlockInfo(JSONObject json) {
        ourBlockId = json.optString("ourBlockId");
        showLimit = json.optInt("showLimit");
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public int getShowLimit() {
        return showLimit;
    }
}
