/*
 * Stand-in for the app's Volley fork (not served): loads pictures, GIFs among them, through a
 * request queue and keeps them in the caller's ImageCache. The bytes stay in the queue's disk
 * cache under the picture's URL.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

public class ImageLoaderBak {
    private final RequestQueue mQueue;
    private final ImageCache mCache;

    public interface ImageCache {
        DrawableWrap getDrawableWrap(String cacheKey);

        void putDrawableWrap(String cacheKey, DrawableWrap wrap);
    }

    public interface ImageListener extends Response.ErrorListener {
        void onResponse(DrawableWrap wrap);
    }

    public ImageLoaderBak(RequestQueue queue, ImageCache cache) {
        mQueue = queue;
        mCache = cache;
    }

    /** Answers at once from the memory cache, else when the request is done, on the main thread. */
    public void get(final String url, final ImageListener listener) {
        DrawableWrap cached = mCache.getDrawableWrap(url);
        if (cached != null) {
            listener.onResponse(cached);
            return;
        }
        mQueue.add(new Request<DrawableWrap>(Request.Method.GET, url, listener) {
            @Override
            public String getCacheKey() {
                return url;
            }

            @Override
            protected Response<DrawableWrap> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(DrawableWrap.decode(response.data),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(DrawableWrap wrap) {
                mCache.putDrawableWrap(url, wrap);
                listener.onResponse(wrap);
            }
        });
    }
}
