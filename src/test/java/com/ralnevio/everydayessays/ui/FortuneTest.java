/*
 * Tests for TodayFortune. They cover the fields and sign picture from the server's fortune, the
 * spark drawables per rating, and the star_cache disk cache that shows before the server answers
 * and stays when the server is away. They also cover the failed view and refresh without a
 * network, the shared screenshot with its QR code, and the StarSelect grid whose chosen sign
 * sticks across launches. The fortune field holds the activity under test; text(), drawn() and
 * shows() all read it, so it must be set first. Tests switch the server with serverAway() and
 * serverUp() between steps.
 */
package com.ralnevio.everydayessays.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralnevio.everydayessays.AppTestCase;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.data.Detail;
import com.ralnevio.everydayessays.data.StarDetails;
import com.ralnevio.everydayessays.utils.DeviceUtil;
import com.ralnevio.everydayessays.utils.SerializableDiskCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FortuneTest extends AppTestCase {
    /**
     * Formatted once when the class loads, zero-padded like the date extra the fortune button
     * sends.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private TodayFortune fortune;

    private static Intent forDate(String date) {
        return new Intent(app(), TodayFortune.class).putExtra("date", date);
    }

    private String text(int id) {
        return text(fortune.getWindow().getDecorView(), id);
    }

    /**
     * Gives the resource id the view's background was inflated from. A view with no background
     * would throw here, so that case is checked directly instead.
     */
    private int drawn(int id) {
        return shadowOf(fortune.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Both conditions are needed, so a sign name left visible behind the empty view does not count
     * as shown.
     */
    private void shows(String sign) {
        waitFor(sign + "'s fortune", () -> text(R.id.today_ft_starname).equals(sign)
                && !shown(fortune, R.id.mempty_view));
    }

    @Test
    public void theFortuneButtonShowsVirgoAtFirstFromTheServer() throws Exception {
        HomePage home = AppTestCase.<HomePage>launch().get();
        ViewPager pager = firstPage(home);
        page(pager, pager.getCurrentItem()).findViewById(R.id.tf_bt_ft).performClick();
        // The fortune is the activity the fortune button started, not one built by the test.
        fortune = next(home, TodayFortune.class);

        shows("处女座");
        assertEquals(TODAY, text(R.id.today_ft_time));
        assertEquals("处女座今天适合把一件小事做好。", text(R.id.today_ft_stargerenal));
        assertEquals("摩羯座", text(R.id.today_ft_qickstar));
        assertEquals("6", text(R.id.today_fortunel_number));
        assertEquals("米色", text(R.id.today_fortunel_color));
        assertEquals("处女座的整体运势平稳，留一点时间给自己。", text(R.id.today_fortune_analysis));
        assertEquals("处女座今天适合说出心里话。", text(R.id.today_love_luck));
        assertEquals("处女座在工作上会遇到愿意帮忙的人。", text(R.id.today_study_cause));
        assertEquals("处女座的财运一般，少买不需要的东西。", text(R.id.today_wealth_luck));
        // The sign's picture is checked by resource id through drawn().
        assertEquals(R.drawable.virgo, drawn(R.id.today_ft_starbg));
    }

    @Test
    public void sparksFollowTheRatings() {
        fortune = Robolectric.buildActivity(TodayFortune.class, forDate(TODAY)).setup().get();
        shows("处女座");
        // With the server's ratings, the four rows expect sparks 2 to 5, one per row. A row mixed
        // up with another would show the wrong number.
        assertEquals(R.drawable.today_ft_spark2, drawn(R.id.today_general_star));
        assertEquals(R.drawable.today_ft_spark3, drawn(R.id.today_love_star));
        assertEquals(R.drawable.today_ft_spark4, drawn(R.id.today_cause_fortune));
        assertEquals(R.drawable.today_ft_spark5, drawn(R.id.today_rich_star));
    }

    /** Today's Virgo fortune in the cache, with the given overall rating and the others at 1. */
    private static String cache(int general) {
        // The key is the Virgo fortune URL ending in today's date with the dashes stripped; it
        // must equal the key the activity looks up.
        String url = "http://api.fortune-app.example/star/Virgo/" + TODAY.replace("-", "");
        StarDetails cached = new StarDetails();
        cached.data = new Detail();
        cached.data.zodiac = "Virgo";
        cached.data.desc = "from the cache";
        // The chained assignment sets love, work and wealth to 1, so only general varies between
        // calls.
        cached.data.love = cached.data.work = cached.data.wealth = 1;
        cached.data.general = general;
        HashMap<String, StarDetails> map = new HashMap<String, StarDetails>();
        map.put(url, cached);
        // It is saved under "star_cache", the name the activity reads, before any activity is
        // built.
        SerializableDiskCache.saveObject(map, "star_cache", app());
        return url;
    }

    @Test
    public void aRatingOutsideOneToFiveDrawsNoSpark() throws Exception {
        // A general rating of 0 is outside 1 to 5. The server is away, so the cached values are
        // not replaced.
        cache(0);
        serverAway();
        fortune = Robolectric.buildActivity(TodayFortune.class, forDate(TODAY)).setup().get();
        assertEquals("from the cache", text(R.id.today_ft_stargerenal));
        // assertNull is used rather than drawn(), which would fail on a null background.
        assertNull(fortune.findViewById(R.id.today_general_star).getBackground());
        assertEquals(R.drawable.today_ft_spark1, drawn(R.id.today_love_star));
    }

    @Test
    public void theCachedFortuneShowsFirstThenTheServers() {
        String url = cache(1);
        ActivityController<TodayFortune> controller = Robolectric.buildActivity(TodayFortune.class, forDate(TODAY));
        // Only onCreate runs here. That the cached text is already shown proves the cache is read
        // before the server is asked.
        fortune = controller.create().get();
        assertEquals("from the cache", text(R.id.today_ft_stargerenal));
        // Starting and resuming lets the server fetch run, and its answer replaces the cached
        // text.
        controller.start().resume().visible();
        waitFor("the server's fortune", () -> text(R.id.today_ft_stargerenal).equals("处女座今天适合把一件小事做好。"));
        // The server's fortune must also overwrite the cache entry under the same URL.
        waitFor("the server's fortune in the cache", () -> {
            Object stored = SerializableDiskCache.readObject("star_cache", app());
            return stored != null && ((HashMap<?, ?>) stored).get(url) != null
                    && "处女座今天适合把一件小事做好。".equals(((StarDetails) ((HashMap<?, ?>) stored).get(url)).data.desc);
        });
    }

    @Test
    public void withTheServerAwayTheCachedFortuneStays() throws Exception {
        // The first launch fills star_cache from the server; the second, with the server away,
        // must show that cached copy.
        fortune = Robolectric.buildActivity(TodayFortune.class, forDate(TODAY)).setup().get();
        shows("处女座");
        serverAway();
        fortune = Robolectric.buildActivity(TodayFortune.class, forDate(TODAY)).setup().get();
        settle();
        assertEquals("处女座今天适合把一件小事做好。", text(R.id.today_ft_stargerenal));
        assertFalse(shown(fortune, R.id.mempty_view));
    }

    @Test
    public void withoutServerTheFailedViewShowsAndRefreshRetries() throws Exception {
        // With no server and no cache, nothing can be shown, so the failed view appears.
        serverAway();
        fortune = Robolectric.buildActivity(TodayFortune.class, forDate(TODAY)).setup().get();
        waitFor("the failed view", () -> shown(fortune, R.id.empty_failed));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network infos are kept so they can be put back after the offline check.
        NetworkInfo[] networks = cm.getAllNetworkInfo();
        for (NetworkInfo network : networks) {
            // Every network type is marked disconnected, so refresh should refuse with a toast and
            // leave the failed view up.
            shadowOf(cm).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        fortune.findViewById(R.id.empty_refresh).performClick();
        assertEquals("当前网络不可用", lastToast());
        assertTrue(shown(fortune, R.id.empty_failed));

        // Putting the saved NetworkInfo objects back restores each network as it was.
        for (NetworkInfo network : networks) {
            shadowOf(cm).setNetworkInfo(network.getType(), network);
        }
        serverUp();
        fortune.findViewById(R.id.empty_refresh).performClick();
        // With the network and server back, refresh retries and the fortune appears.
        shows("处女座");
    }

    @Test
    public void shareDrawsTheCodeOnThePageWithoutTheListIcon() throws Exception {
        fortune = Robolectric.buildActivity(TodayFortune.class, forDate(TODAY)).setup().get();
        shows("处女座");
        View list = fortune.findViewById(R.id.tf_star_list);
        fortune.findViewById(R.id.tf_share).performClick();
        waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The list icon stays on screen while the share runs; only the shot leaves it out.
        assertTrue(list.isShown());

        // The shot is read back from qr_share.jpg in the app's external files directory.
        File file = new File(fortune.getExternalFilesDir(null), "qr_share.jpg");
        Bitmap shot = BitmapFactory.decodeFile(file.getPath());
        View page = fortune.findViewById(R.id.today_for);
        assertEquals(page.getWidth(), shot.getWidth());
        // Near-white (red and blue above 240) at the list icon's spot shows the icon was left out
        // of the shot.
        int listColour = shot.getPixel(list.getLeft() + list.getWidth() / 2, list.getTop() + 8 + list.getHeight() / 2);
        assertTrue(Integer.toHexString(listColour), Color.red(listColour) > 240 && Color.blue(listColour) > 240);

        // The QR code is read from the bottom-right square a sixth of the device width wide; a
        // width of 1080 gives a 180-pixel square.
        int w = DeviceUtil.getIntWidth() / 6;
        int[] pixels = new int[w * w];
        // A stride of w packs the square's rows tightly into pixels, starting at (width - w,
        // height - w).
        shot.getPixels(pixels, 0, w, shot.getWidth() - w, shot.getHeight() - w, w, w);
        // ZXing decodes the square, and its text must be the share link for today's date.
        assertEquals("http://api.fortune-app.example/share?publish=" + TODAY, new QRCodeReader()
                .decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, w, pixels)))).getText());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.shared_qzone).performClick();
        assertFalse(dialog.isShowing());
        // The QZONE button dismisses the dialog and logs under the ShareAction tag.
        assertFalse(ShadowLog.getLogsForTag("ShareAction").isEmpty());
    }

    @Test
    public void theStarListKeepsTheChosenSignAndGoesHome() {
        fortune = Robolectric.buildActivity(TodayFortune.class, forDate(TODAY)).setup().get();
        shows("处女座");
        fortune.findViewById(R.id.tf_star_list).performClick();
        // Opening the star list finishes the fortune screen.
        assertTrue(fortune.isFinishing());
        StarSelect select = next(fortune, StarSelect.class);
        GridView grid = (GridView) select.findViewById(R.id.tf_star_gv);
        // Twelve signs, Aries first and Pisces last. The fifth cell (index 4) uses tf_star_iv_bg5,
        // so the drawables are numbered from 1.
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("Aries", grid.getAdapter().getItem(0));
        assertEquals("Pisces", grid.getAdapter().getItem(11));
        assertEquals(R.drawable.tf_star_iv_bg5, shadowOf(((ImageView) grid.getChildAt(4)
                .findViewById(R.id.tf_star_selector_iv)).getBackground()).getCreatedFromResId());

        // Position and id are both 4, i.e. Leo. A new TodayFortune is started for it.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        fortune = next(select, TodayFortune.class);
        shows("狮子座");
        assertEquals("狮子座今天适合把一件小事做好。", text(R.id.today_ft_stargerenal));
        assertEquals(R.drawable.leo, drawn(R.id.today_ft_starbg));

        // A fresh launch with only the date still shows Leo, so the chosen sign outlives the
        // activity.
        fortune = Robolectric.buildActivity(TodayFortune.class, forDate(TODAY)).setup().get();
        shows("狮子座");

        select = Robolectric.buildActivity(StarSelect.class, forDate(TODAY)).setup().get();
        // Back finishes StarSelect and starts HomePage.
        select.findViewById(R.id.tf_star_back).performClick();
        assertTrue(select.isFinishing());
        assertEquals(HomePage.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }
}
