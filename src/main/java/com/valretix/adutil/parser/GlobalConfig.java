package com.valretix.adutil.parser;

/**
 * The aggregation config's "globalConfig" part. The banner config reads none of its fields; an
 * answer without it is rejected.
 */
public class GlobalConfig {
}
