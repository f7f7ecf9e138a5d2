package com.valretix.adutil.parser;

/**
 * The aggregation config's "serverInfo" part. The banner config reads none of its fields; an
 * answer without it is rejected.
 */
public class ServerInfo {
}
