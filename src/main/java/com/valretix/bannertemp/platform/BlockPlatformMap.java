/*
 * Stores each platform object once per id and links each block id to a set of platform ids, so
 * several blocks can share one platform. Lookups by block go through the id set and skip ids with
 * no stored platform. Removing a link leaves both the platform and the block key in place, so a
 * block whose set is empty still counts as contained.
 */
package com.valretix.bannertemp.platform;

import android.support.annotation.NonNull;

import com.valretix.bannertemp.IPlatform;
import com.valretix.common.utils.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BlockPlatformMap<Platform extends IPlatform> {

    private static final String TAG = "ValretixAds_" + BlockPlatformMap.class.getSimpleName();

    private Map<String, Set<String>> ourBlockToPlatformId = new HashMap<>();

    private Map<String, Platform> platIdToPlatform = new HashMap<>();

    public void putPlatform(String key, @NonNull Platform platform) {
        // The first object stored under an id wins. A later object with the same id is not stored,
        // but its id is still linked to the key.
        if (platIdToPlatform.get(platform.getId()) == null) {
            platIdToPlatform.put(platform.getId(), platform);
        } else {
            LogUtil.d(TAG, platform.getId() + " was been created");
        }

        // Each block's id set is created on first use.
        if (ourBlockToPlatformId.get(key) == null) {
            ourBlockToPlatformId.put(key, new HashSet<String>());
        }
        ourBlockToPlatformId.get(key).add(platform.getId());
    }

    public Set<Platform> getPlatforms(@NonNull String ourBlockId) {
        // The result is a new set, so callers can change it without touching the map.
        Set<Platform> platforms = new HashSet<>();
        Set<String> platformIds = ourBlockToPlatformId.get(ourBlockId);
        if (ourBlockToPlatformId.get(ourBlockId) == null) {
            return platforms;
        }
        for (String pid : platformIds) {
            if (platIdToPlatform.get(pid) == null) {
                continue;
            }
            platforms.add(platIdToPlatform.get(pid));
        }
        return platforms;
    }

    /**
     * 获取key下的所有platform id
     * @param ourBlockId ourBlockId = key
     * @return 获取deep Copy一份
     */
    public Set<String> getPlatformIdsCopy(String ourBlockId) {
        // Returns a copy so callers such as createPlatforms can remove ids from it while the
        // stored links stay intact.
        Set<String> res = new HashSet<>();
        if (ourBlockToPlatformId.get(ourBlockId) != null) {
            res.addAll(ourBlockToPlatformId.get(ourBlockId));
        }
        return res;
    }

    public Set<Platform> getAllPlatforms() {
        return new HashSet<>(platIdToPlatform.values());
    }

    public Set<String> getAllOurBlockIds() {
        return new HashSet<>(ourBlockToPlatformId.keySet());
    }

    /**
     * Unlinks the platform from every block before dropping it; the block keys themselves remain.
     */
    public void removePlatform(Platform platform) {
        for (String s : ourBlockToPlatformId.keySet()) {
            removeRelationship(s, platform.getId());
        }

        if (platIdToPlatform.get(platform.getId()) != null) {
            platIdToPlatform.remove(platform.getId());
        }
    }

    public void removeRelationship(String key, String platId) {
        Set<String> platformIdList = ourBlockToPlatformId.get(key);
        if (platformIdList != null && platformIdList.contains(platId)) {
            platformIdList.remove(platId);
        }
    }

    /**
     * Stays true after all of a block's links are removed, because the key is never deleted.
     */
    public boolean containBlock(String ourBlockId) {
        return ourBlockToPlatformId.keySet().contains(ourBlockId);
    }

    public Platform getPlatformById(String platformId) {
        return platIdToPlatform.get(platformId);
    }
}
