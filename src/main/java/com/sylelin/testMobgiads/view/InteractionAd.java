/*
 * Shows interstitial ads in a chain capped by MobaiadsManager. initAd waits the given delay, then
 * loadInteractionAd creates the ad and starts a Timer that polls readiness once a second. When the
 * ad is ready, the timer stops and a Handler message shows it. A click, dismissal or error sends a
 * second message, whose handler schedules the next interstitial through
 * MobaiadsManager.showInteraction. The hasShowNext flag lets each cycle schedule only one
 * successor.
 */
package com.sylelin.testMobgiads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalnorio.game.UnityPlayerActivity;
import com.sylelin.testMobgiads.MobaiadsManager;
import com.valretix.ValretixInterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class InteractionAd {

    private static Context mContext;
    private static UnityPlayerActivity mActivity;
    private static ValretixInterstitialAd interstitialAd;
    private static String TAG = MobaiadsManager.TAG + "--loadInteractionAd----";
    private static Boolean hasShowNext = false;
    private static Timer timer;
    public static void initAd(UnityPlayerActivity activity, Context context, int delay) {
        mActivity = activity;
        mContext = context;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInteractionAd(MobaiadsManager.getInteractionId());
            }
        }, delay);

    }
    private static void loadInteractionAd(String posId) {
        hasShowNext = false;
        interstitialAd = new ValretixInterstitialAd(mActivity);

        // 每秒检查一次插屏是否就绪，就绪后交给主线程展示
        timer = new Timer();
        // The first check runs after 1000 ms and then every 1000 ms. If the ad never reports
        // ready, polling continues and no next cycle is scheduled.
        timer.schedule(new TimerTask(){
            public void run() {
                Log.d(TAG, "check interstitialAd.isReady: ");
                if(interstitialAd.isReady(MobaiadsManager.getInteractionId())) {
                    Log.d(TAG, "interstitialAd: " + "hasReady ");
                    // Cancelled from inside its own task, so a ready ad triggers the show message
                    // only once.
                    timer.cancel();
                    timer = null;
                    showInteractionHandler.sendEmptyMessage(1);
                }
            }
        }, 1000, 1000);
    }

    private static Handler showInteractionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            interstitialAd.show(mActivity, MobaiadsManager.getInteractionId(), new ValretixInterstitialAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    Log.d(TAG, "onAdClicked: " );
                    showBanner();
                }
                @Override
                public void onAdDisplayed() {
                    Log.d(TAG, "onAdDisplayed: " );
                }
                @Override
                public void onAdDismissed() {
                    Log.d(TAG, "onAdDismissed: " );
                    showBanner();
                }
                @Override
                public void onAdError(int errorCode, String errorMsg) {
                    Log.d(TAG, "onAdError: " + errorCode+ ", " + errorMsg);
                    showBanner();
                }
            });
        }
    };
    private static void showBanner() {
        bannerHandler.sendEmptyMessage(1);
    }
    private static Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showNext();
        }
    };
    private static void showNext() {
        if(hasShowNext) {
            return;
        }
        hasShowNext = true;
        // The gap grows by 10 seconds. After the splash's call raises the count to 1, the next
        // interstitial waits 50000 ms and the one after waits 60000 ms. The following request
        // would wait 70000 ms, but it raises the count to 4 and is dropped, so the chain ends
        // after three.
        MobaiadsManager.showInteraction(40000 + MobaiadsManager.interactionTimes * 10 * 1000);
    }

}
