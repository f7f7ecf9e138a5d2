/*
 * Collects report parameters in a Builder in the order they are first set, appends them to the
 * server's "/report" address and sends the GET on a new thread. Failures are only logged, the
 * answer is discarded, and callers are never told the outcome.
 */
package com.valretix.adutil.network;

import android.net.Uri;

import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends events to the ad server's report address, off the main thread.
 */
public class ReportHelper {

    private static final String TAG = "ValretixAds_" + ReportHelper.class.getSimpleName();

    /**
     * The ad type of banner events.
     */
    private static final int BANNER_AD_TYPE = 7;

    private static ReportHelper sInstance;

    public static synchronized ReportHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ReportHelper();
        }
        return sInstance;
    }

    private ReportHelper() {
    }

    /**
     * The builder is read once, at call time, so later changes to it do not affect this report.
     */
    public void postReport(Builder builder) {
        Uri.Builder uri = Uri.parse(ClientProperties.sServerUrl + "/report").buildUpon();
        for (Map.Entry<String, String> param : builder.mParams.entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        final String url = uri.build().toString();
        // One thread per report, so reports can run at the same time and may reach the server in
        // any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpHelper.request(url);
                } catch (IOException e) {
                    LogUtil.w(TAG, "report failed: " + url + ", " + e);
                }
            }
        }).start();
    }

    public void reportBanner(Builder builder) {
        // Replaces any ad type already set on the builder, since the map keeps one value per key.
        postReport(builder.setAdType(BANNER_AD_TYPE));
    }

    public static class Builder {

        /**
         * LinkedHashMap keeps first-insertion order, so the query lists parameters in the order
         * they were first set; setting a key again replaces its value without moving it.
         */
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public Builder setSspType(int sspType) {
            mParams.put("sspType", String.valueOf(sspType));
            return this;
        }

        public Builder setAdType(int adType) {
            mParams.put("adType", String.valueOf(adType));
            return this;
        }

        public Builder setEventType(String eventType) {
            mParams.put("eventType", eventType);
            return this;
        }

        public Builder setBlockId(String blockId) {
            mParams.put("blockId", blockId);
            return this;
        }

        /**
         * Package-private, so only classes in this package, such as AdxReportHelper, can add the
         * app key.
         */
        Builder setAppKey(String appKey) {
            mParams.put("appKey", appKey);
            return this;
        }
    }
}
