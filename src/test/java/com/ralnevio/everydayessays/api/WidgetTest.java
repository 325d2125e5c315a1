/*
 * Tests the home-screen widget through UpdatePicLogService. Creating a widget makes
 * PictureLogWidget start the service, and update runs that started intent through create and
 * onStartCommand. Each test then polls until the service stops itself, and reads the widget's
 * views as ShadowAppWidgetManager holds them. The cases cover a fresh fetch, a cached log for
 * today, an unreachable server, no network, and the sign picked for today.
 */
package com.ralnevio.everydayessays.api;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.ralnevio.everydayessays.AppTestCase;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.data.PicLog;
import com.ralnevio.everydayessays.data.PicLogData;
import com.ralnevio.everydayessays.ui.PictureLogWidget;
import com.ralnevio.everydayessays.utils.SerializableDiskCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stub.WidgetHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WidgetHost is registered as an extra shadow for every test in this class.
 */
@Config(shadows = WidgetHost.class)
public class WidgetTest extends AppTestCase {
    /**
     * Same yyyyMMdd form as the log request's path, read as an int so it compares with
     * PicLogData.date.
     */
    private static final int TODAY = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    private ShadowAppWidgetManager widgets;
    private int widget;

    /** A widget on the home screen, and the service its update starts. */
    private ServiceController<UpdatePicLogService> update() {
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Creating the widget makes the manager call PictureLogWidget.onUpdate, which is why a
        // started service intent is then waiting.
        widget = widgets.createWidget(PictureLogWidget.class, R.layout.my_log_widget);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(UpdatePicLogService.class.getName(), started.getComponent().getClassName());
        // The system does not run the service under Robolectric, so this start, with no flags and
        // start id 1, is what drives it.
        return Robolectric.buildService(UpdatePicLogService.class, started).create().startCommand(0, 1);
    }

    private View shown() {
        return widgets.getViewFor(widget);
    }

    @Test
    public void anUpdateFetchesTodaysLogCachesItAndFillsTheWidget() {
        ServiceController<UpdatePicLogService> service = update();
        // isStoppedBySelf turns true once the service calls stopSelf, which ends the update.
        waitFor("the update", () -> shadowOf(service.get()).isStoppedBySelf());
        PicLog cached = (PicLog) SerializableDiskCache.readObject("star_log_cache", app());
        assertEquals(TODAY, cached.data.date);
        assertEquals(cached.data.generals, text(shown(), R.id.tv_widget_motto));
        // The spark drawables are taken to be consecutive resource ids in rating order; e.g.
        // rating 3 maps to today_ft_spark1 + 2.
        int spark = R.drawable.today_ft_spark1 + cached.data.general - 1;
        assertEquals(spark, shadowOf(((ImageView) shown().findViewById(R.id.iv_widget_star)).getDrawable())
                .getCreatedFromResId());
        assertNotNull(((BitmapDrawable) ((ImageView) shown().findViewById(R.id.iv_widget)).getDrawable()).getBitmap());
        assertEquals(View.INVISIBLE, shown().findViewById(R.id.widget_fl_pb).getVisibility());
    }

    @Test
    public void todaysCachedLogGoesStraightToTheWidget() throws Exception {
        PicLog log = new PicLog();
        log.data = new PicLogData();
        log.data.date = TODAY;
        log.data.general = 2;
        log.data.generals = "from the cache";
        log.data.url = "http://api.fortune-app.example/pictures/log1.png";
        // A log dated today is saved and the server is made unreachable, so the motto can only
        // have come from the cache.
        SerializableDiskCache.saveObject(log, "star_log_cache", app());
        serverAway();
        ServiceController<UpdatePicLogService> service = update();
        waitFor("the update", () -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("from the cache", text(shown(), R.id.tv_widget_motto));
    }

    @Test
    public void withoutServerTheSmallProgressIsHidden() throws Exception {
        serverAway();
        ServiceController<UpdatePicLogService> service = update();
        // Checked right after the start, before any looper pass, while the request is still
        // pending.
        assertEquals(View.VISIBLE, shown().findViewById(R.id.widget_fl_subpb).getVisibility());
        waitFor("the small progress hidden",
                () -> shown().findViewById(R.id.widget_fl_subpb).getVisibility() == View.INVISIBLE);
        assertEquals("获取数据失败，请检查网络", lastToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void offlineTheSmallProgressIsHiddenAndTheServiceStops() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Every network Robolectric reports is replaced with a disconnected one, so connectivity
        // checks find no network at all.
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        ServiceController<UpdatePicLogService> service = update();
        // The service has to stop on its own even though no fetch can start.
        waitFor("the service stopped", () -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(View.INVISIBLE, shown().findViewById(R.id.widget_fl_subpb).getVisibility());
    }

    @Test
    public void theSignOfTodayFollowsTheCalendarMonth() {
        String[] signs = app().getResources().getStringArray(R.array.starEngArray);
        int[] edges = app().getResources().getIntArray(R.array.starEdgeDay);
        Calendar today = Calendar.getInstance();
        // the arrays start with the sign that begins in March
        int index = (today.get(Calendar.MONTH) + 10) % 12;
        // Before the month's edge day the previous sign still holds; e.g. an edge of 21 on the
        // 10th steps index 3 back to 2, and (0 + 11) % 12 wraps index 0 to 11.
        if (today.get(Calendar.DAY_OF_MONTH) < edges[index]) {
            index = (index + 11) % 12;
        }
        assertEquals(signs[index], UpdatePicLogService.getConstellation());
    }
}
