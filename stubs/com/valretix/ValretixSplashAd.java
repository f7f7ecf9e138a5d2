package com.valretix;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the SDK's splash ad, whose delivery is not in this code; the ad networks behind it
 * are not rebuilt. It puts a plain placeholder ad into the container, reports it ready and present,
 * reports a click on a tap, and dismissed on its Skip button or after a few seconds.
 */
public class ValretixSplashAd {

    private static final long SHOW_MILLIS = 5000;
    private static final int COLOR = 0xFF1A237E;

    private final String mBlockId;
    private final IValretixAdsListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mFinished;

    public ValretixSplashAd(Activity activity, ViewGroup container, final String blockId, final IValretixAdsListener listener) {
        mBlockId = blockId;
        mListener = listener;
        PlaceholderView view = new PlaceholderView(activity, COLOR, "Skip");
        view.ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdsClick(blockId);
            }
        });
        view.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(ValretixAds.FinishState.SKIPPED);
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdsReady(blockId);
        listener.onAdsPresent(blockId);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(ValretixAds.FinishState.COMPLETED);
            }
        }, SHOW_MILLIS);
    }

    private void finish(ValretixAds.FinishState state) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mHandler.removeCallbacksAndMessages(null);
        mListener.onAdsDismissed(mBlockId, state);
    }
}
