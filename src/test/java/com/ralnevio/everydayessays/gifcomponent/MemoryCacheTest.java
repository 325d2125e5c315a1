/*
 * Tests the size limit of MemoryCache and the key rules of BitmapCache, using bitmaps sized
 * against the same limit the cache computes. DrawableWrap's constructor is reached by reflection,
 * so a test can pair a bitmap with a drawable that marks it as a GIF. Each test builds its own
 * cache, so nothing carries over.
 */
package com.ralnevio.everydayessays.gifcomponent;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.android.volley.toolbox.DrawableWrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MemoryCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** 15% of the memory class, as MemoryCache sizes itself. */
    private final int limit = Math.round(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
            .getMemoryClass() * 0.15f * 1024f * 1024f);

    /** A picture of about the given bytes (rows of 1 KiB), a GIF when gif is set. */
    private static DrawableWrap wrap(int bytes, boolean gif) throws Exception {
        Constructor<DrawableWrap> c = DrawableWrap.class.getDeclaredConstructor(Bitmap.class, Drawable.class);
        c.setAccessible(true);
        // 256 pixels of 4 bytes make a 1 KiB row, and the extra row rounds up; e.g. 3355443 bytes
        // gives 3276 + 1 = 3277 rows, 3355648 bytes.
        return c.newInstance(Bitmap.createBitmap(256, bytes / 1024 + 1, Bitmap.Config.ARGB_8888),
                gif ? new ColorDrawable() : null);
    }

    @Test
    public void aFullCacheEvictsTheLeastRecentlyUsed() throws Exception {
        MemoryCache cache = new MemoryCache(context);
        cache.putDrawableWrap("a", wrap(limit / 3, false));
        cache.putDrawableWrap("b", wrap(limit / 3, false));
        cache.getDrawableWrap("a");
        // The rounded-up rows make three thirds slightly more than the limit, so this insert must
        // evict one; reading a just before made b the least recent.
        cache.putDrawableWrap("c", wrap(limit / 3, false));
        assertNotNull(cache.getDrawableWrap("a"));
        assertNull(cache.getDrawableWrap("b"));
        assertNotNull(cache.getDrawableWrap("c"));
    }

    @Test
    public void aPictureStoredAgainUnderItsKeyIsCountedOnce() throws Exception {
        MemoryCache cache = new MemoryCache(context);
        cache.putDrawableWrap("a", wrap(limit / 3, false));
        // The old size under a must be dropped; counted twice, a and b would pass the limit and a
        // would be pushed out.
        cache.putDrawableWrap("a", wrap(limit / 3, false));
        cache.putDrawableWrap("b", wrap(limit / 3, false));
        assertNotNull(cache.getDrawableWrap("a"));
        assertNotNull(cache.getDrawableWrap("b"));
    }

    @Test
    public void aGifCountsTwiceAndAPictureAsLargeAsTheLimitIsNotKept() throws Exception {
        MemoryCache cache = new MemoryCache(context);
        cache.putDrawableWrap("a", wrap(limit / 4, false));
        // Counted twice, the GIF takes about half the limit, so with a and c the total passes it
        // and the oldest, a, goes.
        cache.putDrawableWrap("gif", wrap(limit / 4, true));
        cache.putDrawableWrap("c", wrap(limit / 4, false));
        assertNull(cache.getDrawableWrap("a"));
        assertNotNull(cache.getDrawableWrap("gif"));

        // One row over the whole limit, so it cannot fit even in an empty cache; it is not kept,
        // and c survives.
        cache.putDrawableWrap("huge", wrap(limit, false));
        assertNull(cache.getDrawableWrap("huge"));
        assertNotNull(cache.getDrawableWrap("c"));
    }

    @Test
    public void bitmapCacheRefusesEmptyKeysAndNullValues() throws Exception {
        BitmapCache cache = new BitmapCache(context);
        DrawableWrap wrap = wrap(1024, false);
        // Empty and null keys and a null value are ignored without an exception, and nothing can
        // be read back under them.
        cache.putDrawableWrap("", wrap);
        cache.putDrawableWrap(null, wrap);
        cache.putDrawableWrap("none", null);
        assertNull(cache.getDrawableWrap(""));
        assertNull(cache.getDrawableWrap(null));
        cache.putDrawableWrap("url", wrap);
        assertNotNull(cache.getDrawableWrap("url"));
    }
}
