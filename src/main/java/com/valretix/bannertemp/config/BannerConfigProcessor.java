/*
 * Reads the banner type's config parts from the processor that AdxConfigManager keeps for type 7.
 * It turns them into per-block platform lists and show-limit checks, and asks AdxConfigManager for
 * a fresh aggregation config when needed. needRefreshConfig tells whether the block list is still
 * absent, and refreshBannerConfig only relays the sync's result. getConfigs and isOverLimit read
 * whatever config is held at the moment of the call.
 */
package com.valretix.bannertemp.config;

import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adx.config.AdxConfigManager;
import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.bannertemp.strategy.BannerChooseStrategy;
import com.valretix.core.RequestCallback;
import com.valretix.core.config.ConfigProcessor;
import com.valretix.core.helper.ShowLimitHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the banner config that AdxConfigManager holds, and has it refreshed from the ad server.
 */
public class BannerConfigProcessor {

    private static final int BANNER_AD_TYPE = 7;

    private ConfigProcessor getContainer() {
        // Looked up on every call rather than kept, so each read sees the processor that
        // AdxConfigManager holds at that time.
        return AdxConfigManager.getInstance().getConfigProcessor(BANNER_AD_TYPE, "");
    }

    public boolean needRefreshConfig() {
        // Only the third-party block list decides this; app info and block limits are not checked.
        return getContainer().getThirdPartyBlockInfos() == null;
    }

    public void refreshBannerConfig(String sdkList, final RefreshCallback callback) {
        // The callback's arguments are dropped, so the caller learns only that the sync finished,
        // or that it failed with a code and message.
        AdxConfigManager.getInstance().syncAggregationConfig(BANNER_AD_TYPE, sdkList, new RequestCallback() {
            @Override
            public void onComplete(Object... args) {
                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * The platforms configured for the block with that type, in their configured order.
     */
    public Set<BannerPlatformBean> getConfigs(String ourBlockId, BannerChooseStrategy.Type type) {
        ConfigProcessor container = getContainer();
        Set<BannerPlatformBean> configs = new LinkedHashSet<>();
        // With either list absent the result is an empty set, never null.
        if (container.getThirdPartyBlockInfos() == null || container.getThirdPartyAppInfos() == null) {
            return configs;
        }
        // Sorted on a copy, so the held list keeps its order. Collections.sort is stable, so equal
        // orders keep their config order; e.g. orders 2, 1a, 1b sort to 1a, 1b, 2.
        List<ThirdPartyBlockInfo> blocks = new ArrayList<>(container.getThirdPartyBlockInfos());
        Collections.sort(blocks, new Comparator<ThirdPartyBlockInfo>() {
            @Override
            public int compare(ThirdPartyBlockInfo a, ThirdPartyBlockInfo b) {
                return Integer.compare(a.getOrder(), b.getOrder());
            }
        });
        for (ThirdPartyBlockInfo block : blocks) {
            // type.name() gives "Prior" or "Normal", which is compared case-sensitively with the
            // entry's type.
            if (!block.getOurBlockId().equals(ourBlockId) || !block.getType().equals(type.name())) {
                continue;
            }
            // Each app entry with the block's platform name adds its own bean; a block whose
            // platform has no app entry adds nothing.
            for (ThirdPartyAppInfo app : container.getThirdPartyAppInfos()) {
                if (app.getThirdPartyName().equals(block.getThirdPartyName())) {
                    configs.add(new BannerPlatformBean(app.getThirdPartyName(), app.getAppKey(), app.getAppSecret(),
                            block.getThirdBlockId(), block.getInterval(), block.getShowLimit()));
                }
            }
        }
        return configs;
    }

    /**
     * Whether the block has been shown its daily show limit (0: no limit) today.
     */
    public boolean isOverLimit(String ourBlockId) {
        // Without block limits in the config, no block is limited.
        List<AppBlockInfo> blocks = getContainer().getAppBlockInfos();
        if (blocks == null) {
            return false;
        }
        for (AppBlockInfo block : blocks) {
            if (block.getOurBlockId().equals(ourBlockId)) {
                // The first matching entry decides; e.g. limit 3 with a count of 3 is over, and
                // limit 0 never is.
                return block.getShowLimit() > 0 && ShowLimitHelper.getShowCount(ourBlockId) >= block.getShowLimit();
            }
        }
        return false;
    }

    public interface RefreshCallback {
        void onComplete();

        void onError(int errorCode, String message);
    }
}
