/*
 * Drives the ad flow for a Unity host activity through static state. initManager stores the
 * activity and, if the ad SDK reports support, checks runtime permissions. Missing ones are
 * requested, and the activity must forward the result to onRequestPermissionsResult. Once
 * READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are granted, initSdk reads the config asset into an
 * eight-field array that the getters index, initialises the SDK with its app id, and on success
 * starts the splash ad. The splash, interstitial and banner classes then call back into
 * showInteraction and showBannerAd, whose shared counters cap interstitials and lengthen the
 * delays between ads.
 */
package com.sylelin.testMobgiads;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.dalnorio.game.UnityPlayerActivity;
import com.sylelin.testMobgiads.view.BannerAd;
import com.sylelin.testMobgiads.view.InteractionAd;
import com.sylelin.testMobgiads.view.SplashAd;
import com.valretix.ValretixAds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MobaiadsManager {

    public static String TAG = "MxAdManager----";
    private static UnityPlayerActivity mActivity;
    private static Context mContext;


    /**
     * Count of banner requests so far; BannerAd reads it to lengthen the delay before each next
     * banner.
     */
    public static int bannerTimes = 0;
    /**
     * Count of interstitial requests so far. It caps them at three, and InteractionAd reads it to
     * lengthen the gap between them.
     */
    public static int interactionTimes = 0;

    public static void initManager(UnityPlayerActivity act) {
        mActivity = act;
        mContext = mActivity.getApplicationContext();
        if(ValretixAds.isSupported()) {
            checkAndRequestPermissions();
        }
    }
    private static List<String> mNeedRequestPMSList = new ArrayList<>();
    public static final int REQUEST_PERMISSIONS_CODE = 100;

    private static void initSdk() {
        // Must run before init so that getAppId has a list to index; if the asset cannot be read,
        // the app id is null.
        loadConfig();
        ValretixAds.init(mActivity, getAppId(), new ValretixAds.InitCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: ");
                startSplashAd(200);
            }

            @Override
            public void onError(Throwable error) {
                Log.d(TAG, "onError: ");
            }
        });
    }

    public static void startSplashAd(int delay) {
        // The Handler is created on the calling thread, so that thread needs a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: " + channelId);
                // This is a reference comparison. It fails only while channelId still holds the
                // literal it started with, which happens when the asset could not be read. list
                // stays null until loadConfig has run.
                if(channelId != "unknown" && list != null ) {
                    SplashAd.initAd(mActivity, mContext);
                }

            }
        }, delay);
    }

    public static void showInteraction(int delay) {
        // The count rises before the check, so the fourth call raises it to 4 and returns. At most
        // three interstitials are shown, and nothing in these files resets the count.
        interactionTimes += 1;
        if(interactionTimes > 3) {
            return;
        }
        Log.d(TAG, "showInteraction: " + delay+ "后继续显示插屏，次数" + interactionTimes);
        InteractionAd.initAd(mActivity, mContext, delay);
    }

    public static void showBannerAd(int delay) {
        // There is no cap here; each call raises the count that sets the next banner's delay.
        bannerTimes += 1;
        Log.d(TAG, "showBannerAd: " + delay + "后继续显示banner，次数" + bannerTimes);
        BannerAd.initAd(mActivity, mContext, delay);

    }


    private static String channelId = "unknown";
    private static String[] list;
    private static String loadConfig() {
        Log.d(TAG, "loadConfig: ");

        try {
            InputStream is = mActivity.getAssets().open("valretix_config");
            if(is != null) {
                BufferedReader reader;
                StringBuilder builder = new StringBuilder();
                reader = new BufferedReader(
                        new InputStreamReader(is));
                // readLine drops line breaks, so a multi-line asset is joined into one string with
                // nothing between the lines.
                while (reader.ready()) {
                    builder.append(reader.readLine());
                }
                reader.close();
                channelId = builder.toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pads with null or truncates to exactly eight fields, so the getters never index past the
        // end. For example, "Game-123-1-0" gives four values followed by four nulls, and a failed
        // read leaves "unknown" followed by seven nulls.
        list = Arrays.copyOf(channelId.split("-"), 8);
        return channelId;
    }
    // 配置格式：名称-appid-页面方向（0,1）-网络加载提示（0不加载，1加载）
    // -banner广告代码位id-开屏广告id-插屏代码位id-视频广告代码位id
    public static String getName() {
        return list[0];
    }
    public static String getAppId() {
        return list[1];
    }
    public static int getDirection() {
        String d = list[2];
        int direction = 1;
        return direction;
    }
    public static String isShowTips() {
        return list[3];
    }
    public static String getBannerId() {
        return list[4];
    }
    public static String getSplashId() {
        return list[5];
    }
    public static String getInteractionId() {
        return list[6];
    }
    public static String getVedioId() {
        return list[7];
    }



    /**
     * Collects whichever of the three permissions are not yet granted. If none are missing the SDK
     * starts at once; otherwise the system dialog is shown and the flow resumes in
     * onRequestPermissionsResult.
     */
    private static void checkAndRequestPermissions() {

        Log.d(TAG, "checkAndRequestPermissions: 1");
        // Check for permissions
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        Log.d(TAG, "checkAndRequestPermissions: 2" + mNeedRequestPMSList.size());
        if(mNeedRequestPMSList.size() == 0) {
            //有权限，直接走sdk
            initSdk();
        } else {
            //需要请求的权限转换为String[]数组
            String[] temp = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(temp);
            ActivityCompat.requestPermissions(mActivity, temp, REQUEST_PERMISSIONS_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The arrays are ignored and the grant state is rechecked directly, so refusing only
        // ACCESS_WIFI_STATE still lets the SDK start.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            if(hasNecessaryPMSGranted()) {
                initSdk();
                return;
            } else {
                Toast.makeText(mActivity, "应用缺少SDK运行必须的READ_PHONE_STATE、WRITE_EXTERNAL_STORAGE两个权限！请点击\"应用权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                // On refusal, the app's system settings page is opened and the host activity is
                // finished, so the game does not go on without the two permissions.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        }
    }

    /**
     * Requires only the two permissions the toast names; ACCESS_WIFI_STATE is requested but not
     * required.
     */
    private static boolean hasNecessaryPMSGranted() {
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }


    public static void onAppExit() {
        ValretixAds.onAppExit();
    }
}
