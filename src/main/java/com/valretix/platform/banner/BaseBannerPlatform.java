/*
 * Base for third-party banner adapters: subclasses implement load and show and call notifyStatus
 * as their network reports progress. This class keeps the network credentials, the last status,
 * and which of our blocks currently holds the platform. The id joins app key and block id, so two
 * instances for the same network block share one id. Binding is a plain field that bind sets and
 * unbind clears, and each status report goes out tagged with whichever block is bound at that
 * moment.
 */
package com.valretix.platform.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.bannertemp.IPlatform;
import com.valretix.bannertemp.PlatformStatusListener;
import com.valretix.bannertemp.bean.BannerExtraParams;

/**
 * A banner of one third-party network's block. It is bound to one of our blocks while that block
 * loads or shows it, and reports its life through PlatformStatusListener.
 */
public abstract class BaseBannerPlatform implements IPlatform {

    protected final String mThirdAppKey;
    protected final String mThirdAppSecret;
    protected final String mThirdBlockId;
    protected BannerExtraParams mExtraParams;
    private String mLockOurBlockId;
    /**
     * Remains UNDEFINED until a subclass first calls notifyStatus.
     */
    private int mStatus = PlatformStatusListener.UNDEFINED;

    protected BaseBannerPlatform(String thirdAppKey, String thirdAppSecret, String thirdBlockId) {
        mThirdAppKey = thirdAppKey;
        mThirdAppSecret = thirdAppSecret;
        mThirdBlockId = thirdBlockId;
    }

    /**
     * generateId("k1", "b9") gives "k1_b9".
     */
    public static String generateId(String thirdAppKey, String thirdBlockId) {
        return thirdAppKey + "_" + thirdBlockId;
    }

    public void setExtraParams(BannerExtraParams extraParams) {
        mExtraParams = extraParams;
    }

    @Override
    public String getId() {
        return generateId(mThirdAppKey, mThirdBlockId);
    }

    /**
     * Replaces any earlier block without checking; isNoBind and isBindByBlock are how a caller can
     * tell beforehand whether the platform is free.
     */
    public void bind(String ourBlockId) {
        mLockOurBlockId = ourBlockId;
    }

    public void unbind() {
        mLockOurBlockId = null;
    }

    public boolean isNoBind() {
        return mLockOurBlockId == null;
    }

    /**
     * A null block id never matches, so an unbound platform is bound to no block.
     */
    public boolean isBindByBlock(String ourBlockId) {
        return ourBlockId != null && ourBlockId.equals(mLockOurBlockId);
    }

    public String getLockOurBlockId() {
        return mLockOurBlockId;
    }

    /**
     * The last life code reported, PlatformStatusListener.LOAD_SUCCESSFUL once loaded.
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * Records the life code and reports it for the block this platform is bound to.
     */
    protected void notifyStatus(int lifeCode) {
        // The status is stored before the report goes out, so a listener that calls getStatus
        // during the report already sees the new code.
        mStatus = lifeCode;
        // While unbound, the report carries a null block id, because mLockOurBlockId is passed as
        // it is.
        PlatformStatusListener.get().notifyStatus(mLockOurBlockId, getId(), lifeCode);
    }

    public abstract void load(Activity activity);

    public abstract void show(ViewGroup container, Activity activity);
}
