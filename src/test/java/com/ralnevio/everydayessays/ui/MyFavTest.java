/*
 * Robolectric tests of the favourites screen. open() stores two essays and three pictures through
 * LocalCache, waits until the last picture reads as a favourite, then builds MyFavActivity, whose
 * pager holds a calendar grid on page 0 and an image grid on page 1. The tests check that tabs and
 * pages follow each other, and that a grid click starts GalleryActivity with the expected extras.
 * They also check that unchecking and rechecking the gallery's heart takes a picture out of the
 * image grid and puts it back.
 */
package com.ralnevio.everydayessays.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.ralnevio.everydayessays.AppTestCase;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.data.ArticleData;
import com.ralnevio.everydayessays.data.ImageData;
import com.ralnevio.everydayessays.utils.LocalCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFavTest extends AppTestCase {
    private MyFavActivity fav;
    private ViewPager pager;

    /**
     * Builds an essay whose pictures point at the content server's /pictures/ path. The cover is
     * the first picture, so at least one picture name is needed or get(0) throws.
     */
    private static ArticleData essay(String id, String title, String... pictures) {
        ArticleData data = new ArticleData();
        data.id = id;
        data.title = title;
        data.images = new ArrayList<ImageData>();
        for (String p : pictures) {
            data.images.add(new ImageData(title, ContentServer.HOST + "/pictures/" + p));
        }
        data.cover = data.images.get(0).url;
        return data;
    }

    private void open() {
        LocalCache cache = LocalCache.getInstance();
        // older is stored before newer, and the calendar grid test expects newer at the top.
        cache.putCalendarCache("older", essay("older", "旧书店", "p03.png"));
        cache.putCalendarCache("newer", essay("newer", "清晨的第一杯茶", "p01.png", "p02.png"));
        // Each picture is stored under its own URL, using the ImageData of a one-picture essay
        // named after the file.
        for (String p : new String[] {"p01.png", "anim.gif", "p05.png"}) {
            cache.putImageCache(ContentServer.HOST + "/pictures/" + p, essay(p, p, p).images.get(0));
        }
        // p05.png is the last picture stored. The activity is built only once it reads as a
        // favourite.
        waitFor("the favourites", () -> cache.isFavouriteImage(ContentServer.HOST + "/pictures/p05.png"));
        fav = Robolectric.buildActivity(MyFavActivity.class).setup().get();
        pager = (ViewPager) fav.findViewById(R.id.view_pager);
    }

    /**
     * Waits until the grid has an adapter and at least one laid-out child, because callers use
     * getChildAt right after.
     */
    private GridView grid(int page) {
        GridView grid = (GridView) page(pager, page).findViewById(R.id.grid);
        waitFor("the grid of page " + page, () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void theTabsAndPagesMoveTogether() {
        open();
        RadioGroup tabs = (RadioGroup) fav.findViewById(R.id.fav_home_top_bar);
        // The calendar tab starts checked. Clicking the image tab moves the pager to page 1, and
        // moving the pager back checks the calendar tab again.
        assertEquals(R.id.fav_r_calendar, tabs.getCheckedRadioButtonId());
        fav.findViewById(R.id.fav_r_image).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        assertEquals(R.id.fav_r_calendar, tabs.getCheckedRadioButtonId());

        fav.findViewById(R.id.fav_back).performClick();
        assertTrue(fav.isFinishing());
    }

    @Test
    public void theCalendarGridListsNewestFirstAndOpensTheEssay() {
        open();
        GridView grid = grid(0);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("清晨的第一杯茶", text(grid.getChildAt(0), R.id.title));
        assertEquals("旧书店", text(grid.getChildAt(1), R.id.title));

        // Clicking an essay starts GalleryActivity with that essay as the instance extra and
        // isfromcalendarlist set.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(fav).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("newer", ((ArticleData) intent.getSerializableExtra("instance")).id);
        assertTrue(intent.getBooleanExtra("isfromcalendarlist", false));
    }

    @Test
    public void sharingTheGifFromTheGridSnapshotsThePageOnScreen() {
        open();
        pager.setCurrentItem(1, false);
        GridView grid = grid(1);
        // Position 1 of the image grid is the GIF, as the next test checks.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        GalleryActivity gallery = next(fav, GalleryActivity.class);
        gallery.findViewById(R.id.gallery_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the page on screen was drawn for the card, not the last page the gallery built
        assertNotNull(gallery.viewCache.get(1).getDrawingCache());
    }

    @Test
    public void theImageGridOpensAllImagesAndFollowsTheGallerysHeart() {
        open();
        pager.setCurrentItem(1, false);
        GridView grid = grid(1);
        // Three pictures. The GIF view of the item at position 1 must be shown, and the test waits
        // for its image to load.
        assertEquals(3, grid.getAdapter().getCount());
        View gif = grid.getChildAt(1).findViewById(R.id.FavFragment_item_gif);
        waitFor("the GIF", () -> gif.isShown() && loaded((android.widget.ImageView) gif));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(fav).getNextStartedActivity();
        // A grid click hands the gallery all three favourite pictures in one ArticleData, plus the
        // clicked position.
        ArticleData all = (ArticleData) intent.getSerializableExtra("instance");
        assertEquals(3, all.images.size());
        assertEquals(1, intent.getIntExtra("position", -1));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        CheckBox heart = (CheckBox) gallery.findViewById(R.id.gallery_favourite);
        // The heart starts checked for a favourite. Unchecking it must drop the still-open grid to
        // two items, and checking it again restores three with the GIF first. A re-added picture
        // therefore goes to the top, and its item id is its URL.
        assertTrue(heart.isChecked());
        heart.performClick();
        waitFor("the picture out of the grid", () -> grid.getAdapter().getCount() == 2);
        heart.performClick();
        waitFor("the picture back in the grid", () -> grid.getAdapter().getCount() == 3);
        assertEquals(ContentServer.HOST + "/pictures/anim.gif",
                ((ArticleData) grid.getAdapter().getItem(0)).id);
    }
}
