/*
 * Robolectric tests of LocalCache's favourite lists and of SerializableDiskCache. Writes made
 * through the singleton must reach disk, be read back after freshApp() and come back newest first.
 * Unreadable files must read as null. Each request must be answered through the Lists listener on
 * the main thread. read() asks for both lists and returns only when both callbacks have arrived.
 */
package com.ralnevio.everydayessays.utils;

import android.os.Looper;

import com.ralnevio.everydayessays.AppTestCase;
import com.ralnevio.everydayessays.data.ArticleData;
import com.ralnevio.everydayessays.data.ImageData;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocalCacheTest extends AppTestCase {

    private static ArticleData essay(String id) {
        ArticleData data = new ArticleData();
        data.id = id;
        return data;
    }

    /** What LocalCache hands its listeners on the main thread, once both have come. */
    private static Lists read() {
        Lists lists = new Lists();
        LocalCache.getInstance().getCalendarCache(lists);
        LocalCache.getInstance().getImageCache(lists);
        waitFor("both lists", () -> lists.calendar != null && lists.images != null);
        return lists;
    }

    @Test
    public void favouritesWrittenInOneRunAreReadInTheNextNewestFirst() throws Exception {
        LocalCache cache = LocalCache.getInstance();
        // a is put again after c, yet the next run reads c before a. A repeated key keeps the
        // place of its first write, and b, once removed, is gone.
        cache.putCalendarCache("a", essay("a"));
        cache.putCalendarCache("b", essay("b"));
        cache.putCalendarCache("c", essay("c"));
        cache.putCalendarCache("a", essay("a"));
        cache.removeCalendarCache("b");
        cache.putImageCache("u1", new ImageData("one", "u1"));
        cache.putImageCache("u2", new ImageData("two", "u2"));
        // Only the image map on disk, stored under favourite_image_cache, is checked. It must hold
        // u2, the last write, before the app is renewed.
        waitFor("the writes", () -> {
            Object images = SerializableDiskCache.readObject("favourite_image_cache", app());
            return images != null && ((Map<?, ?>) images).containsKey("u2");
        });

        freshApp();
        Lists lists = read();
        assertEquals(2, lists.calendar.size());
        assertEquals("c", lists.calendar.get(0).id);
        assertEquals("a", lists.calendar.get(1).id);
        // Images also come back newest first: u2 before u1.
        assertEquals("u2", lists.images.get(0).url);
        assertTrue(LocalCache.getInstance().isFavouriteCalendar("a"));
        assertFalse(LocalCache.getInstance().isFavouriteCalendar("b"));
    }

    @Test
    public void aMissingFileReadsAsNothingAndAStaleOneIsDropped() throws Exception {
        // A name with no file reads as null.
        assertNull(SerializableDiskCache.readObject("none", app()));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // ImageData is serialized in memory so the bytes can be altered before they are written to
        // a file.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ImageData("t", "u"));
        }
        byte[] stream = bytes.toByteArray();
        // the class's serialVersionUID, 1, stands right after its name: make it another
        int uid = new String(stream, "ISO-8859-1").indexOf("ImageData") + "ImageData".length() + 7;
        stream[uid] = 2;
        File stale = app().getFileStreamPath("stale");
        try (FileOutputStream out = new FileOutputStream(stale)) {
            out.write(stream);
        }
        // A stream whose class version no longer matches reads as null and its file is deleted.
        // Bytes that are not an object stream also read as null but stay on disk.
        assertNull(SerializableDiskCache.readObject("stale", app()));
        assertFalse(stale.exists());

        File broken = app().getFileStreamPath("broken");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[] {1, 2, 3});
        }
        assertNull(SerializableDiskCache.readObject("broken", app()));
        assertTrue(broken.exists());
    }

    @Test
    public void onceLoadedEachAskIsAnsweredOnceOnTheMainThread() {
        // The second read comes after both lists are loaded. Its listener must get exactly one
        // calendar and one image answer, both on the main looper, even after settle().
        read();
        Lists lists = read();
        settle();
        assertEquals(2, lists.answers);
        assertFalse(lists.offMain);
    }

    /**
     * Collects both callbacks. answered() is synchronized, and offMain is OR-ed in so that a
     * single call off the main looper stays recorded.
     */
    private static class Lists implements LocalCache.OnLoadCacheResponse {
        private List<ArticleData> calendar;
        private List<ImageData> images;
        private int answers;
        private boolean offMain;

        @Override
        public void onCalendarResponse(List<ArticleData> list) {
            calendar = list;
            answered();
        }

        @Override
        public void onImageResponse(List<ImageData> list) {
            images = list;
            answered();
        }

        private synchronized void answered() {
            answers++;
            offMain |= Looper.myLooper() != Looper.getMainLooper();
        }
    }
}
