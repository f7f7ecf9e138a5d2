package com.valretix.bannertemp.platform;

import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.bannertemp.PlatformStatusListener;
import com.valretix.bannertemp.bean.BannerExtraParams;
import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.BannerFactory;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the banner platforms of every block and enforces the per-platform daily show limit, whose
 * counters are kept through PrefUtil.
 */
public class BannerPlatformContainer {

    private static final String TAG = "ValretixAds_" + BannerPlatformContainer.class.getSimpleName();

    private BlockPlatformMap<BaseBannerPlatform> mBlockPlatformMap = new BlockPlatformMap<>();

    /**
     * Show limit per platform id; the last config that names a platform sets it, even across
     * blocks.
     */
    private Map<String, Integer> mPlatformIdToShowLimit = new HashMap<>();

    /**
     * Create platform by the configs, actually not create all of them. Just create the platform has not be created before.
     * @param ourBlockId ValretixAds block id
     * @param bannerConfigs banner configs
     */
    public void createPlatforms(String ourBlockId, Set<BannerPlatformBean> bannerConfigs) {
        if (TextUtils.isEmpty(ourBlockId) || bannerConfigs == null) {
            return;
        }
        if (bannerConfigs.isEmpty()) {
            LogUtil.i(TAG, "There is no configuration information that can be used to create platforms");
            return;
        }
        // Ids linked to this block before the call. Whatever is still here after the loop is no
        // longer configured and gets unlinked.
        Set<String> platLast = mBlockPlatformMap.getPlatformIdsCopy(ourBlockId);
        for (BannerPlatformBean bean : bannerConfigs) {
            String thirdName = bean.getThirdName();
            String thirdAppKey = bean.getThirdAppKey();
            String thirdAppSecret = bean.getThirdAppSecret();
            String thirdBlockId = bean.getThirdBlockId();
            String platId = generateId(thirdAppKey, thirdBlockId);
            // Platforms are shared by id, so a config with the same third app key and block id
            // gets the existing instance. Its extra params are only set when it is first created.
            BaseBannerPlatform platform = mBlockPlatformMap.getPlatformById(platId);
            if(platform == null) {
                platform = BannerFactory.get()
                                .createBanner(thirdName,
                                        thirdAppKey,
                                        thirdAppSecret,
                                        thirdBlockId);
                if (platform == null) {
                    LogUtil.w(TAG, "Can't create platform " + thirdName);
                    continue;
                } else {
                    BannerExtraParams bannerExtraParams = new BannerExtraParams();
                    bannerExtraParams.setInterval(bean.getInterval());
                    platform.setExtraParams(bannerExtraParams);
                }
            }

            if (platLast.contains(platform.getId())) {
                platLast.remove(platform.getId());
            }
            mPlatformIdToShowLimit.put(platform.getId(), bean.getShowLimit());
            mBlockPlatformMap.putPlatform(ourBlockId, platform);
        }

        // Only the link to this block is dropped; the platform object stays for other blocks that
        // use it.
        for (String p : platLast) {
            mBlockPlatformMap.removeRelationship(ourBlockId, p);
        }
    }

    /**
     * Generate platform id by the third app key and block id
     */
    private String generateId(String thirdAppKey, String thirdAdBlockId) {
        // Null parts are treated as empty so the id is always built from two strings.
        thirdAppKey = (thirdAppKey == null) ? "" : thirdAppKey ;
        thirdAdBlockId = (thirdAdBlockId == null) ? "" : thirdAdBlockId;
        return BaseBannerPlatform.generateId(thirdAppKey, thirdAdBlockId);
    }

    /**
     * Get the platform by the given id
     */
    public BaseBannerPlatform getPlatform(String platformId) {
        return mBlockPlatformMap.getPlatformById(platformId);
    }


    /**
     * return the banners build By the given ourBlockId
     */
    public Set<BaseBannerPlatform> getPlatforms(String ourBlockId) {
        return mBlockPlatformMap.getPlatforms(ourBlockId);
    }

    /**
     * Get the platform that have not bind yet by the ourBlockId.
     * Make sure you have call createPlatforms() before this method
     * @param ourBlockId ValretixAds Block id
     * @return All of platforms can be bind by now
     */
    public Set<BaseBannerPlatform> getNoBindPlatforms(String ourBlockId) {
        Set<BaseBannerPlatform> platforms = getPlatforms(ourBlockId);
        Set<BaseBannerPlatform> unboundPlatforms = new HashSet<>();
        for (BaseBannerPlatform platform : platforms) {
            // A platform qualifies when nobody holds it, or when this block already holds it and
            // it is still under its show limit. Platforms held by another block are left out.
            if (platform.isNoBind() || (platform.isBindByBlock(ourBlockId) && isNoOverLimit(platform.getId()))) {
                unboundPlatforms.add(platform);
            } else {
                LogUtil.d(TAG, platform.getId() + " had already been bind");
            }
        }
        return unboundPlatforms;
    }

    /**
     * Get the platform that already be cached
     * @param ourBlockId ValretixAds Block id
     * @return All of ready platforms are in the container
     */
    public Set<BaseBannerPlatform> getReadyPlatforms(String ourBlockId) {
        // Each check goes through isNoOverLimit, so this call can reset daily counters and send
        // limit reports.
        Set<BaseBannerPlatform> platforms = getPlatforms(ourBlockId);
        Set<BaseBannerPlatform> readyPlatforms = new HashSet<>();
        for (BaseBannerPlatform platform : platforms) {
            if (platform.isBindByBlock(ourBlockId)
                    && platform.getStatus() == PlatformStatusListener.LOAD_SUCCESSFUL
                    && isNoOverLimit(platform.getId())) {
                readyPlatforms.add(platform);
            }
        }
        return readyPlatforms;
    }

    /**
     * Get the class name of platform by the given platform id
     * @param platformId  banner platform id
     * @return the class name of platform
     */
    public String getPlatformClassName(String platformId) {
        BaseBannerPlatform platform = mBlockPlatformMap.getPlatformById(platformId);
        return platform == null ? "" : platform.getClass().getSimpleName();
    }

    /**
     * return true if container contains the parameter
     * @return true if container contains the parameter
     */
    public boolean containBlock(String ourBlockId) {
        return mBlockPlatformMap.containBlock(ourBlockId);
    }

    /**
     * The platform show limit in a day
     * @param platformId The platform id
     * @return true : doesn't reach the limit. false : reach the limit
     */
    private boolean isNoOverLimit(String platformId) {
        // No configured limit means the platform is never offered; a limit of 0 means no limit at
        // all.
        Integer limit = mPlatformIdToShowLimit.get(platformId);
        if (limit == null) {
            LogUtil.e(TAG, "No showLimit config [id=" + platformId + "]");
            return false;
        } else if (limit == 0) {
            return true;
        }
        boolean noOverLimit;
        // The counter is reset the first time it is checked on a new day, before it is compared.
        if (isNextDay(platformId)) {
           PrefUtil.putInt(generateCountKey(platformId), 0);
        }
        // With limit 5 and 5 shows recorded today, 5 < 5 is false and the platform is held back.
        noOverLimit = PrefUtil.getInt(generateCountKey(platformId), 0) < limit;
        if (!noOverLimit) {
            // Reports event 1706 for the block currently holding the platform.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(getPlatform(platformId).getLockOurBlockId())
                    .setEventType("1706");
            ReportHelper.getInstance().reportBanner(builder);
            LogUtil.i(TAG, "Platform showLimit no pass [id=" + platformId + "]");
        }
        return noOverLimit;
    }

    /**
     * Whether it is next day or not
     * @param platformId The platform id
     * @return yes or no
     */
    private boolean isNextDay(String platformId) {
        int countTimeKey = PrefUtil.getInt(generateTimeKey(platformId), 0);
        // Compares day stamps, so any change of day, not only the following one, counts as a new
        // day.
        return getTimeStamp() != countTimeKey;
    }

    /**
     * Increase show count of the special platform
     * @param platformId : The platform id need to increase
     */
    public void increaseShowCount(String platformId) {
        Integer limit = mPlatformIdToShowLimit.get(platformId);
        // Counting is skipped when there is no limit to enforce.
        if (limit == null || limit == 0) {
            return;
        }
        // update show time
        PrefUtil.putInt(generateTimeKey(platformId), getTimeStamp());
        int count = PrefUtil.getInt(generateCountKey(platformId), 0);
        PrefUtil.putInt(generateCountKey(platformId), ++count);
    }

    private String generateCountKey(String id) {
        return id + "ShowCount";
    }

    private String generateTimeKey(String id) {
        return id + "TimeKey";
    }

    /**
     * Get the digits of the day by specific time format
     *
     * @return The digits of the day
     */
    private int getTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        // MONTH is zero-based: 5 March gives 2 * 100 + 5 = 205. Each day of the year yields a
        // distinct value.
        return month * 100 + date;
    }

    /**
     * The {@link BaseBannerPlatform#bind(String)} must be called when a special platform start loading
     * @param ourBlockId ValretixAds ourBlockId
     * @param platformId The platform's id
     */
    public void bind(String ourBlockId, String platformId) {
        BaseBannerPlatform platform = mBlockPlatformMap.getPlatformById(platformId);
        // Binding needs the platform to be linked to this block and unheld. One already held by
        // this block is left as it is and only logged.
        if (platform != null
                && mBlockPlatformMap.getPlatformIdsCopy(ourBlockId).contains(platformId)
                && platform.isNoBind()) {
            platform.bind(ourBlockId);
        } else {
            LogUtil.w(TAG, "Can't bind " + platformId);
        }
    }

    /**
     * the {@link BaseBannerPlatform#unbind()} method must be called when failed to load or show
     */
    public void unbind(String platformId) {
        BaseBannerPlatform platform = mBlockPlatformMap.getPlatformById(platformId);
        if (platform != null) {
            platform.unbind();
        } else {
            LogUtil.w(TAG, "platform is null");
        }
    }
}
