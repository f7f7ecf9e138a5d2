/*
 * Builds a config request address from the server base and the request's ids, fetches it on a new
 * thread, and posts the answer back to the main thread. There it is parsed, cached in preferences
 * and handed to the listener. Aggregation answers (sspType 2) are split into their parts; other
 * answers keep only their "AdData" object. request is also used by ReportHelper to send its
 * events. Each call gets its own thread, and the main-thread handler is the only state the calls
 * share.
 */
package com.valretix.adutil.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Asks the ad server for config, off the main thread, and answers on the main thread.
 */
public class HttpHelper {

    private static final String TAG = "ValretixAds_" + HttpHelper.class.getSimpleName();

    /**
     * Applies to connecting and to each read separately, so a slow answer can take longer than
     * this in total.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    /**
     * The parts of an aggregation config: global config, three lists and server info.
     */
    private static final int AGGREGATION_PARTS = 5;

    private static HttpHelper sInstance;

    /**
     * Shared by all calls; it only posts results onto the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so two threads asking at once cannot create two instances.
     */
    public static synchronized HttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HttpHelper();
        }
        return sInstance;
    }

    private HttpHelper() {
    }

    public void getConfig(final int sspType, final int adType, String appKey, final String ourBlockId,
                          String extraData, final AdRequestStateListener listener) {
        // Called on the caller's thread before anything else, so the start always comes before the
        // success or failure posted later.
        listener.onRequestStart();
        final String url = Uri.parse(ClientProperties.sServerUrl + "/config").buildUpon()
                .appendQueryParameter("sspType", String.valueOf(sspType))
                .appendQueryParameter("adType", String.valueOf(adType))
                .appendQueryParameter("appKey", appKey)
                .appendQueryParameter("blockId", ourBlockId)
                .appendQueryParameter("extra", extraData)
                .build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the request throws, and onAnswer reports that as CONFIG_ERROR.
                String answer = null;
                try {
                    answer = request(url);
                } catch (IOException e) {
                    LogUtil.w(TAG, "[type=" + adType + "] config request failed: " + e);
                }
                final String result = answer;
                // Parsing, caching and the listener all run on the main thread, so listeners need
                // no locking of their own.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(sspType, adType, ourBlockId, result, listener);
                    }
                });
            }
        }).start();
    }

    /**
     * A missing answer, or one that is not a JSON object, fails. Otherwise the parts found are
     * passed to onRequestSuccess even when some are missing, and they are cached only when
     * complete.
     */
    private void onAnswer(int sspType, int adType, String ourBlockId, String answer, AdRequestStateListener listener) {
        if (answer == null) {
            listener.onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
            return;
        }
        Map<String, Object> data;
        String cache;
        try {
            JSONObject json = new JSONObject(answer);
            if (sspType == 2) {
                data = parseMediationConfig(json);
                // Only an answer with all five parts is cached, and the whole answer text is kept;
                // e.g. an answer without "serverInfo" gives four parts, is not cached, yet still
                // reaches onRequestSuccess.
                cache = data.size() == AGGREGATION_PARTS ? answer : null;
            } else {
                data = new HashMap<>();
                JSONObject adData = json.optJSONObject("AdData");
                if (adData != null) {
                    data.put("AdData", adData);
                }
                // For DSP answers only the "AdData" object is cached, not the whole answer;
                // without it the map is empty and nothing is cached.
                cache = adData == null ? null : adData.toString();
            }
        } catch (JSONException e) {
            LogUtil.w(TAG, "[type=" + adType + "] config answer is no config: " + e.getMessage());
            listener.onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
            return;
        }
        String cacheKey = getCacheKey(sspType, adType, ourBlockId);
        // Ad types without a cache key, such as the banner type 7, are never stored.
        if (cache != null && cacheKey != null) {
            PrefUtil.putString(cacheKey, cache);
        }
        listener.onRequestSuccess(adType, data);
    }

    /**
     * The keys AdxConfigManager reads its cache from; null for the types that keep none.
     */
    private static String getCacheKey(int sspType, int adType, String ourBlockId) {
        switch (adType) {
            case 1:
                return sspType == 2 ? "video_data" : "dsp_video_data";
            case 2:
                return sspType == 2 ? "interstitial_data" : "dsp_interstitial_data";
            case 5:
                // Only the DSP native type caches per block, by appending the block id; e.g. block
                // "b1" gives "dsp_native_datab1". Aggregation native shares one key.
                return sspType == 2 ? "native_data" : "dsp_native_data" + ourBlockId;
            default:
                return null;
        }
    }

    /**
     * A GET request; the answer's body, or IOException on a network or HTTP error.
     */
    static String request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 204, counts as a
            // failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until the end of the stream in 4 KB chunks, so the whole body is held in
            // memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Runs both on success and on every throw, so the connection is released either way.
            connection.disconnect();
        }
    }

    /**
     * The parts of an aggregation config; a part the answer lacks is left out of the map.
     */
    public static Map<String, Object> parseMediationConfig(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        if (json.optJSONObject("globalConfig") != null) {
            // Only the presence of the part is recorded; none of its fields are read.
            map.put("globalConfig", new GlobalConfig());
        }
        putList(map, json, "appBlockIdList", AppBlockInfo::new);
        putList(map, json, "thirdPartyAppInfo", ThirdPartyAppInfo::new);
        putList(map, json, "thirdBlockList", ThirdPartyBlockInfo::new);
        if (json.optJSONObject("serverInfo") != null) {
            map.put("serverInfo", new ServerInfo());
        }
        return map;
    }

    /**
     * An absent key, or a value that is not an array, adds nothing, and an empty array adds an
     * empty list. Each element must be an object, or getJSONObject throws and the whole parse
     * fails.
     */
    private static <T> void putList(Map<String, Object> map, JSONObject json, String key,
                                    Function<JSONObject, T> parser) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parser.apply(array.getJSONObject(i)));
        }
        map.put(key, list);
    }
}
