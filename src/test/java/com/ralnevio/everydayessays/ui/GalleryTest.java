/*
 * Tests for GalleryActivity. They cover captions and the page count, taps that toggle the bars,
 * image favourites and the local broadcasts they send, and saving a picture with its caption strip
 * and logo or a GIF byte for byte. They also cover the card share versus the plain share, the
 * error views and a gallery with no images. open(daysBack) reaches a gallery the way a user does,
 * through a home page's picture. openOne() and some tests build it straight from intent extras
 * instead. Every route sets the gallery and pager fields that current() reads.
 */
package com.ralnevio.everydayessays.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralnevio.everydayessays.AppTestCase;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.data.ArticleData;
import com.ralnevio.everydayessays.data.ImageData;
import com.ralnevio.everydayessays.gifcomponent.ImageViewEx;
import com.ralnevio.everydayessays.utils.FileUtil;
import com.ralnevio.everydayessays.utils.ImageUtils;
import com.ralnevio.everydayessays.utils.LocalCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.ContentServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTestCase {
    private GalleryActivity gallery;
    private ViewPager pager;

    /** The gallery of the essay the home pager shows that many days back, as its picture opens it. */
    private void open(int daysBack) throws Exception {
        HomePage home = AppTestCase.<HomePage>launch().get();
        ViewPager homePager = firstPage(home);
        // daysBack counts pages back from today's. 0 is today's essay, and 1 is the essay whose
        // second image is a GIF.
        homePager.setCurrentItem(homePager.getCurrentItem() - daysBack, false);
        page(homePager, homePager.getCurrentItem()).findViewById(R.id.article_item_img).performClick();
        gallery = next(home, GalleryActivity.class);
        pager = (ViewPager) gallery.findViewById(R.id.view_pager);
    }

    private View current() {
        return page(pager, pager.getCurrentItem());
    }

    /** A gallery of one picture, as the favourites list opens it when fromList is set. */
    private void openOne(String picture, boolean fromList) {
        ArticleData essay = new ArticleData();
        essay.images = new ArrayList<ImageData>();
        // The picture name picks the file on the content server. The "missing" names give the
        // tests that need a failed load.
        essay.images.add(new ImageData("窗边的茶杯", ContentServer.HOST + "/pictures/" + picture));
        // A true isfromcalendarlist gives the plain share dialog without the card, as checked in
        // the share test.
        gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("instance", essay)
                .putExtra("isfromcalendarlist", fromList)).setup().get();
        pager = (ViewPager) gallery.findViewById(R.id.view_pager);
    }

    @Test
    public void pagesFollowTheCaptionAndCountAndATapTogglesTheBars() throws Exception {
        open(0);
        assertEquals("窗边的茶杯", text(gallery.getWindow().getDecorView(), R.id.desc));
        // The count reads "position/total", 1-based, and follows the page.
        assertEquals("1/2", text(gallery.getWindow().getDecorView(), R.id.gallery_page_count));
        pager.setCurrentItem(1, false);
        assertEquals("升起的热气", text(gallery.getWindow().getDecorView(), R.id.desc));
        assertEquals("2/2", text(gallery.getWindow().getDecorView(), R.id.gallery_page_count));

        ImageView picture = (ImageView) current().findViewById(R.id.gallery_item_img);
        waitFor("the picture", () -> loaded(picture));
        // The first tap hides both bars and the second shows both again.
        tap(picture);
        assertFalse(shown(gallery, R.id.topbar) || shown(gallery, R.id.bottom_bar));
        tap(picture);
        assertTrue(shown(gallery, R.id.topbar) && shown(gallery, R.id.bottom_bar));

        gallery.findViewById(R.id.back).performClick();
        assertTrue(gallery.isFinishing());
    }

    /** A finger down and up in the middle of the view, then the wait that tells a tap from a double tap. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events hit the centre 50 ms apart with no meta state, a plain single tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        // Idling past the double-tap timeout plus 50 ms lets a single tap be confirmed; without it
        // the tap would stay pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    @Test
    public void theHeartFavouritesTheCurrentImageAndTellsTheFavouritesGrid() throws Exception {
        List<Intent> sent = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter("action_add_fav_image");
        filter.addAction("action_remove_fav_image");
        // The receiver is registered before the gallery opens, so neither broadcast can be missed.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
        open(0);
        String url = ContentServer.HOST + "/pictures/p01.png";
        CheckBox heart = (CheckBox) gallery.findViewById(R.id.gallery_favourite);
        heart.performClick();
        // The wait needs both the cache entry and exactly one broadcast.
        waitFor("the image favourite", () -> LocalCache.getInstance().isFavouriteImage(url) && sent.size() == 1);
        assertEquals("action_add_fav_image", sent.get(0).getAction());
        // The broadcast ArticleData carries the image URL as its id.
        assertEquals(url, ((ArticleData) sent.get(0).getSerializableExtra("instance")).id);

        // The heart follows the current page's image: the second image is not a favourite, the
        // first is.
        pager.setCurrentItem(1, false);
        assertFalse(heart.isChecked());
        pager.setCurrentItem(0, false);
        assertTrue(heart.isChecked());

        heart.performClick();
        waitFor("the image removed", () -> !LocalCache.getInstance().isFavouriteImage(url) && sent.size() == 2);
        assertEquals("action_remove_fav_image", sent.get(1).getAction());
    }

    @Test
    public void openedAtALaterImageTheHeartShowsThatImage() {
        String url = ContentServer.HOST + "/pictures/p02.png";
        // The second image is favourited before the gallery opens.
        LocalCache.getInstance().putImageCache(url, new ImageData("升起的热气", url));
        waitFor("the image favourite", () -> LocalCache.getInstance().isFavouriteImage(url));
        ArticleData essay = new ArticleData();
        essay.images = new ArrayList<ImageData>();
        essay.images.add(new ImageData("窗边的茶杯", ContentServer.HOST + "/pictures/p01.png"));
        essay.images.add(new ImageData("升起的热气", url));
        // Opening at position 1 checks that the heart is set for the starting image, not only on a
        // page change.
        gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("instance", essay)
                .putExtra("position", 1)).setup().get();
        assertTrue(((CheckBox) gallery.findViewById(R.id.gallery_favourite)).isChecked());
    }

    @Test
    public void savingWritesThePictureWithItsCaptionStripAndLogo() throws Exception {
        open(0);
        ImageView picture = (ImageView) current().findViewById(R.id.gallery_item_img);
        waitFor("the picture", () -> loaded(picture));
        gallery.findViewById(R.id.save_img).performClick();
        // The second click, before the first save reports back, gives the 已保存 toast at once.
        gallery.findViewById(R.id.save_img).performClick();
        assertEquals("已保存", lastToast());
        waitFor("the saved toast", () -> lastToast().startsWith("图片存储成功:"));

        // The success toast ends with the saved file's path, which is cut out after the prefix.
        File file = new File(lastToast().substring("图片存储成功:".length()));
        assertEquals(FileUtil.getSaveImagePath(), file.getParentFile());
        assertFalse(heldOpen(file));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int height = picture.getDrawable().getIntrinsicHeight();
        // The saved picture is 80 pixels taller than the shown one, the height of the caption
        // strip.
        assertEquals(height + 80, saved.getHeight());
        // A strongly red, low-blue pixel 5 pixels from the bottom-right corner marks the logo.
        int logo = saved.getPixel(saved.getWidth() - 5, saved.getHeight() - 5);
        assertTrue(Integer.toHexString(logo), Color.red(logo) > 200 && Color.blue(logo) < 120);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The strip must be closer to a drawing of this page's caption than of the other page's
        // caption.
        assertTrue(captionDistance(saved, shown, "窗边的茶杯") < captionDistance(saved, shown, "升起的热气"));
    }

    /** How far the saved picture's strip is from the shown picture with that caption drawn under it. */
    private static long captionDistance(Bitmap saved, Bitmap shown, String caption) {
        // The shown bitmap is redrawn with the same enlargerBitmap and drawTextToLeftBottom
        // arguments, to compare against.
        Bitmap drawn = ImageUtils.drawTextToLeftBottom(app(), GalleryActivity.enlargerBitmap(shown), caption, 7, Color.WHITE, 0, 5);
        long distance = 0;
        // Only the rows below the picture (the strip) and the left half are compared.
        // Green-channel differences are summed, so a lower total means a closer match.
        for (int y = shown.getHeight(); y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth() / 2; x++) {
                distance += Math.abs(Color.green(saved.getPixel(x, y)) - Color.green(drawn.getPixel(x, y)));
            }
        }
        return distance;
    }

    @Test
    public void savingBeforeThePictureLoadsOnlySaysSo() throws Exception {
        // missing.png never loads, so saving only gives the not-yet-loaded toast.
        openOne("missing.png", false);
        gallery.findViewById(R.id.save_img).performClick();
        assertEquals("图片还未加载完成，请稍后进行保存", lastToast());
    }

    @Test
    public void aGifPlaysAndIsSavedAndSharedFromVolleysDiskCache() throws Exception {
        open(1);
        pager.setCurrentItem(1, false);
        ImageViewEx gif = (ImageViewEx) current().findViewById(R.id.gallery_item_gif);
        assertTrue(gif.isShown());
        // The GIF view shows an AnimatedImageDrawable that is running, and the loading view is
        // hidden.
        waitFor("the GIF", () -> gif.getDrawable() instanceof AnimatedImageDrawable);
        assertTrue(((AnimatedImageDrawable) gif.getDrawable()).isRunning());
        assertFalse(current().findViewById(R.id.gallery_item_loading_view).isShown());

        gallery.findViewById(R.id.save_img).performClick();
        waitFor("the saved toast", () -> lastToast() != null && lastToast().startsWith("图片存储成功:"));
        File file = new File(lastToast().substring("图片存储成功:".length()));
        assertTrue(file.getName().endsWith(".gif"));
        assertFalse(heldOpen(file));
        try (InputStream in = ContentServer.class.getResourceAsStream("pictures/anim.gif")) {
            // The saved bytes must equal the served resource exactly, so the GIF is written
            // unchanged.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }

        Dialog before = ShadowDialog.getLatestDialog();
        gallery.findViewById(R.id.gallery_share).performClick();
        waitFor("the card", () -> ShadowDialog.getLatestDialog() != before);
        // Sharing from an essay's GIF still opens the card layout.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_layout_topview));
    }

    @Test
    public void aGifThatCannotLoadShowsTheErrorView() throws Exception {
        openOne("missing.gif", false);
        // The failed GIF shows the error view and hides the loading view.
        waitFor("the error view", () -> current().findViewById(R.id.funny_item_error_view).isShown());
        assertFalse(current().findViewById(R.id.gallery_item_loading_view).isShown());
    }

    @Test
    public void shareFromAnEssayShowsTheCardAndFromFavouritesThePicture() throws Exception {
        open(0);
        ImageView picture = (ImageView) current().findViewById(R.id.gallery_item_img);
        waitFor("the picture", () -> loaded(picture));
        Dialog before = ShadowDialog.getLatestDialog();
        gallery.findViewById(R.id.gallery_share).performClick();
        waitFor("the card", () -> ShadowDialog.getLatestDialog() != before);
        Dialog card = ShadowDialog.getLatestDialog();
        // From an essay, the share card carries the essay's title.
        assertEquals("清晨的第一杯茶", text(card.getWindow().getDecorView(), R.id.top_article_item_title));
        card.findViewById(R.id.shared_qq).performClick();
        assertFalse(ShadowLog.getLogsForTag("ShareAction").isEmpty());

        openOne("p01.png", true);
        // From the favourites list, the plain dialog shows at once with no wait. It has no card
        // top view, and its button logs under WXAPI.
        gallery.findViewById(R.id.gallery_share).performClick();
        Dialog simple = ShadowDialog.getLatestDialog();
        assertTrue(simple.isShowing());
        assertEquals(null, simple.findViewById(R.id.share_layout_topview));
        simple.findViewById(R.id.shared_wx_friend).performClick();
        assertFalse(ShadowLog.getLogsForTag("WXAPI").isEmpty());
    }

    @Test
    public void aGalleryWithoutImagesClosesAtOnce() {
        gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("instance", new ArticleData())).create().get();
        assertTrue(gallery.isFinishing());
    }
}
