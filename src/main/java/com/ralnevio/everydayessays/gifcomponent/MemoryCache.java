/*
 * Keeps decoded drawables in memory up to a byte budget derived from the device's per-app memory
 * class, evicting the least recently used entries first. Each entry holds its drawable through a
 * soft reference and records the size measured when it was stored. The running total adds and
 * later subtracts that recorded size.
 */
package com.ralnevio.everydayessays.gifcomponent;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.toolbox.DrawableWrap;
import com.android.volley.toolbox.ImageLoaderBak;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache implements ImageLoaderBak.ImageCache {

    private static final int INITIAL_CAPACITY = 10;
    private static final float LOAD_FACTOR = 1.1f;

    /**
     * With access order on, iteration starts at the entry least recently read or written, and
     * removeNext relies on that.
     */
    private final Map<String, CacheEntry> mLruCache =
            Collections.synchronizedMap(new LinkedHashMap<String, CacheEntry>(INITIAL_CAPACITY, LOAD_FACTOR, true));
    private final int mSizeLimit;
    private int mCacheSize;

    public MemoryCache(Context ctx) {
        // With a 64 MB memory class the limit is round(64 × 0.15 × 1048576) = 10066330 bytes.
        mSizeLimit = getMemCacheSizePercent(ctx, 0.15f);
    }

    public int getMemCacheSizePercent(Context context, float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }
        int memoryClass = getMemoryClass(context);
        // memoryClass is in megabytes
        return Math.round(memoryClass * percent * 1024f * 1024f);
    }

    private int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    @Override
    public DrawableWrap getDrawableWrap(String cacheKey) {
        CacheEntry entry = mLruCache.get(cacheKey);
        // The collector may already have cleared the soft reference, so null can come back while
        // the entry and its counted size stay in the map.
        return entry != null && entry.ref != null ? entry.ref.get() : null;
    }

    @Override
    public void putDrawableWrap(String cacheKey, DrawableWrap wrap) {
        int valueSize = sizeOf(wrap);
        // A drawable at least as large as the whole limit is not stored; otherwise the oldest
        // entries are dropped until the new one fits.
        if (valueSize < mSizeLimit) {
            while (mCacheSize + valueSize > mSizeLimit) {
                CacheEntry entry = removeNext();
                if (entry != null) {
                    mCacheSize -= entry.size;
                }
            }
            // When a key is replaced, the old entry's size is subtracted so that each key is
            // counted once.
            CacheEntry replaced = mLruCache.put(cacheKey, new CacheEntry(wrap, valueSize));
            if (replaced != null) {
                mCacheSize -= replaced.size;
            }
            mCacheSize += valueSize;
        }
    }

    /**
     * Holds the synchronized map's lock while iterating and removes the first, least recently used
     * entry; it returns null when the map is empty.
     */
    private CacheEntry removeNext() {
        Map.Entry<String, CacheEntry> mostLongUsed = null;
        CacheEntry mostLongUsedValue = null;
        synchronized (mLruCache) {
            Iterator<Map.Entry<String, CacheEntry>> it = mLruCache.entrySet().iterator();
            if (it.hasNext()) {
                mostLongUsed = it.next();
                mostLongUsedValue = mostLongUsed.getValue();
                it.remove();
            }
            return mostLongUsedValue;
        }
    }

    private class CacheEntry {
        public final SoftReference<DrawableWrap> ref;
        public final int size;

        public CacheEntry(DrawableWrap ref, int size) {
            this.ref = new SoftReference<>(ref);
            this.size = size;
        }
    }

    /**
     * Size is row bytes times height, or 0 without a bitmap, and a wrap with a gif counts double:
     * 400 row bytes × 300 rows gives 120000, or 240000 with a gif.
     */
    private int sizeOf(DrawableWrap wrap) {
        int size = 0;
        if(wrap != null && wrap.getBitmap() != null) {
            size = wrap.getBitmap().getRowBytes() * wrap.getBitmap().getHeight();
        }

        if(wrap!=null && wrap.getGif()!=null)
            size += size;
        return size;
    }

}
