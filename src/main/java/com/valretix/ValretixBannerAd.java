/*
 * Binds an activity and a block id, and forwards loading, the readiness check and showing to the
 * single BannerStrategy instance, always keyed by this block id. Loading comes before showing, and
 * isReady asks the strategy about this block's load.
 */
package com.valretix;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.bannertemp.BannerStrategy;

/**
 * One banner block of the app, handed on to the shared BannerStrategy.
 */
public class ValretixBannerAd {

    private final Activity mActivity;
    private final String mBlockId;

    /**
     * Private, so instances come only from create.
     */
    private ValretixBannerAd(Activity activity, String blockId) {
        mActivity = activity;
        mBlockId = blockId;
    }

    public static ValretixBannerAd create(Activity activity, String blockId) {
        return new ValretixBannerAd(activity, blockId);
    }

    public void loadAd(AdLoadListener listener) {
        BannerStrategy.getInstance().load(mBlockId, mActivity, listener);
    }

    public boolean isReady() {
        return BannerStrategy.getInstance().isLoadSuccessful(mBlockId);
    }

    /**
     * The activity given at create is passed along with the container the banner is placed in.
     */
    public void showAd(ViewGroup container, AdInteractionListener listener) {
        BannerStrategy.getInstance().chooseAndShow(mBlockId, container, mActivity, listener);
    }

    public interface AdLoadListener {
        void onAdLoaded(String ourBlockId);

        void onAdLoadFailed(String ourBlockId, int errorCode, String errorMsg);
    }

    public interface AdInteractionListener {
        void onAdClicked(String ourBlockId);

        void onAdDisplay(String ourBlockId);

        void onAdClose(String ourBlockId);

        void onAdError(String ourBlockId, int errorCode, String errorMsg);
    }
}
