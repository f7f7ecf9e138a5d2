package com.valretix;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the SDK's interstitial ad, whose delivery is not in this code; the ad networks
 * behind it are not rebuilt. It is ready shortly after it is made, shows a plain full-screen
 * placeholder with a Close button over the activity, and reports displayed, clicked and dismissed.
 */
public class ValretixInterstitialAd {

    private static final long LOAD_MILLIS = 1000;
    private static final int COLOR = 0xFF1B5E20;

    private final long mReadyAt;

    public ValretixInterstitialAd(Activity activity) {
        mReadyAt = SystemClock.uptimeMillis() + LOAD_MILLIS;
    }

    public boolean isReady(String blockId) {
        return blockId != null && SystemClock.uptimeMillis() >= mReadyAt;
    }

    public void show(Activity activity, String blockId, final AdInteractionListener listener) {
        final PlaceholderView view = new PlaceholderView(activity, COLOR, "Close");
        view.ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        view.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) view.getParent()).removeView(view);
                listener.onAdDismissed();
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdDisplayed();
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdDisplayed();

        void onAdDismissed();

        void onAdError(int errorCode, String errorMsg);
    }
}
