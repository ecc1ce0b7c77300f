/*
 * Supplies Fresco's limits for the memory cache of decoded bitmaps, sizing the byte budget from
 * the device's per-app memory class.
 */
package nornetro.fit.booking.Util;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Fresco's decoded-bitmap memory cache: a quarter of the app's memory class.
 */
public class FrescoCacheParams implements Supplier<MemoryCacheParams> {
    private final ActivityManager activityManager;

    public FrescoCacheParams(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        // The memory class is given in MB. For example, 128 gives 128 * 1024 * 1024 / 4 =
        // 33,554,432 bytes, which is 32 MB.
        int maxCacheSize = activityManager.getMemoryClass() * 1024 * 1024 / 4;
        // The cache holds at most 256 bitmaps. The eviction queue size, the eviction queue entry
        // count and the size of a single entry are left unbounded.
        return new MemoryCacheParams(maxCacheSize, 256, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
