/*
 * Stamps a report builder with the app key set at init and returns the same builder for chaining.
 */
package com.valretix.adutil.network;

import com.valretix.core.ClientProperties;

public class AdxReportHelper {

    /**
     * Adds what every ADX report carries besides its event: the app key.
     */
    public static ReportHelper.Builder addExtraInfo(int adType, ReportHelper.Builder builder) {
        return builder.setAppKey(ClientProperties.sAppKey);
    }
}
