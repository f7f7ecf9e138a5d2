package com.valretix.bannertemp.config;

import com.valretix.core.config.ConfigProcessor;

/**
 * The config of the banner ad type; BannerConfigProcessor reads it.
 */
public class BannerConfigContainer extends ConfigProcessor {
}
