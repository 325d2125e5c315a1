/*
 * Base for Robolectric tests that drive the whole app. Before each test it nulls the app's static
 * singletons by reflection, mounts external storage with free space, and routes HTTP through proxy
 * settings to a local ContentServer. After each test it runs the main looper dry. Helpers launch
 * the launcher activity, follow started activities, and use waitFor to poll the paused main looper
 * until a condition holds. The server starts once and serves every test.
 */
package com.ralnevio.everydayessays;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.everydayessays.api.BaseApi;
import com.ralnevio.everydayessays.gifcomponent.ImageLoaderCreateorGif;
import com.ralnevio.everydayessays.utils.LocalCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, on a device with room on its mounted storage and the content
 * server stand-in behind the proxy settings, and gives each test fresh app singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static so it is started once and shared by every test class in the run.
     */
    private static ContentServer server;

    /** A new process: the app's singletons start again from what is on disk. */
    @Before
    public void freshApp() throws Exception {
        // Without this, a singleton made in an earlier test would keep that test's application
        // context and cached state.
        clear(LocalCache.class, "S_INSTANCE");
        clear(BaseApi.class, "S_QUEUE");
        clear(ImageLoaderCreateorGif.class, "S_IMAGELOADER");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 65536 blocks as total, free and available, so free-space checks find the
        // storage empty and large.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 16, 1 << 16, 1 << 16);
        // The proxy port is set again each time because serverAway in an earlier test may have
        // pointed it elsewhere.
        serverUp();
    }

    @After
    public void idle() {
        // Runs any main-looper tasks still queued when the test body ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // The target is null because the fields are static.
        f.set(null, null);
    }

    protected static void serverUp() throws IOException {
        if (server == null) {
            // Port 0 asks for any free port; the real one is read back through server.port().
            server = ContentServer.start(0);
        }
        // Volley's HTTP stack follows the JVM proxy properties, so requests for the app's host
        // reach the local server whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Points the app at a port where nothing listens. */
    protected static void serverAway() throws IOException {
        // Binding port 0 takes a free port, and closing the socket at once leaves that port with
        // no listener, so requests sent through the proxy fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, started as the home screen starts it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class comes from the manifest's launcher entry; the cast to T is unchecked, so a
        // wrong T fails only where the caller uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The home pager once its first page is shown. */
    protected static ViewPager firstPage(Activity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        // Fails after waitFor's time limit if the empty view never hides, as happens without a
        // server.
        waitFor("the first page", () -> pager.getAdapter() != null && !shown(home, R.id.empty_view));
        return pager;
    }

    /** Starts the activity the last startActivity asked for, from the given one. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent fails here instead of throwing NullPointerException on getComponent,
        // because || stops at the first true test.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; the app's threads and the server answer meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline of 20 seconds, separate from the looper time that idleFor
        // advances.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass advances the paused looper's clock by 50 ms and runs the tasks and delayed
            // posts due in that span, so the app's timers fire as if time had passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so the last pass can still succeed.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real 20 ms sleep gives the app's worker threads and the server time to run
                // between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Whether this process still has the file open: Linux lists a link to it per descriptor. */
    protected static boolean heldOpen(File file) throws IOException {
        // Each entry is a symbolic link named by a descriptor number, and its target is the open
        // file's path, so the absolute path has to match it exactly.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getAbsolutePath())) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
                // the descriptor was closed while the list was read
            }
        }
        return false;
    }

    /** Lets the main looper run a second while the app's threads and the server answer. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // Uses waitFor only to pump the looper and yield; the condition is the clock itself.
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    /** The page of the position, once the pager has settled with it in place beside the current one. */
    protected static View page(ViewPager pager, int position) {
        View[] found = new View[1];
        waitFor("the page at " + position, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // Pages sit one pager width apart from the current item; e.g. with width 1080 and
                // current item 2, position 3 gives 1080 and position 1 gives -1080.
                int left = (position - pager.getCurrentItem()) * pager.getWidth();
                // Subtracting the scroll gives the child's offset on screen, which misses left
                // while a scroll is under way, so the wait lasts until the pager settles. Width 0
                // means no layout yet, when every child would match a left of 0.
                if (pager.getWidth() > 0 && child.getLeft() - pager.getScrollX() == left) {
                    found[0] = child;
                }
            }
            // The wait ends on the first pass that finds a match; if two children match, the later
            // one is kept.
            return found[0] != null;
        });
        return found[0];
    }

    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // isShown also needs the view attached and every ancestor visible.
        return v != null && v.isShown();
    }

    /** Whether the view shows a real picture: a bitmap, or a GIF's animated drawable. */
    protected static boolean loaded(ImageView v) {
        Drawable d = v.getDrawable();
        // && binds tighter than ||, so the bitmap check applies only to the BitmapDrawable case.
        return d instanceof AnimatedImageDrawable || d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
