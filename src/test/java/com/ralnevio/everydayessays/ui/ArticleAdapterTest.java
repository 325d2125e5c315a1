/*
 * Robolectric tests that drive the home pager's essay pages through ArticleAdapter. They cover
 * favouriting an essay and reading it back after a fresh app, the share card and its four platform
 * buttons, the calendar dialog's date limits, and the fortune, ad and gallery taps. They also
 * check the star sign the adapter works out from a publish date. Most tests start with open(),
 * which stores the launch controller, the HomePage and its pager in fields. current() and the page
 * lookups read those fields, so open() must run first. Results are checked through started
 * intents, dialogs, toasts, log lines and the disk cache.
 */
package com.ralnevio.everydayessays.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.everydayessays.AppTestCase;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.data.ArticleData;
import com.ralnevio.everydayessays.data.BitmapData;
import com.ralnevio.everydayessays.utils.LocalCache;
import com.ralnevio.everydayessays.utils.SerializableDiskCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.aigestudio.datepicker.views.DatePicker;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleAdapterTest extends AppTestCase {
    /**
     * Set by open(); the test methods and current() use it afterwards, so it is null before open()
     * runs.
     */
    private ActivityController<HomePage> controller;
    private HomePage home;
    private ViewPager pager;

    /** The home pager, with the newest essay and its picture shown. */
    private View open() throws Exception {
        controller = launch();
        home = controller.get();
        pager = firstPage(home);
        // The current item is the page the pager opens on; other tests step one page either way
        // from it.
        View essay = page(pager, pager.getCurrentItem());
        // Returning only after the picture has loaded means later clicks act on a fully bound
        // page, which the picture-tap tests rely on.
        waitFor("the picture", () -> loaded((ImageView) essay.findViewById(R.id.article_item_img)));
        return essay;
    }

    private ArticleData current() {
        // Reads the bound data straight from the adapter, so the essay id is compared without
        // going through any view text.
        return ((ArticleAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Test
    public void aFavouriteEssayIsKeptOnDisk() throws Exception {
        open();
        String id = current().id;
        CheckBox heart = (CheckBox) page(pager, pager.getCurrentItem()).findViewById(R.id.calendar_fav);
        // Ticking the heart is the only trigger here; the disk write is waited for, not asserted
        // at once.
        heart.performClick();
        waitFor("the favourite on disk", () -> stored().containsKey(id));

        // After the restart, the favourites must be read back from disk before the page is opened.
        // Otherwise the heart could be bound before the cache knows the id.
        freshApp();
        waitFor("the favourites read back", () -> LocalCache.getInstance().isInitFinished());
        open();
        // A ticked heart after the restart shows the state came from disk, since nothing in memory
        // survives freshApp().
        waitFor("the heart ticked", () -> ((CheckBox) page(pager, pager.getCurrentItem())
                .findViewById(R.id.calendar_fav)).isChecked());
        MyFavActivity fav = Robolectric.buildActivity(MyFavActivity.class).setup().get();
        GridView grid = (GridView) fav.findViewById(R.id.grid);
        // Exactly one entry is expected, so a duplicate write of the same favourite would fail
        // this wait.
        waitFor("the calendar tab", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals(id, ((ArticleData) grid.getAdapter().getItem(0)).id);

        ((CheckBox) page(pager, pager.getCurrentItem()).findViewById(R.id.calendar_fav)).performClick();
        waitFor("the favourite removed", () -> !stored().containsKey(id));
        assertFalse(LocalCache.getInstance().isFavouriteCalendar(id));
    }

    /** The favourites file, once it is whole. */
    @SuppressWarnings("unchecked")
    private static Map<String, ArticleData> stored() {
        // The name must match the one the app saves the calendar favourites under.
        Object map = SerializableDiskCache.readObject("favourite_calendar_cache", app());
        // A null read counts as an empty map. This lets containsKey work before the first save and
        // after the file has gone.
        return map == null ? new HashMap<String, ArticleData>() : (Map<String, ArticleData>) map;
    }

    @Test
    public void shareShowsTheCardWithItsCodeAndHandsItToEachPlatform() throws Exception {
        View essay = open();
        // Each entry is "log tag: start of message" and pairs by index with the button in buttons.
        // logged() splits it back into the two parts.
        String[] expected = {"WXAPI: session", "WXAPI: timeline", "ShareAction: QQ", "ShareAction: QZONE"};
        int[] buttons = {R.id.shared_wx_friend, R.id.shared_pyq, R.id.shared_qq, R.id.shared_qzone};
        // A fresh card is opened each round, because every platform button dismisses the card
        // (asserted below).
        for (int i = 0; i < buttons.length; i++) {
            Dialog card = openCard(essay);
            assertEquals("清晨的第一杯茶", text(card.getWindow().getDecorView(), R.id.top_article_item_title));
            assertTrue(loaded((ImageView) card.findViewById(R.id.top_share_layouttop_twoD)));
            // Clearing the log keeps a line from an earlier round from satisfying this round's
            // check.
            ShadowLog.clear();
            card.findViewById(buttons[i]).performClick();
            assertFalse(card.isShowing());
            // The expected string doubles as the failure message, so a failure names the platform
            // that broke.
            assertTrue(expected[i], logged(expected[i]));
        }
        // Cancel must also close the card, without any platform being called.
        Dialog card = openCard(essay);
        card.findViewById(R.id.shared_cancel).performClick();
        assertFalse(card.isShowing());
    }

    private Dialog openCard(View essay) {
        // The previous latest dialog is kept so the wait can tell a newly shown card from one left
        // over from an earlier round.
        Dialog before = ShadowDialog.getLatestDialog();
        essay.findViewById(R.id.calendar_share).performClick();
        waitFor("the card", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static boolean logged(String tagAndStart) {
        // For example, "WXAPI: session" gives tag "WXAPI" and start "session". A message then
        // counts only if it begins with "session image ".
        String[] parts = tagAndStart.split(": ");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(parts[0])) {
            if (item.msg.startsWith(parts[1] + " image ")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theCalendarOpensAPastDayAndRefusesAFutureOne() throws Exception {
        View essay = open();
        Calendar today = Calendar.getInstance();
        essay.findViewById(R.id.calendar_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);

        // The picker takes a 1-based month, so this is January of next year. Its day 1 is in the
        // future, so a toast appears and the dialog stays open.
        picker.setDate(today.get(Calendar.YEAR) + 1, 1);
        day(picker, "1").performClick();
        assertEquals("查询的日期不存在,请重新选择", lastToast());
        assertTrue(dialog.isShowing());

        // Calendar.MONTH is 0-based, hence the + 1 to reach the picker's month for today.
        picker.setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        day(picker, String.valueOf(today.get(Calendar.DAY_OF_MONTH))).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.ralnevio.everydayessays.ACTION_new_detail", intent.getAction());
        // The date extra is unpadded, so month 3, day 7 appears as year-3-7.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(new Date()), intent.getStringExtra("date"));

        // Handing the intent back to the same activity makes the pager hold only the chosen day,
        // whose page then shows a back button.
        controller.newIntent(intent);
        waitFor("that day alone", () -> pager.getAdapter().getCount() == 1);
        assertTrue(page(pager, 0).findViewById(R.id.iv_back_detail).isShown());
    }

    @Test
    public void isDateAvailbleTakesDaysUpToTodayAcrossMonthsAndYears() throws Exception {
        View essay = open();
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        essay.findViewById(R.id.article_item_calendar_number).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);

        // This is the month after today's. December wraps to (year + 1, 1); any other month m
        // gives (year, m + 1).
        picker.setDate(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
        day(picker, "1").performClick();
        assertTrue(dialog.isShowing());
        // December 31 of last year is always in the past. It checks that a day across a year
        // boundary is accepted.
        picker.setDate(year - 1, 12);
        day(picker, "31").performClick();
        assertFalse(dialog.isShowing());
        assertEquals((year - 1) + "-12-31", shadowOf(home).getNextStartedActivity().getStringExtra("date"));
    }

    /**
     * Only cells with a click listener count, so a TextView with the same number but no listener
     * is passed over. The first match in tree order wins.
     */
    private static TextView day(DatePicker picker, String day) {
        List<TextView> days = new ArrayList<TextView>();
        collect(picker, TextView.class, days);
        for (TextView t : days) {
            if (t.getText().toString().equals(day) && t.hasOnClickListeners()) {
                return t;
            }
        }
        throw new AssertionError("no day " + day);
    }

    /**
     * Returns the first match in depth-first order. get(0) throws IndexOutOfBoundsException when
     * nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found.get(0);
    }

    /**
     * Pre-order walk: the view itself is tested before its children, and a matching ViewGroup is
     * still searched further.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    @Test
    public void theFortuneButtonOpensTodaysFortune() throws Exception {
        open().findViewById(R.id.tf_bt_ft).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TodayFortune.class.getName(), intent.getComponent().getClassName());
        // Unlike the calendar's date extra, the fortune's date is zero-padded.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), intent.getStringExtra("date"));
    }

    @Test
    public void theAdShowsItsPictureAndOpensItsLink() throws Exception {
        open();
        // The page after today's is the ad. Passing false skips the smooth scroll, so the current
        // item changes at once.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        ImageView picture = (ImageView) page(pager, pager.getCurrentItem()).findViewById(R.id.article_item_img);
        waitFor("the ad's picture", () -> loaded(picture));
        picture.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://shop.example/reading-festival", intent.getDataString());
    }

    @Test
    public void theEssaysPictureOpensTheGalleryWithThatDaysCard() throws Exception {
        open();
        // The page before today's is yesterday's essay.
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        page(pager, pager.getCurrentItem()).findViewById(R.id.article_item_img).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(current().id, ((ArticleData) intent.getSerializableExtra("instance")).id);
        BitmapData bitmapData = (BitmapData) intent.getSerializableExtra("bitmapdata");
        // Yesterday is now minus 86,400,000 ms (24 × 3600 × 1000).
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // The card's count must equal the number of the essay's images.
        assertEquals(current().images.size(), bitmapData.count);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday), bitmapData.mTwoDCodeTime);
        assertEquals(new SimpleDateFormat("dd").format(yesterday), bitmapData.day);
        assertEquals(new SimpleDateFormat("EEEE").format(yesterday), bitmapData.week);
    }

    @Test
    public void theSignOfADayFollowsTheEdgeDays() throws Exception {
        // The activity is built but not created; it serves only as the adapter's context.
        home = Robolectric.buildActivity(HomePage.class).get();
        // Each pair holds a publish day and the sign expected for it, with days taken on either
        // side of sign boundaries.
        String[][] days = {{"2026-03-20", "Pisces"}, {"2026-03-21", "Aries"}, {"2026-01-19", "Capricorn"},
                {"2026-01-20", "Aquarius"}, {"2026-02-19", "Pisces"}, {"2026-12-22", "Capricorn"}};
        for (String[] day : days) {
            ArticleData data = new ArticleData();
            // A time is appended so publish carries a full timestamp.
            data.publish = day[0] + "T08:00:00Z";
            List<ArticleData> list = new ArrayList<ArticleData>();
            list.add(data);
            ArticleAdapter adapter = new ArticleAdapter(home, list);
            // A throwaway pager is enough for instantiateItem to bind the item and set
            // constellationEng.
            adapter.instantiateItem(new ViewPager(home), 0);
            // The field is private, so it is read by reflection.
            Field sign = ArticleAdapter.class.getDeclaredField("constellationEng");
            sign.setAccessible(true);
            assertEquals(day[0], day[1], sign.get(adapter));
        }
    }
}
