package com.valretix.platform.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.PlaceholderView;
import com.valretix.bannertemp.PlatformStatusListener;

/**
 * Stand-in for a third-party banner network ("PlainBanner" in the config), which is not rebuilt.
 * A load succeeds shortly after it starts, and fails, as a network does, for a block without an
 * app key or block id. A show puts a plain placeholder banner into the container; a tap on it
 * reports a click, and its Close button removes it and reports the dismiss.
 */
public class PlainBannerPlatform extends BaseBannerPlatform {

    private static final long LOAD_MILLIS = 500;
    private static final int COLOR = 0xFFE65100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PlainBannerPlatform(String thirdAppKey, String thirdAppSecret, String thirdBlockId) {
        super(thirdAppKey, thirdAppSecret, thirdBlockId);
    }

    @Override
    public void load(Activity activity) {
        notifyStatus(PlatformStatusListener.LOAD_START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean known = !TextUtils.isEmpty(mThirdAppKey) && !TextUtils.isEmpty(mThirdBlockId);
                notifyStatus(known ? PlatformStatusListener.LOAD_SUCCESSFUL : PlatformStatusListener.LOAD_FAILED);
            }
        }, LOAD_MILLIS);
    }

    @Override
    public void show(final ViewGroup container, Activity activity) {
        final PlaceholderView view = new PlaceholderView(activity, COLOR, "Close");
        view.ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyStatus(PlatformStatusListener.CLICK);
            }
        });
        view.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(view);
                notifyStatus(PlatformStatusListener.DISMISS);
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        notifyStatus(PlatformStatusListener.DISPLAY_SUCCESSFUL);
    }
}
