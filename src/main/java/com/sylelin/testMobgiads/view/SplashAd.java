/*
 * Shows the splash ad that starts the ad sequence. initAd clears the hasShowNext flag and takes
 * the window's decor view. One second later, loadSplashAd adds a full-window frame to it once and
 * creates the splash ad inside that frame. A click, dismissal or failure sends a Handler message;
 * its handler removes the frame and starts the interstitial after 10 seconds and the banner loop
 * after 15 seconds. The ready and present callbacks only log.
 */
package com.sylelin.testMobgiads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalnorio.game.UnityPlayerActivity;
import com.sylelin.testMobgiads.MobaiadsManager;
import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixSplashAd;

public class SplashAd  {
    private static Context mContext;
    private static UnityPlayerActivity mActivity;
    private static ValretixSplashAd splashAd;
    private static String TAG = MobaiadsManager.TAG + "--loadSplashAd----";
    private static Boolean hasShowNext = false;
    private static ViewGroup viewGroup;
    private static FrameLayout frameLayout;
    public static void initAd(UnityPlayerActivity activity, Context context) {
        mActivity = activity;
        mContext = context;
        // Cleared on each start so that one splash run hands over exactly once.
        hasShowNext = false;
        viewGroup = (ViewGroup) mActivity.getWindow().getDecorView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSplashAd();
            }
        }, 1000);

    }
    private static void loadSplashAd() {
        Log.d(TAG, "loadSplashAd: ");
        // Created and added only while the field is still null; the field keeps its value after
        // the frame is removed.
        if(frameLayout == null) {
            frameLayout = new FrameLayout(mActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            viewGroup.addView(frameLayout);
        }

        splashAd = new ValretixSplashAd(mActivity, frameLayout, MobaiadsManager.getSplashId(),new IValretixAdsListener() {
            @Override
            public void onAdsReady(String id) {
                Log.d(TAG, "onAdsReady: " + id);
            }

            @Override
            public void onAdsPresent(String id) {
                Log.d(TAG, "onAdsPresent: " + id);
            }

            @Override
            public void onAdsClick(String id) {
                Log.d(TAG, "onAdsClick: " + id);
                // Clicks, dismissals and failures all end the splash the same way. The flag in
                // showInteraction keeps the handover to one even if several of them fire.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onAdsDismissed(String id, ValretixAds.FinishState finishState) {

                Log.d(TAG, "onAdsDismissed: " + id);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onAdsFailure(String id, ValretixAdsError valretixAdsError, String errorMsg) {

                Log.d(TAG, "onAdsFailure: " + id + ", " + valretixAdsError+ ", " + errorMsg);
                handler.sendEmptyMessage(1);
            }
        });
    }
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showInteraction();
        }
    };

    private static void showInteraction() {
        if(hasShowNext) {
            return;
        }
        hasShowNext = true;
        // Removes the splash frame from the decor view before the other ads start.
        viewGroup.removeView(frameLayout);

        // Starts both follow-on chains. Each call raises its counter to 1, which sets the later
        // gaps in InteractionAd and BannerAd.
        MobaiadsManager.showInteraction(10000);
        MobaiadsManager.showBannerAd(15000);

    }
}
