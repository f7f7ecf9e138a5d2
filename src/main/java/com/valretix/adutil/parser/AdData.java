/*
 * Holds one DSP ad as decode reads it from JSON; the three addresses can be changed, so macro
 * filling replaces them in place.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * A DSP ad: its id, where a click leads and the addresses that count its impression and click.
 * The addresses may hold macros that MacroReplace fills in.
 */
public class AdData {

    private String adId;
    private String targetUrl;
    private String impressionUrl;
    private String clickUrl;

    /**
     * Missing fields become empty strings rather than null, because optString falls back to "".
     */
    public void decode(JSONObject json) {
        adId = json.optString("adId");
        targetUrl = json.optString("targetUrl");
        impressionUrl = json.optString("impressionUrl");
        clickUrl = json.optString("clickUrl");
    }

    public String getAdId() {
        return adId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * These setters let MacroReplace write back the filled addresses; adId has no setter and stays
     * as decoded.
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
