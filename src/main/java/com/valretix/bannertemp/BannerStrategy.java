/*
 * Singleton service for banner ads that joins a BannerConfigProcessor, which holds per-block
 * platform configs, refresh state and the show-limit check, with a BannerPlatformProcessor, which
 * loads and shows ads per platform. load refreshes config when the config processor asks for it,
 * parses the block's Prior and Normal platform sets, then asks the platform processor to load.
 * chooseAndShow checks the show limit and readiness before delegating display. User listeners are
 * wrapped in proxies that log, tolerate null and record impressions on display; events go out
 * through ReportHelper's banner report.
 */
package com.valretix.bannertemp;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixBannerAd;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.bannertemp.config.BannerConfigProcessor;
import com.valretix.bannertemp.platform.BannerListenerReceiver;
import com.valretix.bannertemp.platform.BannerPlatformContainer;
import com.valretix.bannertemp.platform.BannerPlatformProcessor;
import com.valretix.bannertemp.strategy.BannerChooseStrategy;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.helper.ShowLimitHelper;

import java.util.Set;

/**
 * 自由组合策略服务类
 */
public class BannerStrategy {

    private static final String TAG = "ValretixAds_" + BannerStrategy.class.getSimpleName();

    private BannerConfigProcessor mConfigProcessor;

    private BannerPlatformProcessor mPlatformProcessor;

    private static class SingleTon {
        /**
         * Built on the first getInstance through holder-class initialization, which the JVM runs
         * once, so construction and its '15' init report happen a single time per process.
         */
        private static final BannerStrategy DEFAULT = new BannerStrategy(
                new BannerPlatformProcessor(new BannerPlatformContainer(), new BannerListenerReceiver()),
                new BannerConfigProcessor());
    }

    public static BannerStrategy getInstance() {
        return SingleTon.DEFAULT;
    }

    private BannerStrategy(BannerPlatformProcessor platformProcessor, BannerConfigProcessor configProcessor) {
        LogUtil.i("ValretixAds_PRODUCT_INFO", "version:4.4.0 product:ValretixBannerAd");
        LogUtil.i(TAG, "----------ValretixBannerAd INIT----------");
        LogUtil.d(TAG, "Platform list : " + platformProcessor.getSDKList());
        this.mConfigProcessor = configProcessor;
        this.mPlatformProcessor = platformProcessor;
        reportEvent("15");
    }


    public void load(@NonNull final String ourBlockId, @NonNull final Activity activity,
                     @Nullable ValretixBannerAd.AdLoadListener listener) {

        // Wrapping lets the rest of the flow call the listener without null checks.
        final ValretixBannerAd.AdLoadListener alListener = new LoadListenerProxy(listener);

        // When a refresh is needed, loading waits for the asynchronous refresh and runs in its
        // callback; otherwise it runs at once on the current config.
        if(mConfigProcessor.needRefreshConfig()) {
            mConfigProcessor.refreshBannerConfig(mPlatformProcessor.getSDKList(), new BannerConfigProcessor.RefreshCallback() {
                @Override
                public void onComplete() {
                    // 刷新配置之后重新解析平台配置
                    parsePlatformConfig(ourBlockId,  true);
                    // Loading follows parsing so the platform processor works from the refreshed
                    // configs.
                    mPlatformProcessor.loadAd(ourBlockId, activity, alListener);
                }

                @Override
                public void onError(int i, String s) {  // 如果刷新失败，并不会加载广告
                    LogUtil.i(TAG, "refresh config Failed, errorCode=" + i + ",msg=" + s);
                    // A refresh failure ends the load with code 500101; no attempt is made with
                    // the old config.
                    alListener.onAdLoadFailed(ourBlockId, 500101, "Data error from server.");
                }
            });
        } else {
            // With isRefresh false, parsing is skipped for a block already parsed, so repeated
            // loads reuse the earlier platform setup.
            parsePlatformConfig(ourBlockId, false);
            mPlatformProcessor.loadAd(ourBlockId, activity, alListener);

        }
    }

    // 解析对应平台配置
    private void parsePlatformConfig(String ourBlockId, boolean isRefresh) {

        // A refresh always reparses; otherwise an already parsed block is left as it is.
        if (!isRefresh) {
            if (mPlatformProcessor.isParse(ourBlockId)) {
                return;
            }
        }
        Set<BannerPlatformBean> priorConfigs = mConfigProcessor.getConfigs(ourBlockId, BannerChooseStrategy.Type.Prior);
        Set<BannerPlatformBean> normalConfigs = mConfigProcessor.getConfigs(ourBlockId, BannerChooseStrategy.Type.Normal);
        // Prior configs are handed over before Normal ones, and both calls get the same isRefresh
        // flag.
        mPlatformProcessor.parseBlockConfig(ourBlockId, BannerChooseStrategy.Type.Prior, priorConfigs, isRefresh);
        mPlatformProcessor.parseBlockConfig(ourBlockId, BannerChooseStrategy.Type.Normal, normalConfigs, isRefresh);
    }


    public void chooseAndShow(@NonNull String blockId,
                              @NonNull ViewGroup container, @NonNull Activity activity,
                              @Nullable ValretixBannerAd.AdInteractionListener listener) {
        final ValretixBannerAd.AdInteractionListener airListener = new InteractionListenerProxy(listener);
        // The limit is checked before readiness, so an over-limit block gets 5003 even when an ad
        // is ready, and its cached ad is released.
        if (mConfigProcessor.isOverLimit(blockId)) {
            LogUtil.w(TAG, "It's over showLimit [blockId = " + blockId + "]");
            // 超过限制，依然需要返回onAdError通知调用方
            airListener.onAdError(blockId, 5003, "The impressions is out of limits.");
            // 同时移除广告缓存
            mPlatformProcessor.releaseAdResource(blockId);
            return;
        }
        // The '1700' show event is reported only when an ad is ready, just before the platform
        // processor picks one to show.
        if(isLoadSuccessful(blockId)) {
            reportEvent("1700", blockId);
            mPlatformProcessor.chooseAndShow(blockId, container, activity, airListener);
        } else {
            LogUtil.w(TAG, blockId + " no ready");
            // Not being ready is reported as error 1001 through the same proxy, so the caller
            // always hears back.
            airListener.onAdError(blockId, 1001, "No AD ready.");
        }
    }

    public boolean isLoadSuccessful(String blockId) {
        return mPlatformProcessor.isReady(blockId);
    }

    private void reportEvent(final String eventType) {
        reportEvent(eventType, null);
    }

    private void reportEvent(final String eventType, final String blockId) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType);

        // A null or empty block id, as in the constructor's init report, leaves the block id unset
        // on the report.
        if(!TextUtils.isEmpty(blockId)) {
            builder.setBlockId(blockId);
        }

        ReportHelper.getInstance().reportBanner(builder);
    }


    // 对用户的回调处理，记录显示次数
    private class InteractionListenerProxy implements ValretixBannerAd.AdInteractionListener {

        private ValretixBannerAd.AdInteractionListener mListener;

        InteractionListenerProxy(ValretixBannerAd.AdInteractionListener listener) {
            mListener = listener;
        }

        @Override
        public void onAdClicked(String ourBlockId) {
            LogUtil.i(TAG, "onAdClicked [ourBlockId=" + ourBlockId + "]");
            if (mListener != null) {
                mListener.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onAdDisplay(String ourBlockId) {
            // The impression is counted before the user listener runs, and even when no listener
            // was given.
            ShowLimitHelper.updateShowLimit(ourBlockId);
            LogUtil.i(TAG, "onAdDisplay [ourBlockId=" + ourBlockId + "]");
            if (mListener != null) {
                mListener.onAdDisplay(ourBlockId);
            }
        }

        @Override
        public void onAdClose(String ourBlockId) {
            LogUtil.i(TAG, "onAdClose [ourBlockId=" + ourBlockId + "]");
            if (mListener != null) {
                mListener.onAdClose(ourBlockId);
            }
        }

        @Override
        public void onAdError(final String ourBlockId, int code, String message) {
            LogUtil.i(TAG, "onAdLoadFailed [ourBlockId=" + ourBlockId + ",errorCode=" + code + ",msg=" + message + "]");
            if (mListener != null) {
                mListener.onAdError(ourBlockId, code, message);
            }
        }
    }

    private class LoadListenerProxy implements ValretixBannerAd.AdLoadListener {

        private ValretixBannerAd.AdLoadListener mListener;

        LoadListenerProxy(ValretixBannerAd.AdLoadListener listener) {
            mListener = listener;
        }

        @Override
        public void onAdLoaded(String ourBlockId) {
            // Logs first, then forwards only if a user listener was supplied.
            LogUtil.i(TAG, "onAdLoaded [ourBlockId=" + ourBlockId + "]");
            if (mListener != null) {
                mListener.onAdLoaded(ourBlockId);
            }
        }

        @Override
        public void onAdLoadFailed(final String ourBlockId, int code, String message) {

            LogUtil.i(TAG, "onAdLoadFailed [ourBlockId=" + ourBlockId + ",errorCode=" + code + ",msg=" + message + "]");
            if (mListener != null) {
                mListener.onAdLoadFailed(ourBlockId, code, message);
            }
        }
    }

}
