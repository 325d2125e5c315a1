/*
 * Gives the whole process one shared Volley image loader, backed by a request queue and the
 * memory-bounded bitmap cache.
 */
package com.ralnevio.everydayessays.gifcomponent;

import android.content.Context;

import com.android.volley.toolbox.ImageLoaderBak;
import com.android.volley.toolbox.Volley;

public final class ImageLoaderCreateorGif {
    private static ImageLoaderBak S_IMAGELOADER;

    private ImageLoaderCreateorGif() {
    }

    public static ImageLoaderBak getImageLoader(Context ctx) {
        // Double-checked locking: the lock is taken only while no loader exists yet, so at most
        // one is built.
        if (S_IMAGELOADER == null) {
            synchronized (ImageLoaderCreateorGif.class) {
                if (S_IMAGELOADER == null) {
                    // Only the first caller's Context builds the queue and cache, and later
                    // contexts are ignored.
                    S_IMAGELOADER = new ImageLoaderBak(Volley.newRequestQueue(ctx), new BitmapCache(ctx));
                }
            }
        }
        return S_IMAGELOADER;
    }
}
