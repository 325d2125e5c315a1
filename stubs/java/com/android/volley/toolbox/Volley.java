/*
 * Stand-in for the app's Volley fork (not served): the entry class, which also tells where the
 * queue's disk cache lives. It takes the place of the served library's class of the same name.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {
    private static final String CACHE_DIR = "volley";

    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(getCacheDir(context)),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    /** The directory of the DiskBasedCache that newRequestQueue gives its queue. */
    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }
}
