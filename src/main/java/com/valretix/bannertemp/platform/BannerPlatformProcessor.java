/*
 * Turns block configs into platforms and choosing strategies, then loads a block's platforms and
 * shows one of them. parseBlockConfig must run first, because it fills the strategies and the
 * container; loadAd checks the container with containBlock and chooseAndShow reads it through
 * getReadyPlatforms. loadAd binds each free platform to the block and registers a load receiver on
 * the shared BannerListenerReceiver, and chooseAndShow registers a show receiver there. The
 * processor also subscribes to status events itself. It reports load stages, unbinds platforms
 * that fail to load, fail to show or are dismissed, and counts successful displays toward the
 * daily limit.
 */
package com.valretix.bannertemp.platform;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.valretix.ValretixBannerAd;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.utils.CheckPlugin;
import com.valretix.bannertemp.PlatformStatusListener;
import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.bannertemp.strategy.BannerChooseStrategy;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.ClientProperties;
import com.valretix.factory.BannerFactory;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class will handle most of work, include parse config, load, show, etc.
 */
public class BannerPlatformProcessor implements PlatformStatusListener.IReceiver {

    private static final String TAG = "ValretixAds_" + BannerPlatformProcessor.class.getSimpleName();

    /**
     * Holds one strategy per type, created lazily and shared by all blocks. Each parse calls
     * refreshConfig with only the configs passed in that call, whichever block they belong to.
     */
    private Map<BannerChooseStrategy.Type, BannerChooseStrategy.Strategy> mStrategies = new HashMap<>();

    /**
     * Holds blocks parsed at least once; isParse reads it.
     */
    private Set<String> mOurBlockIdInit = new HashSet<>();

    /**
     * The configs last parsed for each block and type, keyed by block id + type.
     */
    private Map<String, Set<BannerPlatformBean>> mBlockTypeConfigs = new HashMap<>();
    private BannerPlatformContainer mPlatformContainer;

    private BannerListenerReceiver mListenerReceiver;

    /**
     * The container and receiver come from the caller, so state held in them is shared with
     * whoever else uses them.
     */
    public BannerPlatformProcessor(BannerPlatformContainer platformContainer, BannerListenerReceiver receiver) {
        mPlatformContainer = platformContainer;
        mListenerReceiver = receiver;
        PlatformStatusListener.get().subscribe(this);
    }

    public void parseBlockConfig(String ourBlockId, BannerChooseStrategy.Type type, Set<BannerPlatformBean> platformBeans, boolean needRecreatePlatform) {
        // A block is parsed once for each type; later calls are ignored unless needRecreatePlatform
        // asks for a rebuild.
        if (!needRecreatePlatform && mBlockTypeConfigs.containsKey(ourBlockId + type)) {
            return;
        }
        // create platforms
        LogUtil.i(TAG, "Create platforms [type = " + type + "]");

        // The strategy for a type is made on the first parse of that type and reused afterwards.
        if (mStrategies.get(type) == null) {
            BannerChooseStrategy.Strategy strategy = BannerChooseStrategy.Factory.crateStrategy(type);
            mStrategies.put(type, strategy);
        }
        mStrategies.get(type).refreshConfig(platformBeans);
        // The container unlinks what a call does not name, so it gets the block's configs of
        // every type, not only those of this type.
        mBlockTypeConfigs.put(ourBlockId + type, platformBeans);
        Set<BannerPlatformBean> blockConfigs = new HashSet<>();
        for (BannerChooseStrategy.Type t : BannerChooseStrategy.Type.values()) {
            if (mBlockTypeConfigs.get(ourBlockId + t) != null) {
                blockConfigs.addAll(mBlockTypeConfigs.get(ourBlockId + t));
            }
        }
        // Suppose Prior was parsed with configs A and Normal with configs B. Parsing Normal again
        // with C passes A plus C, so A's platforms stay linked to the block, while platforms only
        // in B are unlinked.
        mPlatformContainer.createPlatforms(ourBlockId, blockConfigs);

        // Marked even when createPlatforms returns early on an empty config set. In that case
        // isParse is true while loadAd still answers 4001 for an unlinked block.
        mOurBlockIdInit.add(ourBlockId);
    }

    /**
     * Ensure that whether it has been parse
     * @param ourBlockId ValretixAds Block id
     * @return true if the block config has been parsed
     */
    public boolean isParse(String ourBlockId) {
        return mOurBlockIdInit.contains(ourBlockId);
    }

    public void loadAd(String ourBlockId, Activity activity, @NonNull ValretixBannerAd.AdLoadListener listener) {
        // Fails with 4001 when no platform was ever linked to the block, for example before any
        // parse.
        if (!mPlatformContainer.containBlock(ourBlockId)) {
            listener.onAdLoadFailed(ourBlockId, 4001, "Unknown blockId[" + ourBlockId + "]");
            return;
        }

        // check Network.
        if (isNetworkWrong()) {
            listener.onAdLoadFailed(ourBlockId, 3002, "Network disconnect");
            return;
        }
        //bind all can be bind platform
        Set<BaseBannerPlatform> platforms = mPlatformContainer.getNoBindPlatforms(ourBlockId);
        // getNoBindPlatforms keeps platforms that are unbound, or bound to this block and under
        // their show limit, so an empty result means every platform is held elsewhere or capped.
        if (platforms.isEmpty()) {
            String errMsg = "All of the platforms resource have been locked or the block [" + ourBlockId + "] configure nothing.";
            LogUtil.w(TAG, errMsg);
            listener.onAdLoadFailed(ourBlockId, 1001, "No AD ready.");
            return;
        }
        //register all loads of load status
        mListenerReceiver.registerLoadReceiver(ourBlockId, listener, platforms.size());
        for (BaseBannerPlatform platform : platforms) {
            LogUtil.i(TAG, "load " + platform.getClass().getSimpleName());
            // Bind comes before load so the platform is reserved for this block. The container
            // only binds an unbound platform; one already bound to this block is reloaded under
            // its existing binding.
            mPlatformContainer.bind(ourBlockId, platform.getId());
            platform.load(activity);
        }
    }

    private boolean isNetworkWrong() {
        // Without an application context the network counts as working, so loading goes ahead.
        if (ClientProperties.sApplicationContext == null) {
            LogUtil.e(TAG, "ClientProperties.sApplicationContext is null!!");
            return false;
        }
        if (!ContextUtil.isNetworkConnected(ClientProperties.sApplicationContext)) {
            LogUtil.w(TAG, "Network connection failed");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("1703");
            ReportHelper.getInstance().reportBanner(builder);
            return true;
        }
        return false;
    }

    /**
     * According to the strategy of loading and locating, take out a platform to display advertisements.
     */
    public void chooseAndShow(@NonNull String ourBlockId,
                              @NonNull ViewGroup container,
                              @NonNull Activity activity,
                              @NonNull ValretixBannerAd.AdInteractionListener listener) {
        // A platform is ready here only when it is bound to this block, its status is
        // LOAD_SUCCESSFUL and it is under its daily show limit.
        Set<BaseBannerPlatform> readyPlatforms = mPlatformContainer.getReadyPlatforms(ourBlockId);
        if (readyPlatforms.isEmpty()) {
            LogUtil.w(TAG, "You can't call show() because no platform is ready, [blockId = " + ourBlockId + "]");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(ourBlockId)
                    .setEventType("1702");
            ReportHelper.getInstance().reportBanner(builder);
            listener.onAdError(ourBlockId, 1001, "No AD ready.");
            return;
        }
        // choose one
        BaseBannerPlatform platform = null;
        BannerChooseStrategy.Strategy priorItem, normalItem;
        // The Prior strategy is asked first; Normal is used only when Prior is absent or returns
        // null.
        if ((priorItem = mStrategies.get(BannerChooseStrategy.Type.Prior)) != null) {
            platform = priorItem.choose(readyPlatforms);
        }

        if ((normalItem = mStrategies.get(BannerChooseStrategy.Type.Normal)) != null) {
            if (platform == null) {
                platform = normalItem.choose(readyPlatforms);
            }
        }

        // show
        if (platform != null) {
            LogUtil.i(TAG, "choose platform : " + platform.getClass().getSimpleName());
            // Registering before show() ensures that events raised during show reach this
            // listener.
            mListenerReceiver.registerShowReceiver(platform.getId(), ourBlockId, listener);
            platform.show(container, activity);
        } else {
            listener.onAdError(ourBlockId, 1001, "No AD ready.");
            LogUtil.w(TAG, "No ad can be chosen");
        }
    }

    /**
     * let the platform of the block unbind
     * @param ourBlockId ValretixAds Block id
     */
    public void releaseAdResource(String ourBlockId) {
        // Calls unbind on every platform linked to the block, without checking which block bound
        // it.
        Set<BaseBannerPlatform> platforms = mPlatformContainer.getPlatforms(ourBlockId);
        for (BaseBannerPlatform p : platforms) {
            p.unbind();
        }
    }

    /**
     * Whether there is a platform that has been cached or not
     * @param ourBlockId valretix block id
     * @return boolean
     */
    public boolean isReady(String ourBlockId) {
        // Uses the same ready filter as chooseAndShow, so true here means a show would have a
        // platform to choose from.
        return !mPlatformContainer.getReadyPlatforms(ourBlockId).isEmpty();
    }

    /**
     * Return the advertising platform and SDK version integrated in the current project
     * @return a string
     */
    public String getSDKList() {
        return BannerFactory.get().getAdsList();
    }

    @Override
    public void receiveLoadStatus(PlatformStatusListener.StatusBean bean) {
        String platformId = bean.getPlatformId();
        String ourBlockId = bean.getOurBlockId();
        BaseBannerPlatform platform = mPlatformContainer.getPlatform(platformId);
        switch (bean.getLifeCode()) {
            case PlatformStatusListener.LOAD_START:
                // The three labels mark the load stages start, ready and failed.
                CheckPlugin.get().reportCache(platform, "加载");
                break;
            case PlatformStatusListener.LOAD_SUCCESSFUL:
                CheckPlugin.get().reportCache(platform, "就绪");
                break;
            case PlatformStatusListener.LOAD_FAILED:
                CheckPlugin.get().reportCache(platform, "失败", bean.getMsg());
                LogUtil.d(TAG, "unbind " + ourBlockId + " " + platformId);
                // Unbinding after a failed load frees the platform for the next loadAd of any
                // block.
                mPlatformContainer.unbind(platformId);
                break;
            default:
                break;
        }
    }

    @Override
    public void receiveShowStatus(PlatformStatusListener.StatusBean bean) {
        switch (bean.getLifeCode()) {
            case PlatformStatusListener.DISPLAY_SUCCESSFUL:
                // The container records a display only for platforms configured with a nonzero
                // limit.
                mPlatformContainer.increaseShowCount(bean.getPlatformId());
                break;
            // Intentional fall-through: a failed display and a dismiss both release the platform.
            case PlatformStatusListener.DISPLAY_FAILED:
            case PlatformStatusListener.DISMISS:
                LogUtil.d(TAG, "unbind " + bean.getOurBlockId() + " " + bean.getPlatformId());
                mPlatformContainer.unbind(bean.getPlatformId());
                break;
            default:
                break;
        }
    }
}
