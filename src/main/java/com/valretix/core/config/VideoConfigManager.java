package com.valretix.core.config;

/**
 * The config of the video ad type.
 */
public class VideoConfigManager extends ConfigProcessor {
}
