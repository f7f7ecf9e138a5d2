package com.valretix.core.config;

/**
 * The config of the splash ad type.
 */
public class SplashConfigManager extends ConfigProcessor {
}
