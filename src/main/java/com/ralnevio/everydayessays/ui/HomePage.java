/*
 * Shows articles as ViewPager pages, oldest on the left and newest on the right, followed by an
 * optional ad page and a cover page. Without a date extra it shows cached articles first, then
 * asks the network for page 1 and rebuilds the pager from that result. With a date it shows only
 * that article. Reaching page 0 loads the next batch, rebuilds the pager and moves it forward by
 * the number of items added. A back cover is prepended once the adapter holds the reported total.
 */
package com.ralnevio.everydayessays.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.api.ArticleApi;
import com.ralnevio.everydayessays.api.BaseApi;
import com.ralnevio.everydayessays.data.ADData;
import com.ralnevio.everydayessays.data.ArticleData;
import com.ralnevio.everydayessays.data.ArticleResult;
import com.ralnevio.everydayessays.data.Result;
import com.ralnevio.everydayessays.ui.view.EmptyView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomePage extends Activity implements ViewPager.OnPageChangeListener, EmptyView.OnReloadListener, ArticleAdapter.setDateCallBack {
    /**
     * Set while a more-articles request is in flight, so that further page-0 selections send
     * nothing.
     */
    private AtomicBoolean mIsLoading = new AtomicBoolean(false);
    private ViewPager mViewPager;
    private ArticleAdapter mAdapter;
    private ArticleApi mApi = new ArticleApi();
    private long lastLoadRequestTime;
    /**
     * Last page number requested. Page 1 is the initial load, and an empty or failed load steps it
     * back.
     */
    private int mCurrentPage = 1;
    private EmptyView mEmptyView;
    private String date;
    /**
     * Total article count reported by the list response.
     */
    private int totalCount;
    /**
     * Once set, reaching page 0 no longer requests more articles.
     */
    private boolean noMore;
    private boolean isShow;
    /**
     * Pager index of the newest article; setDate counts back from it, and it shifts with each
     * batch added.
     */
    private int todayPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mViewPager.setOnPageChangeListener(this);

        // A date extra opens one article's detail; otherwise the cached list is shown and the
        // network list follows.
        date = getIntent().getStringExtra("date");
        if (!TextUtils.isEmpty(date)) {
            mApi.getArticleDetailFromNet(date, new GetArticleDetail());
        } else {
            mApi.getArticleDataFromCache(new GetArticleResult(true));
        }

        mEmptyView.setOnReloadListener(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A relaunch with a date reloads that article; without one the activity shows a toast and
        // closes.
        date = intent.getStringExtra("date");
        if (!TextUtils.isEmpty(date)) {
            mApi.getArticleDetailFromNet(date, new GetArticleDetail());
        } else {
            Toast.makeText(this,"onNewIntent获取数据失败",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApi.stop();
    }

    /**
     * Creates a WebView on each call just to read the default user agent, which is passed with
     * every list request.
     */
    public String getUa() {
        WebView web = new WebView(this);
        return web.getSettings().getUserAgentString();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        //翻到最后一页时加载更多数据
        if (!mIsLoading.get()) {
            // Past totalCount the back cover is in place; isShow limits the last-page toast to once.
            if (position == 0 && mAdapter.getCount() > totalCount && !isShow) {
                isShow = true;
                Toast.makeText(this, "已到最后一页", Toast.LENGTH_SHORT).show();
            }
            // Page 0 holds the oldest loaded item, so selecting it asks for the next page. The
            // page number is raised before the request.
            if (!noMore && position == 0) {
                lastLoadRequestTime = SystemClock.currentThreadTimeMillis();
                mIsLoading.set(true);
                mApi.getArticleDataFromNet(++mCurrentPage, new MoreArticleResult(), getUa());
            }
        }
    }

    private class MoreArticleResult implements BaseApi.ResponseListener<ArticleResult> {
        @Override
        public void onResponse(Result<ArticleResult> resp) {
            if (resp != null && resp.data != null && resp.data.list != null) {
                if (resp.data.list.size() > 0) {
                    // An empty batch lowers the page number, so the next visit to page 0 asks for
                    // the same page again.
                    mAdapter.insertAll(resp.data.list);
                    boolean isLast = false;
                    // When the adapter now holds at least the reported total, a back cover goes to
                    // position 0 as the end marker.
                    if (mAdapter.getCount() >= resp.data.count) {//判断最后一页的加载
                        ArticleData backcover = new ArticleData();
                        backcover.id = ArticleData.BOOK_BACK_COVER;
                        mAdapter.add(0, backcover);
                        isLast = true;
                    }
                    mViewPager.setAdapter(mAdapter);
                    // The pager is reset from position 0 to i, and todayPos moves by the same i;
                    // for example, 10 new articles plus a back cover give i = 11.
                    int i = isLast ? resp.data.list.size() + 1 : resp.data.list.size();
                    //重置游标指向位置
                    mViewPager.setCurrentItem(i);
                    todayPos += i;

                } else {
                    mCurrentPage--;
                }
                // This also runs after an empty batch, so loading stops once the adapter already
                // holds the reported count.
                if (mAdapter.getCount() >= resp.data.count) {
                    noMore = true;
                }
            } else {
                mCurrentPage--;
            }
            mIsLoading.set(false);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The page was not loaded, so the next swipe asks for it again.
            mCurrentPage--;
            mIsLoading.set(false);
        }
    }

    private class GetArticleResult implements BaseApi.ResponseListener<ArticleResult> {
        private boolean isFromCache;

        public GetArticleResult(boolean isFromCache) {
            this.isFromCache = isFromCache;
        }

        @Override
        public void onResponse(Result<ArticleResult> resp) {
            if (resp != null && resp.data != null && resp.data.list != null) {
                totalCount = resp.data.count;
                // Reversed so the newest article sits at the end, just before the ad and cover
                // appended below.
                Collections.reverse(resp.data.list);
                boolean hasAd = false;
                // An ad with a stuffurl becomes one extra page after the newest article, marked
                // isAd.
                if(resp.data.ads != null && !TextUtils.isEmpty(resp.data.ads.stuffurl)) {
                    ArticleData ad = convertArticleResult(resp.data.ads);
                    ad.isAd = true;
                    resp.data.list.add(ad);
                    hasAd = true;
                }
                ArticleData cover = new ArticleData();
                cover.id = ArticleData.BOOK_COVER;
                resp.data.list.add(cover);
                // Compares the built list, ad and cover included, with the reported count. On a
                // match a back cover is prepended, and only a network result switches further
                // loading off.
                if (resp.data.list.size() == resp.data.count) {
                    if (!isFromCache) {
                        noMore = true;
                    }
                    ArticleData backcover = new ArticleData();
                    backcover.id = ArticleData.BOOK_BACK_COVER;
                    //再添加一个最后一页标记作为用户是否滑动到了最后一页的标记
                    resp.data.list.add(0, backcover);
                }

                fillData(resp.data.list, hasAd);
            } else {
                // A failed network result shows the error view only when nothing is on screen. A
                // failed cache result stays silent because the network request follows.
                if (!isFromCache && (mAdapter == null || mAdapter.getCount() == 0)) {
                    mEmptyView.switchView(EmptyView.EMPTY_FAILED);
                }
            }
            // Any cache response, usable or not, triggers the page-1 network request. That
            // request's listener is not from cache, so it runs once.
            if (isFromCache) {
                mApi.getArticleDataFromNet(1, new GetArticleResult(false), getUa());
            }
            // A network result whose count equals the adapter size also stops further loading.
            if (!isFromCache && mAdapter != null && resp != null && resp.data != null) {
                if (resp.data.count == mAdapter.getCount()) {
                    noMore = true;
                }
            }
        }

        /**
         * Copies the ad's fields into an ArticleData so the ad can be paged like an article.
         */
        private ArticleData convertArticleResult(ADData ad) {
            ArticleData data = new ArticleData();
            data.id = ad.id;
            data.chineseTime = ad.chineseTime;
            data.createdAt = ad.createdAt;
            data.dayOfMonth = ad.dayOfMonth;
            data.description = ad.description;
            data.publish = ad.publish;
            data.title = ad.title;
            data.updatedAt = ad.updatedAt;
            data.week = ad.week;
            data.stuffurl = ad.stuffurl;
            data.campaignid = ad.campaignid;
            data.clkmonurl = ad.clkmonurl;
            data.impmonurl = ad.impmonurl;
            data.curl = ad.curl;

            return data;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isFromCache && (mAdapter == null || mAdapter.getCount() == 0)) {
                mEmptyView.switchView(EmptyView.EMPTY_FAILED);
            }
        }
    }

    private class GetArticleDetail implements BaseApi.ResponseListener<ArticleData> {
        @Override
        public void onResponse(Result<ArticleData> resp) {
            List<ArticleData> list = new ArrayList<>();
            // Only a detail that has images is shown, as a one-item adapter built in date mode;
            // otherwise the screen stays as it was.
            if (resp != null && resp.data != null && resp.data.images != null) {
                list.add(resp.data);
                fillDateData(list);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The activity closes on error only when it has nothing to show.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                finish();
            }
        }
    }

    private void fillData(List<ArticleData> datas, boolean hasAd) {
        mAdapter = new ArticleAdapter(this, datas);
        mAdapter.setOnCalendarViewClick(new OnCalendarViewClick());
        mViewPager.setAdapter(mAdapter);

        //设置游标到最后去(也就是最新）
        int i = hasAd ? 3 : 2;
        // The last item is the cover, and with an ad the one before it is the ad, so todayPos
        // lands on the newest article; for example, 8 items with an ad give todayPos 5.
        todayPos = datas.size() - i;
        mViewPager.setCurrentItem(todayPos);
        mEmptyView.switchView(EmptyView.EMPTY_NON);
    }

    private void fillDateData(List<ArticleData> datas) {
        mAdapter = new ArticleAdapter(this, datas, true);
        mViewPager.setAdapter(mAdapter);
        mEmptyView.switchView(EmptyView.EMPTY_NON);
    }

    @Override
    public void onReload() {
        // The retry starts again from network page 1 and replaces the adapter when the result
        // arrives.
        mEmptyView.switchView(EmptyView.EMPTY_LOADING);
        mApi.getArticleDataFromNet(1, new GetArticleResult(false), getUa());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is passed on to the share library; other results are ignored.
        if (requestCode == 10103) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    //当日历跳转时使用
    @Override
    public void setDate(int dif) {
        // dif counts pages back from the newest article; for example, todayPos 20 and dif 3 select
        // page 17.
        mViewPager.setCurrentItem(todayPos - dif);
    }

    private class OnCalendarViewClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ArticleData tag = (ArticleData) v.getTag();
        }
    }
}
