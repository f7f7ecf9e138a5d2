/*
 * Built by BannerConfigProcessor.getConfigs from a matching block entry and app entry, and
 * unchanged after that. It does not override equals or hashCode, so a set keeps every instance,
 * even when the fields are equal.
 */
package com.valretix.bannertemp.bean;

/**
 * One third-party block configured for one of our banner blocks, joined with its platform's keys.
 */
public class BannerPlatformBean {

    private final String thirdName;
    /**
     * The app key and the block id together make the platform id that BannerChooseStrategy uses to
     * match ready platforms.
     */
    private final String thirdAppKey;
    private final String thirdAppSecret;
    private final String thirdBlockId;
    private final int interval;
    /**
     * Copied from the block entry; 0 there means no limit.
     */
    private final int showLimit;

    public BannerPlatformBean(String thirdName, String thirdAppKey, String thirdAppSecret,
                              String thirdBlockId, int interval, int showLimit) {
        this.thirdName = thirdName;
        this.thirdAppKey = thirdAppKey;
        this.thirdAppSecret = thirdAppSecret;
        this.thirdBlockId = thirdBlockId;
        this.interval = interval;
        this.showLimit = showLimit;
    }

    public String getThirdName() {
        return thirdName;
    }

    public String getThirdAppKey() {
        return thirdAppKey;
    }

    public String getThirdAppSecret() {
        return thirdAppSecret;
    }

    public String getThirdBlockId() {
        return thirdBlockId;
    }

    public int getInterval() {
        return interval;
    }

    public int getShowLimit() {
        return showLimit;
    }
}
