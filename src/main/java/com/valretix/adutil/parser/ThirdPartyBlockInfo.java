/*
 * Read once from one JSON object and unchanged after that; missing text fields become empty
 * strings and missing numbers become 0.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * An entry of "thirdBlockList": a third-party block, the block of ours it serves, its kind
 * ("Prior" or "Normal"), its order, its refresh interval and its daily show limit (0: no limit).
 */
public class ThirdPartyBlockInfo {

    private final String thirdPartyName;
    private final String thirdBlockId;
    private final String ourBlockId;
    private final String type;
    private final int order;
    private final int interval;
    private final int showLimit;

    public ThirdPartyBlockInfo(JSONObject json) {
        thirdPartyName = json.optString("thirdPartyName");
        thirdBlockId = json.optString("thirdBlockId");
        ourBlockId = json.optString("ourBlockId");
        // BannerConfigProcessor compares this with the enum name, so it must be exactly "Prior" or
        // "Normal", case included.
        type = json.optString("type");
        // Sort key for BannerConfigProcessor.getConfigs, lowest first; entries without it sort as
        // 0.
        order = json.optInt("order");
        // Passed on to BannerPlatformBean unchanged; its unit is not fixed here.
        interval = json.optInt("interval");
        showLimit = json.optInt("showLimit");
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdBlockId() {
        return thirdBlockId;
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public String getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public int getInterval() {
        return interval;
    }

    public int getShowLimit() {
        return showLimit;
    }
}
