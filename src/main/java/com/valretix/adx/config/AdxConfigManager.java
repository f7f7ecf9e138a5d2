/*
 * Keeps one ConfigProcessor per ad type in a process-wide singleton and fills it with
 * configuration fetched through HttpHelper. There are two paths. For sspType 2 the server reply is
 * a map whose globalConfig, appBlockIdList, thirdPartyAppInfo, thirdBlockList and serverInfo
 * entries are validated and handed to the processor's setters. For any other sspType the reply's
 * AdData JSON is decoded, its macros are replaced, and it is stored. A failed or unusable reply
 * falls back to a JSON string cached in PrefUtil for that ad type. Callers learn the outcome
 * through AdConfigRequestListener.onFinished, which carries no success flag, or through
 * RequestCallback's onComplete/onError.
 */
package com.valretix.adx.config;

import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.bannertemp.config.BannerConfigContainer;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;
import com.valretix.core.RequestCallback;
import com.valretix.core.config.ConfigProcessor;
import com.valretix.core.config.InterstitialConfigManager;
import com.valretix.core.config.NativeConfigManager;
import com.valretix.core.config.SplashConfigManager;
import com.valretix.core.config.VideoConfigManager;
import com.valretix.listener.AdConfigRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对接Adx和第三方平台的配置管理对象
 * 负责从后台同步配置数据
 */
public class AdxConfigManager {

    private static final String TAG = "ValretixAds_" + AdxConfigManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and read outside the lock first, so later calls skip
     * synchronization.
     */
    private static AdxConfigManager sInstance;

    /**
     * Keys are the boxed ad type, so one processor per type serves every block id of that type;
     * unsupported types never get an entry.
     */
    private HashMap<Object, ConfigProcessor> mProcessorMap = new HashMap<>();

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * passed the first test from building two instances.
     */
    public static AdxConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (AdxConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new AdxConfigManager();
                }
            }
        }
        return sInstance;
    }

    private AdxConfigManager() {
    }

    /**
     * 根据广告类型创建配置管理器
     *
     * @param adType 广告类型
     * @param ourBlockId 己方id
     */
    public void createConfigManager(int adType, String ourBlockId) {
        // A processor is created only when none exists for the type, so repeated calls keep the
        // existing processor and the config it already holds. Codes 1, 2, 4, 5 and 7 map to video,
        // interstitial, splash, native and banner; any other code, e.g. 3, adds nothing.
        if (!mProcessorMap.containsKey(adType) && !mProcessorMap.containsKey(ourBlockId)) {
            switch (adType) {
                case 1: // 视频
                    mProcessorMap.put(adType, new VideoConfigManager());
                    break;
                case 2: // 插屏
                    mProcessorMap.put(adType, new InterstitialConfigManager());
                    break;
                case 4: // 开屏
                    mProcessorMap.put(adType, new SplashConfigManager());
                    break;
                case 5: // 原生
                    mProcessorMap.put(adType, new NativeConfigManager());
                    break;
                case 7: // 横幅
                    mProcessorMap.put(adType, new BannerConfigContainer());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取设置配置管理器对象。
     *
     * @param adType 广告类型
     * @param ourBlockId 己方ID
     * @return ConfigProcessor 配置管理器对象
     */
    public ConfigProcessor getConfigProcessor(int adType, String ourBlockId) {
        // Builds the processor on first use; for an unsupported type no entry is added and get
        // returns null, which callers must check.
        if (!mProcessorMap.containsKey(adType)) {
            createConfigManager(adType, ourBlockId);
        }
        return mProcessorMap.get(adType);
    }

    /**
     * 同步dsp配置。
     *
     * @param sspType    ssp 类型（adx），旧版（dsp）
     * @param adType     广告类型
     * @param appKey     App
     * @param ourBlockId 己方ID
     * @param extraData  额外参数
     * @param listener   同步配置监听
     */
    public void syncConfig(int sspType, int adType, String appKey, String ourBlockId, String extraData, AdConfigRequestListener listener) {
        // The processor is created and the '01' request event reported before the asynchronous
        // fetch starts; the listener is called later from the HTTP callbacks.
        createConfigManager(adType, ourBlockId);
        reportRequestConfig(sspType, adType, ourBlockId);
        getConfig(sspType, adType, appKey, ourBlockId,extraData, listener);
    }

    /**
     * 同步全局配置。
     *
     * @param adType    广告类型
     * @param extraData 额外参数
     * @param callback  同步配置回调
     */
    public void syncAggregationConfig(int adType, String extraData, RequestCallback callback) {
        // Aggregation always uses sspType 2, an empty block id and the global app key from
        // ClientProperties, so the processor is created under the ad type alone.
        createConfigManager(adType, "");
        reportRequestConfig(2, adType, "");
        doGetAggregationConfig(adType, ClientProperties.sAppKey, "",extraData, callback);
    }

    /**
     * 上报请求配置事件。
     *
     * @param sspType    SSP类型(1 = dsp;2 = adx)
     * @param adType     广告类型
     * @param ourBlockId 己方id
     */
    private void reportRequestConfig(int sspType, int adType, String ourBlockId) {
        // The adx report (type 2) carries no block id; every other sspType is reported as type 1
        // with the block id plus the extra info AdxReportHelper adds for the ad type.
        if (sspType == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(adType)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(builder);
        } else {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                     .setSspType(1)
                     .setAdType(adType)
                     .setBlockId(ourBlockId)
                     .setEventType("01");

            ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(adType, builder));
        }
    }

    /**
     * 从后台请求广告配置
     */
    private void getConfig(final int sspType, int adType, String appKey, final String ourBlockId,String extraData, final AdConfigRequestListener listener) {
        // The anonymous listener captures sspType, ourBlockId and listener; its failure handler is
        // also called from the success handler, so every unusable reply funnels into the same
        // cache fallback.
        HttpHelper.getInstance().getConfig(sspType, adType, appKey, ourBlockId, extraData, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> data) {

                // A null or empty reply is treated like a network failure, so the cached config is
                // tried.
                if (data == null || data.isEmpty()) {
                    onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                    return;
                }

                try {
                    // For aggregation, a validation error from setAggregationConfig is routed to
                    // onRequestFailed, which then tries the cache; the listener is finished here
                    // only on success. The adType seen inside these callbacks is the
                    // onRequestSuccess parameter, which shadows the outer one.
                    if (sspType == 2) {
                        setAggregationConfig(adType, data, new RequestCallback() {
                            @Override
                            public void onError(int errorCode, String message) {
                                onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                            }

                            @Override
                            public void onComplete(Object... args) {
                                if (listener != null) {
                                    listener.onFinished(ourBlockId);
                                }
                            }
                        });
                    } else {
                        // 将这次的配置设置到配置管理器
                        JSONObject mediationConfigJO = (JSONObject) data.get("AdData");
                        // A reply without an AdData object goes to the cache fallback rather than
                        // storing nothing.
                        if (mediationConfigJO == null) {
                            onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                            return;
                        }
                        setDspConfig(adType, ourBlockId, mediationConfigJO, listener);
                    }
                } catch (Exception e) {
                    // Anything thrown while reading the reply, such as a ClassCastException when
                    // AdData is not a JSONObject, also leads to the cache fallback.
                    LogUtil.e(TAG, "Failed to setup the ads config, error msg: " + e.getMessage());
                    onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                }
            }


            @Override
            public void onRequestFailed(final int adType, ValretixAdsError error) {
                LogUtil.i(TAG, "onRequestFailed:adType=" + adType + "error=" + error);
                // 请求错误，使用本地缓存
                String cachedConfig = getCacheConfig(sspType, adType, ourBlockId);
                // Cache keys depend on sspType and adType (see getCacheConfig); types without a
                // cache key yield an empty string and go straight to the else branch.
                if (!TextUtils.isEmpty(cachedConfig)) {
                    try {
                        JSONObject mediationConfigJO = new JSONObject(cachedConfig);
                        if (sspType == 2) {
                            // The cached string is parsed into the same map shape the server path
                            // produces, so setAggregationConfig validates it the same way.
                            Map<String, Object> mediationConfigMap = HttpHelper.parseMediationConfig(mediationConfigJO);
                            // Both outcomes only finish the listener, so an invalid cache never
                            // re-enters onRequestFailed and cannot loop.
                            setAggregationConfig(adType, mediationConfigMap, new RequestCallback() {
                                @Override
                                public void onComplete(Object... objects) {
                                    if (listener != null) {
                                        listener.onFinished(ourBlockId);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    if (listener != null) {
                                        listener.onFinished(ourBlockId);
                                    }
                                }
                            });
                        } else {
                            // setDspConfig finishes the listener itself; a JSONObject built from a
                            // non-empty string is never null here.
                            setDspConfig(adType, ourBlockId, mediationConfigJO, listener);
                        }
                    } catch (Exception e) {
                        // A malformed cache string (JSONException) or any error while applying it
                        // still finishes the listener so the caller is released.
                        LogUtil.e(TAG, "Failed to setup the ads config, error msg: " + e.getMessage());
                        if (listener != null) {
                            listener.onFinished(ourBlockId);
                        }
                    }
                } else {
                    // Even with nothing loaded the listener gets onFinished, so a waiting caller
                    // is not left hanging.
                    LogUtil.d(TAG, "Failed to get ads config, local cache is empty.");
                    if (listener != null) {
                        listener.onFinished(ourBlockId);
                    }
                }
            }
        });
    }


    private void doGetAggregationConfig(final int adType, String appKey, final String ourBlockId, String extraStr, final RequestCallback callback) {
        // Always requests aggregation config (sspType 2) and reports through RequestCallback
        // instead of a block-id listener.
        HttpHelper.getInstance().getConfig(2, adType, appKey, ourBlockId, extraStr, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> data) {
                if (data == null || data.isEmpty()) {
                    onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                    return;
                }
                try {
                    // Unlike getConfig, a validation failure here calls callback.onError directly
                    // without consulting the cache; only a thrown exception reaches
                    // onRequestFailed.
                    setAggregationConfig(adType, data, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "[type=" + adType + "] Failed to setup the ads config, error msg: " + e.toString());
                    onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                }
            }

            @Override
            public void onRequestFailed(final int adType, ValretixAdsError error) {

                LogUtil.i(TAG, "[type=" + adType + "] Failed to load network ads config, the error message is " + error);

                // 请求错误，使用本地缓存
                String cachedConfig = getCacheConfig(2, adType, ourBlockId);
                // On a cache hit the callback gets setAggregationConfig's own onComplete or
                // onError; on a miss or an unparsable cache it gets onError(-1, null).
                if (!TextUtils.isEmpty(cachedConfig)) {
                    try {
                        JSONObject mediationConfigJO = new JSONObject(cachedConfig);
                        Map<String, Object> mediationConfigMap = HttpHelper.parseMediationConfig(mediationConfigJO);
                        setAggregationConfig(adType, mediationConfigMap, callback);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "[type=" + adType + "] Failed to setup the ads config, error msg: " + e.toString());
                        if (callback != null) {
                            callback.onError(-1, null);
                        }
                    }
                } else {
                    LogUtil.d(TAG, "[type=" + adType + "] Failed to load ads config, local cache is empty.");
                    if (callback != null) {
                        callback.onError(-1, null);
                    }
                }
            }
        });
    }

    /**
     * 获取本地缓存配置数据。
     *
     * @param sspType 平台类型
     * @param adType 广告类型
     * @param ourBlockId 己方ID
     * @return 配置数据
     */
    private String getCacheConfig(int sspType, int adType, String ourBlockId) {
        // The empty string is the "no cache" result; callers test it with TextUtils.isEmpty.
        String config = "";

        // Only video (1), interstitial (2) and native (5) have cached configs; splash and banner
        // hit default and return an empty string. Adx keys are one per type, while the native DSP
        // key appends the block id: sspType 1, adType 5, ourBlockId "b7" reads the key
        // "dsp_native_data" + "b7".
        switch (adType) {
            case 1:
                config = (sspType == 2) ?
                        PrefUtil.getString("video_data") : PrefUtil.getString("dsp_video_data");

                break;
            case 2:
                config = (sspType == 2) ?
                        PrefUtil.getString("interstitial_data") : PrefUtil.getString("dsp_interstitial_data");
                break;
            case 5:
                config = (sspType == 2) ?
                        PrefUtil.getString("native_data") : PrefUtil.getString("dsp_native_data" + ourBlockId);
                break;
            default:
                break;
        }

        return config;
    }

    /**
     * 解析Adx配置服务端返回的数据，并设置到配置管理器。
     *
     * @param adType               广告类型
     * @param serverInfoToMap      服务端返回数据
     * @param callback             请求配置结果回调
     */
    private void setAggregationConfig(int adType, Map<String, Object> serverInfoToMap, RequestCallback callback) {

        // The casts assume the map shape built by HttpHelper or parseMediationConfig; a value of
        // another type throws ClassCastException and a null map throws on the first get, and every
        // call site in this class wraps the call in a try.
        GlobalConfig globalConfig = (GlobalConfig) serverInfoToMap.get("globalConfig");
        List appBlockIdInfos = (List) serverInfoToMap.get("appBlockIdList");
        List thirdPartyAppInfos = (List) serverInfoToMap.get("thirdPartyAppInfo");
        List thirdPartyBlockInfos = (List) serverInfoToMap.get("thirdBlockList");

        ServerInfo serverInfo = (ServerInfo) serverInfoToMap.get("serverInfo");

        // Aggregation config is kept per ad type only, hence the empty block id.
        ConfigProcessor configProcessor = getConfigProcessor(adType, "");
        if (configProcessor == null) {
            LogUtil.e(TAG, "[type=" + adType + "] The ConfigProcessor is null.");
            if (callback != null) {
                callback.onError(-1, null);
            }
            return;
        }

        // 检查是否解析正常
        if (globalConfig == null || appBlockIdInfos == null || appBlockIdInfos.isEmpty()
            ||  thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()
            ||  thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty() || serverInfo == null) {
            // Any missing part or empty list rejects the whole reply before a setter runs, so a
            // rejected reply leaves the processor's previous config in place.
            LogUtil.e(TAG, "[type=" + adType + "] The aggregation config is error.");
            if (callback != null) {
                callback.onError(-1, null);
            }
            return;
        }

        // The five parts are set together only after validation passes; onComplete then follows
        // with no arguments.
        configProcessor.setGlobalConfig(globalConfig);
        configProcessor.setAppBlockInfos(appBlockIdInfos);
        configProcessor.setThirdPartyAppInfos(thirdPartyAppInfos);
        configProcessor.setThirdPartyBlockInfos(thirdPartyBlockInfos);
        configProcessor.setServerInfo(serverInfo);

        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * 设置Dsp配置
     *
     * @param adType 广告类型
     * @param ourBlockId 己方ID
     * @param jsonObject 配置数据
     * @param adConfigRequestListener 同步配置监听
     */
    private void setDspConfig(int adType, String ourBlockId, JSONObject jsonObject, AdConfigRequestListener adConfigRequestListener) {
        // A null object does nothing, not even calling the listener; the call sites here only pass
        // non-null objects.
        if (jsonObject != null) {
            AdData adData = new AdData();
            adData.decode(jsonObject);
            // 将宏换成手机真实信息
            MacroReplace.replaceMacro(ClientProperties.sApplicationContext, adData);

            // Fetches or creates the processor for the ad type; the block id does not select a
            // separate processor.
            ConfigProcessor configProcessor = getConfigProcessor(adType, ourBlockId);
            if (configProcessor != null) {
                configProcessor.setAdData(adData);
            } else {
                LogUtil.e(TAG, "dsp get configProcessor error!!!");
            }
            // The listener is finished even when no processor exists for the type, so callers are
            // not left waiting.
            if (adConfigRequestListener != null) {
                adConfigRequestListener.onFinished(ourBlockId);
            }
        }
    }

}
