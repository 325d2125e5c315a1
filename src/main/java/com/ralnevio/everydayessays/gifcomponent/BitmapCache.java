/*
 * Adapts the memory cache to the image loader's cache interface: reads pass straight through to
 * it.
 */
package com.ralnevio.everydayessays.gifcomponent;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.DrawableWrap;
import com.android.volley.toolbox.ImageLoaderBak;

public class BitmapCache implements ImageLoaderBak.ImageCache {
    private MemoryCache mMemoryCache;

    public BitmapCache(Context ctx) {
        mMemoryCache = new MemoryCache(ctx);
    }

    @Override
    public DrawableWrap getDrawableWrap(String cacheKey) {
        return mMemoryCache.getDrawableWrap(cacheKey);
    }

    @Override
    public void putDrawableWrap(String cacheKey, DrawableWrap wrap) {
        // A write with an empty key or a null drawable is dropped, so the memory cache never
        // stores either.
        if (!TextUtils.isEmpty(cacheKey) && wrap !=null) {
            mMemoryCache.putDrawableWrap(cacheKey, wrap);
        }
    }

}
