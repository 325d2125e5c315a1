/*
 * Launches with the server unreachable and checks four things: the application has set
 * Article.S_CTX, the home layout holds its pager and empty view, and the empty view ends in its
 * failed state with the refresh control shown.
 */
package com.ralnevio.everydayessays;

import android.support.v4.view.ViewPager;

import com.ralnevio.everydayessays.ui.HomePage;
import com.ralnevio.everydayessays.ui.view.EmptyView;

import org.junit.Test;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void launcherStartsHomePageWhichShowsTheFailedViewWithoutServer() throws Exception {
        serverAway();
        HomePage home = AppTestCase.<HomePage>launch().get();

        assertSame(app(), Article.S_CTX);
        assertTrue(home.findViewById(R.id.view_pager) instanceof ViewPager);
        assertTrue(home.findViewById(R.id.empty_view) instanceof EmptyView);
        waitFor("the failed view", () -> shown(home, R.id.empty_failed));
        assertTrue(shown(home, R.id.empty_refresh));
    }
}
