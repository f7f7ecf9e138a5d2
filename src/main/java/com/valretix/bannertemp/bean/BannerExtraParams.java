/*
 * A changeable holder for a block's refresh interval, which stays 0 until setInterval is called.
 */
package com.valretix.bannertemp.bean;

/**
 * Settings a banner platform gets beside its keys: the refresh interval of its block.
 */
public class BannerExtraParams {

    private int interval;

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
