/*
 * Robolectric tests of the home reader. They launch HomePage through the shared AppTestCase
 * helpers and keep the activity and its ViewPager in two fields that open() sets. They move the
 * pager by setting its current item directly, with no animation. The assertions fix the page order
 * of the first load (newest essay, then the ad, then the cover with the settings button), how the
 * adapter grows when the reader reaches index 0, the end toast and back cover, the saved first
 * page shown while the server is away, the retry after a failed load, and the single-day mode that
 * a date extra selects.
 */
package com.ralnevio.everydayessays.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralnevio.everydayessays.AppTestCase;
import com.ralnevio.everydayessays.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class HomePageTest extends AppTestCase {
    private HomePage home;
    private ViewPager pager;

    /**
     * open() must run before adapter() or any other use of the pager. It keeps the controller's
     * activity and the pager that firstPage finds in it.
     */
    private void open(ActivityController<HomePage> controller) {
        home = controller.get();
        pager = firstPage(home);
    }

    /**
     * Casts whatever adapter the pager holds. Before a first load this is null and a getCount()
     * call would throw, so tests that may run ahead of the load first wait for a non-null adapter.
     */
    private ArticleAdapter adapter() {
        return (ArticleAdapter) pager.getAdapter();
    }

    @Test
    public void firstScreenShowsTheNewestEssayThenTheAdThenTheCover() throws Exception {
        open(AppTestCase.<HomePage>launch());
        // Seven pages on the first load. The page-2 wait below expects 12, five more, and the
        // page-3 wait expects 15, with the back cover at index 0.
        assertEquals(7, adapter().getCount());
        // The pager does not start at index 0: older essays lie to the left of the current page,
        // as the yesterday lookup in the next test shows.
        View essay = page(pager, pager.getCurrentItem());
        assertEquals("清晨的第一杯茶", text(essay, R.id.article_item_title));
        assertTrue(text(essay, R.id.article_item_summary).startsWith("水开的声音"));
        // The calendar fields are compared with today formatted in the default locale, so the
        // newest essay must be dated today.
        assertEquals(new SimpleDateFormat("dd").format(new Date()), text(essay, R.id.article_item_calendar_number));
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(essay, R.id.article_item_calendar_week));
        assertEquals(new SimpleDateFormat("MMM").format(new Date()), text(essay, R.id.article_item_calendar_week_en));
        assertTrue(text(essay, R.id.article_item_calendar_lunar).contains("月"));
        assertEquals("2", text(essay, R.id.article_cout));
        ImageView picture = (ImageView) essay.findViewById(R.id.article_item_img);
        waitFor("the essay's picture", () -> loaded(picture));

        // One step right of the newest essay gives the ad page, whose item carries isAd. A second
        // step gives the cover.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue(page(pager, pager.getCurrentItem()).findViewById(R.id.ad_label).isShown());
        assertTrue(adapter().getItem(pager.getCurrentItem()).isAd);

        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        // The cover's views may not exist at once, so the test waits for the setting button before
        // clicking it. The click must start SettingActivity.
        waitFor("the cover", () -> page(pager, pager.getCurrentItem()).findViewById(R.id.setting) != null);
        page(pager, pager.getCurrentItem()).findViewById(R.id.setting).performClick();
        assertNotNull(next(home, SettingActivity.class));
    }

    @Test
    public void swipingToTheFirstPageLoadsOlderEssaysUntilTheBackCover() throws Exception {
        open(AppTestCase.<HomePage>launch());
        // oldest is the item at index 0 before any paging. yesterday is the essay just left of the
        // current page, kept to check setDate(1) at the end.
        String oldest = adapter().getItem(0).id;
        String yesterday = adapter().getItem(pager.getCurrentItem() - 1).id;

        // Reaching index 0 loads the next older page. The new items go in front, so the pager must
        // still show the former oldest essay, now at a higher index.
        pager.setCurrentItem(0, false);
        waitFor("page 2", () -> adapter().getCount() == 12);
        assertEquals(oldest, adapter().getItem(pager.getCurrentItem()).id);

        // Taken again because the first older load put a new essay at index 0.
        oldest = adapter().getItem(0).id;
        pager.setCurrentItem(0, false);
        waitFor("page 3", () -> adapter().getCount() == 15);
        assertEquals("back_cover", adapter().getItem(0).id);
        assertEquals(oldest, adapter().getItem(pager.getCurrentItem()).id);

        // At the back cover the end toast shows once. Leaving index 0 and returning must not show
        // it again, since the toast count stays at 1.
        pager.setCurrentItem(0, false);
        assertEquals("已到最后一页", lastToast());
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        assertEquals(1, ShadowToast.shownToastCount());

        // setDate(1) must bring back yesterday's essay even though three loads have shifted every
        // index.
        home.setDate(1);
        assertEquals(yesterday, adapter().getItem(pager.getCurrentItem()).id);
    }

    @Test
    public void aRestartShowsTheSavedFirstPageAtOnceThenTheServers() throws Exception {
        // The first online launch is there so that the later offline launch has a first page to
        // show. That launch must show all seven pages and no empty view.
        open(AppTestCase.<HomePage>launch());
        home.finish();

        serverAway();
        HomePage offline = AppTestCase.<HomePage>launch().get();
        assertEquals(7, ((ViewPager) offline.findViewById(R.id.view_pager)).getAdapter().getCount());
        settle();
        assertFalse(shown(offline, R.id.empty_view));

        serverUp();
        // Built with create() alone so that the saved page can be checked before the server's
        // reply arrives. The wait then requires a new adapter object, not a refill of the cached
        // one.
        home = Robolectric.buildActivity(HomePage.class).create().get();
        pager = (ViewPager) home.findViewById(R.id.view_pager);
        Object cached = pager.getAdapter();
        assertEquals(7, adapter().getCount());
        waitFor("page 1 from the server", () -> pager.getAdapter() != cached);
    }

    @Test
    public void aFailedLoadOfOlderEssaysAsksForThatPageAgain() throws Exception {
        // Launched offline after one online run, the pager shows the saved page. Going to index 0
        // then fails, and the count staying at seven shows that nothing was added.
        open(AppTestCase.<HomePage>launch());
        home.finish();
        serverAway();
        open(AppTestCase.<HomePage>launch());
        String oldest = adapter().getItem(0).id;
        pager.setCurrentItem(0, false);
        settle();
        assertEquals(7, adapter().getCount());

        // Leaving index 0 and coming back is what asks again. The same page 2 then arrives as in
        // the online test: twelve items, with the former oldest essay still on screen.
        serverUp();
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        waitFor("page 2", () -> adapter().getCount() == 12);
        assertEquals(oldest, adapter().getItem(pager.getCurrentItem()).id);
    }

    @Test
    public void refreshLoadsTheFirstPageOnceTheServerIsBack() throws Exception {
        // Starting with the server away must end on the failed view. The refresh button then has
        // to load the first page: seven items, with the empty view hidden.
        serverAway();
        HomePage home = AppTestCase.<HomePage>launch().get();
        waitFor("the failed view", () -> shown(home, R.id.empty_failed));

        serverUp();
        home.findViewById(R.id.empty_refresh).performClick();
        waitFor("page 1", () -> ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter() != null);
        assertEquals(7, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertFalse(shown(home, R.id.empty_view));
    }

    @Test
    public void aDateShowsThatDayAloneAndAnUnknownDateLeavesIt() throws Exception {
        // The date extra is written with unpadded month and day.
        String today = new SimpleDateFormat("yyyy-M-d").format(new Date());
        ActivityController<HomePage> controller = Robolectric
                .buildActivity(HomePage.class, new Intent().putExtra("date", today)).setup();
        home = controller.get();
        pager = (ViewPager) home.findViewById(R.id.view_pager);
        waitFor("the day", () -> pager.getAdapter() != null);
        // With a date extra the adapter holds only that day's essay, and the back button is shown.
        assertEquals(1, adapter().getCount());
        assertEquals("清晨的第一杯茶", text(page(pager, 0), R.id.article_item_title));
        assertTrue(shown(home, R.id.iv_back_detail));

        // A date with no essay leaves the current day on screen and the activity open. Only the
        // back button closes it.
        controller.newIntent(new Intent().putExtra("date", "1999-1-1"));
        settle();
        assertEquals(1, adapter().getCount());
        assertFalse(home.isFinishing());

        home.findViewById(R.id.iv_back_detail).performClick();
        assertTrue(home.isFinishing());
    }
}
