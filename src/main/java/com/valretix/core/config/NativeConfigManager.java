package com.valretix.core.config;

/**
 * The config of the native ad type.
 */
public class NativeConfigManager extends ConfigProcessor {
}
