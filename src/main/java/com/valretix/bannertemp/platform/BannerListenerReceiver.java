/*
 * Forwards platform load and show events from PlatformStatusListener to the app's banner
 * listeners. Events arrive through receiveLoadStatus and receiveShowStatus. Load receivers are
 * keyed by our block id and show receivers by platform id, and registering again under the same
 * key replaces the earlier receiver. Each LoadReceiver folds the results of several platforms into
 * a single onAdLoaded or onAdLoadFailed call. Each ShowReceiver passes every display, click and
 * dismiss event straight on to its listener.
 */
package com.valretix.bannertemp.platform;

import com.valretix.ValretixBannerAd;
import com.valretix.bannertemp.PlatformStatusListener;
import com.valretix.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class BannerListenerReceiver implements PlatformStatusListener.IReceiver {

    private static final String TAG = "ValretixAds_" + BannerListenerReceiver.class.getSimpleName();

    /**
     * Re-registering a block creates a fresh LoadReceiver, so its success flag, failure flag and
     * failure count start again from zero.
     */
    private Map<String, LoadReceiver> mOurBlockIdToReceiver = new HashMap<>();

    /**
     * Keyed by platform id because show events are looked up by bean.getPlatformId(). Only the
     * block that most recently registered a show on a platform receives that platform's events.
     */
    private Map<String, ShowReceiver> mPlatformIdToReceiver = new HashMap<>();
    private String mShowingOurBlockId = "";

    /**
     * Each instance subscribes itself on construction, so it gets status callbacks with no further
     * setup.
     */
    public BannerListenerReceiver() {
        PlatformStatusListener.get().subscribe(this);
    }

    /**
     * failed is the number of platforms loading for the block, and the listener fails only after
     * that many LOAD_FAILED events. For example, with failed = 3 the first two failures are silent
     * and the third one calls onAdLoadFailed.
     */
    public void registerLoadReceiver(String ourBlockId, ValretixBannerAd.AdLoadListener listener, int failed) {
        mOurBlockIdToReceiver.put(ourBlockId, new LoadReceiver(ourBlockId, listener, failed));
    }

    public void registerShowReceiver(String platformId, String ourBlockId, ValretixBannerAd.AdInteractionListener listener) {
        mPlatformIdToReceiver.put(platformId, new ShowReceiver(ourBlockId, listener));
    }

    @Override
    public void receiveLoadStatus(PlatformStatusListener.StatusBean bean) {
        LoadReceiver loadReceiver = mOurBlockIdToReceiver.get(bean.getOurBlockId());
        if (loadReceiver == null) {
            LogUtil.d(TAG, bean.getOurBlockId() + " no set loadReceiver");
        }
        // Only LOAD_SUCCESSFUL and LOAD_FAILED concern loading and any other code is ignored.
        // Events for a block with no receiver are only logged.
        switch (bean.getLifeCode()){
            case PlatformStatusListener.LOAD_SUCCESSFUL:
                if (loadReceiver != null) {
                    loadReceiver.receiveSuccess();
                }
                break;
            case PlatformStatusListener.LOAD_FAILED:
                if (loadReceiver != null) {
                    loadReceiver.receiveFail();
                }
                break;
            default: break;
        }
    }

    @Override
    public void receiveShowStatus(PlatformStatusListener.StatusBean bean) {
        // Show receivers are matched by platform id, while the log line prints the block id
        // carried by the bean.
        ShowReceiver showReceiver = mPlatformIdToReceiver.get(bean.getPlatformId());
        if (showReceiver == null) {
            LogUtil.d(TAG, bean.getOurBlockId() + " no set showReceiver");
        }
        switch (bean.getLifeCode()){
            case PlatformStatusListener.DISPLAY_SUCCESSFUL:
                if (showReceiver != null) {
                    showReceiver.receiveDisplaySuccessful();
                }
                break;
            case PlatformStatusListener.DISPLAY_FAILED:
                if (showReceiver != null) {
                    showReceiver.receiveDisplayFailed(bean.getMsg());
                }
                break;
            case PlatformStatusListener.CLICK:
                if (showReceiver != null) {
                    showReceiver.receiveClick();
                }
                break;
            case PlatformStatusListener.DISMISS:
                if (showReceiver != null) {
                    showReceiver.receiveDismiss();
                }
                break;
            default: break;
        }
    }

    /**
     * Reports at most one outcome per registration: either the first success, or a failure once
     * the failure count reaches maxFailed, whichever comes first.
     */
    private class LoadReceiver {
        private String ourBlockId;
        private ValretixBannerAd.AdLoadListener mListener;
        private boolean isSuccessful = false;
        private boolean isFailed = false;
        private int failed = 0;
        private int maxFailed;

        LoadReceiver(String ourBlockId, ValretixBannerAd.AdLoadListener listener, int failed) {
            this.ourBlockId = ourBlockId;
            this.mListener = listener;
            maxFailed = failed;
        }

        void receiveSuccess() {
            // After the first success, later successes are ignored, so onAdLoaded fires once even
            // when several platforms succeed.
            if (!isSuccessful) {
                isSuccessful = true;
                LogUtil.i(TAG, "[blockId = " + ourBlockId + "] load successful!");
                if (mListener != null) {
                    mListener.onAdLoaded(ourBlockId);
                }
            }
        }

        void receiveFail() {
            // After a success, failures stop counting. With maxFailed 3, the sequence fail,
            // succeed, fail, fail produces only onAdLoaded.
            if (!isSuccessful && !isFailed) {
                ++failed;
                // With maxFailed 2, the first failure makes failed 1 and nothing is reported. The
                // second makes it 2, which is at least 2, so the 1001 failure is sent once. With
                // maxFailed 0 or less, the first failure already reports.
                if (failed >= maxFailed) {
                    isFailed = true;
                    LogUtil.w(TAG, "All of platforms load failed [blockId = " + ourBlockId + "]");
                    if (mListener != null) {
                        mListener.onAdLoadFailed(ourBlockId, 1001, "No AD ready.");
                    }
                }
            }
        }
    }

    /**
     * Holds no state: every event is forwarded, tagged with the block id, whenever a listener is
     * set.
     */
    private class ShowReceiver {
        private String ourBlockId;
        private ValretixBannerAd.AdInteractionListener mListener;

        ShowReceiver(String ourBlockId, ValretixBannerAd.AdInteractionListener listener) {
            this.ourBlockId = ourBlockId;
            this.mListener = listener;
        }

        void receiveClick() {
            if (mListener != null) {
                mListener.onAdClicked(ourBlockId);
            }
        }

        void receiveDisplaySuccessful() {
            LogUtil.i(TAG, "[blockId = " + ourBlockId + "] show successful!");
            if (mListener != null) {
                mListener.onAdDisplay(ourBlockId);
            }
        }

        void receiveDisplayFailed(String msg) {
            LogUtil.w(TAG, "[blockId = " + ourBlockId + "] show failed! error : " + msg);
            if (mListener != null) {
                // The platform message is appended directly after the fixed text, so a null msg
                // appears as "null".
                mListener.onAdError(ourBlockId, 1002, "Ad show failed.because " + msg);
            }
        }

        void receiveDismiss() {
            if (mListener != null) {
                mListener.onAdClose(ourBlockId);
            }
        }
    }
}
