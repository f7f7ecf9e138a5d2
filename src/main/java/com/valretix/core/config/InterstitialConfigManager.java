package com.valretix.core.config;

/**
 * The config of the interstitial ad type.
 */
public class InterstitialConfigManager extends ConfigProcessor {
}
