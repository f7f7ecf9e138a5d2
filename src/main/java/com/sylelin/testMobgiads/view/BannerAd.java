/*
 * Shows banner ads in a loop. initAd stores the activity, and after the given delay loadBannerAd
 * creates a banner for the configured id and shows it in a container added once to the activity at
 * the top centre. Any end of a banner goes through the handler to showNext: a load failure, not
 * being ready, a click, a close or an error. showNext empties the container and asks
 * MobaiadsManager for the next banner with a longer delay. The hasShowNext flag makes sure each
 * cycle schedules only one successor, even when several callbacks fire.
 */
package com.sylelin.testMobgiads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dalnorio.game.UnityPlayerActivity;
import com.sylelin.testMobgiads.MobaiadsManager;
import com.valretix.ValretixBannerAd;

public class BannerAd {
    private static ValretixBannerAd bannerAd;
    /**
     * Reset when a load starts and set once the next banner has been scheduled.
     */
    private static Boolean hasShowNext = false;
    private static UnityPlayerActivity mActivity;
    private static Context mContext;
    private static FrameLayout container;
    private static String TAG = MobaiadsManager.TAG + "--loadBannerAd----";
    public static void initAd(UnityPlayerActivity activity, Context context, int delay) {
        mActivity = activity;
        mContext = context;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        }, delay);

    }
    private static void loadBannerAd() {
        hasShowNext = false;
        // Created once and reused, so later banners go into the same view instead of stacking new
        // containers.
        if(container == null) {
            container = new FrameLayout(mActivity);
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams1.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            // These fixed pixel sizes replace the MATCH_PARENT values passed to the constructor.
            layoutParams1.width = 1000;
            layoutParams1.height = 300;
            mActivity.addContentView(container,layoutParams1);
        }


        Log.d(TAG, "loadBannerAd: ");
        bannerAd = ValretixBannerAd.create(mActivity, MobaiadsManager.getBannerId());
        bannerAd.loadAd(new ValretixBannerAd.AdLoadListener() {
            @Override
            public void onAdLoaded(String traceId) {
                Log.d(TAG, "onAdLoaded: "  + traceId);
                showBannerAd();
            }

            @Override
            public void onAdLoadFailed(String traceId, int errorCode, String errorMsg) {
                Log.d(TAG, "onAdLoadFailed: " + traceId+ ", " + errorCode+ ", " + errorMsg);
                delectBannerAd();
            }
        });
    }

    private static void showBannerAd() {
        Log.d(TAG, "showBannerAd: " + bannerAd.isReady());
        if(bannerAd.isReady()) {

            bannerAd.showAd(container,new ValretixBannerAd.AdInteractionListener() {

                @Override
                public void onAdClicked(String traceId) {
                    Log.d(TAG, "onAdClicked: " + traceId);
                    delectBannerAd();
                }
                @Override
                public void onAdDisplay(String traceId) {
                    Log.d(TAG, "onAdDisplay: " + traceId);
                }
                @Override
                public void onAdClose(String traceId) {
                    Log.d(TAG, "onAdClose: " + traceId);
                    delectBannerAd();
                }
                @Override
                public void onAdError(String traceId, int errorCode, String errorMsg) {
                    Log.d(TAG, "onAdError: " + traceId + ", " + errorCode+ ", " + errorMsg);
                    delectBannerAd();
                }

            });
        } else {
            delectBannerAd();
        }


    }

    private static void delectBannerAd() {
        // Goes through the Handler instead of calling showNext directly, so every ending path
        // reaches showNext via that Handler's message queue.
        handler.sendEmptyMessage(1);
    }

    private static Handler handler = new Handler() {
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
        container.removeAllViews();
        // The delay grows by 5 seconds per banner. With bannerTimes at 1, the next banner comes
        // after 45000 ms; showBannerAd then raises the count to 2, and the following cycle waits
        // 50000 ms.
        MobaiadsManager.showBannerAd(40000 + MobaiadsManager.bannerTimes * 5 * 1000);
    }

}
