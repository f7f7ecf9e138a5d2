/*
 * Each strategy keeps the platform ids of its configs and chooses among the ready platforms by
 * those ids: PriorStrategy takes the first in config order, and NormalStrategy picks one at
 * random. refreshConfig has to run before choose can match anything. Until then, or when no
 * configured platform is ready, choose returns null.
 */
package com.valretix.bannertemp.strategy;

import com.valretix.bannertemp.bean.BannerPlatformBean;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * How a ready platform is chosen for a show: Prior in the configs' order, Normal at random.
 */
public class BannerChooseStrategy {

    public enum Type {
        Prior, Normal
    }

    public interface Strategy {
        void refreshConfig(Set<BannerPlatformBean> configs);

        /**
         * @return a ready platform that this strategy's configs name, or null when there is none
         */
        BaseBannerPlatform choose(Set<BaseBannerPlatform> readyPlatforms);
    }

    public static class Factory {
        public static Strategy crateStrategy(Type type) {
            // Any type other than Prior, null included, gives a NormalStrategy.
            return type == Type.Prior ? new PriorStrategy() : new NormalStrategy();
        }
    }

    private abstract static class ConfiguredStrategy implements Strategy {

        /**
         * The ids of the configured platforms, in the configs' order.
         */
        List<String> mPlatformIds = new ArrayList<>();

        /**
         * Builds a new list and swaps it in, so a list that configured is going through is never
         * changed; null configs clear the ids.
         */
        @Override
        public void refreshConfig(Set<BannerPlatformBean> configs) {
            List<String> ids = new ArrayList<>();
            if (configs != null) {
                for (BannerPlatformBean bean : configs) {
                    // BaseBannerPlatform.generateId builds the id from the app key and block id,
                    // so it can be compared with a ready platform's getId.
                    ids.add(BaseBannerPlatform.generateId(bean.getThirdAppKey(), bean.getThirdBlockId()));
                }
            }
            mPlatformIds = ids;
        }

        /**
         * The ready platforms this strategy's configs name, in the configs' order.
         */
        List<BaseBannerPlatform> configured(Set<BaseBannerPlatform> readyPlatforms) {
            List<BaseBannerPlatform> result = new ArrayList<>();
            // The outer loop over the ids sets the order. An id listed twice puts its platform in
            // twice; e.g. ids [a, b, a] with a and b ready give [a, b, a], so NormalStrategy picks
            // a two times in three.
            for (String id : mPlatformIds) {
                for (BaseBannerPlatform platform : readyPlatforms) {
                    if (id.equals(platform.getId())) {
                        result.add(platform);
                    }
                }
            }
            return result;
        }
    }

    private static class PriorStrategy extends ConfiguredStrategy {
        @Override
        public BaseBannerPlatform choose(Set<BaseBannerPlatform> readyPlatforms) {
            List<BaseBannerPlatform> candidates = configured(readyPlatforms);
            // E.g. ids [a, b, c] with only b and c ready give b.
            return candidates.isEmpty() ? null : candidates.get(0);
        }
    }

    private static class NormalStrategy extends ConfiguredStrategy {

        /**
         * One generator per strategy, created with the strategy.
         */
        private final Random mRandom = new Random();

        @Override
        public BaseBannerPlatform choose(Set<BaseBannerPlatform> readyPlatforms) {
            List<BaseBannerPlatform> candidates = configured(readyPlatforms);
            // nextInt(size) returns 0 to size-1, so each candidate entry is equally likely.
            return candidates.isEmpty() ? null : candidates.get(mRandom.nextInt(candidates.size()));
        }
    }
}
