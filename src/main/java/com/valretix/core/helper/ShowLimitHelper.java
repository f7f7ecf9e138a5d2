/*
 * Keeps a daily show counter per block in two preference entries: the count and the day it was
 * last written. Reads treat a count stored on another day as zero, so the count starts again on
 * the first show of each new day.
 */
package com.valretix.core.helper;

import com.valretix.common.utils.PrefUtil;

import java.util.Calendar;

/**
 * Counts each block's shows of the day in PrefUtil; the count starts again on a new day.
 */
public class ShowLimitHelper {

    public static void updateShowLimit(String blockId) {
        // Adds one to getShowCount rather than to the stored value, so the first show on a new day
        // writes 1, not yesterday's count plus one.
        PrefUtil.putInt(countKey(blockId), getShowCount(blockId) + 1);
        PrefUtil.putInt(dayKey(blockId), today());
    }

    public static int getShowCount(String blockId) {
        if (PrefUtil.getInt(dayKey(blockId), 0) != today()) {
            return 0;
        }
        return PrefUtil.getInt(countKey(blockId), 0);
    }

    private static String countKey(String blockId) {
        return blockId + "_block_show_count";
    }

    private static String dayKey(String blockId) {
        return blockId + "_block_show_day";
    }

    /**
     * The day as year * 1000 + day of the year.
     */
    private static int today() {
        Calendar calendar = Calendar.getInstance();
        // Day of year stays below 1000, so year 7, day 45 gives 7045 and no two days share a
        // value.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
