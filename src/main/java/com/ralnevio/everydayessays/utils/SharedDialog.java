/*
 * Shows a share sheet pinned to the bottom of the screen, with four target buttons and a cancel
 * button, in one of two modes. The first constructor shares a bitmap given by the caller. The
 * second also lays out an article card (title, summary, calendar, image, code image) above the
 * buttons and shares a snapshot of that card. Any button tap runs onClick, which hands the button
 * id to shareTo and then dismisses the dialog. shareTo picks the matching SimpleSharedHelper call
 * and wraps the caller's UMShareListener in DefaultSharedResult, which falls back to toasts when
 * no listener was given.
 */
package com.ralnevio.everydayessays.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.data.BitmapData;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

//分享dialog
public class SharedDialog extends Dialog implements android.view.View.OnClickListener{
    private View mWxFriend, mPyq, mQQ,
            mQzone, mCancel;

    private SimpleSharedHelper mShared;

    private Activity mActivity;

    /**
     * Image that shareTo hands to the helper: set by the first constructor, or overwritten from
     * topView's drawing cache in card mode.
     */
    private Bitmap bitmap;

    private ImageView iv_twoDcode;
    private Bitmap mTwoDbit;

    private TextView title;//标题
    private TextView summary;//摘要
    private TextView lunar;//阴历
    private TextView day;//阳历
    private TextView week;//星期
    private TextView weekEn;//英文
    private ImageView img;//背景
    private TextView imgCount;//图片数

    private ImageLoader mLoader = ImageLoaderCreateor.getUniversalImageLoader();
    private BitmapData bData;
    /**
     * When true, the card image is loaded by URL through mLoader instead of coming from bData.bm,
     * and shareTo waits for it to be in the loader's memory cache.
     */
    private boolean isGif;

    /**
     * Card area that gets snapshotted; it stays null with the first constructor, and shareTo uses
     * that null to tell the two modes apart.
     */
    private View topView;

    /**
     * May be null, in which case DefaultSharedResult shows its own success or failure toast.
     */
    private UMShareListener shareResultListener;

    /**
     * Plain mode: the bitmap is shared as given. setContentView must come before initWidgets,
     * since the buttons are looked up in the dialog's content.
     */
    public SharedDialog(Activity context, Bitmap bitmap, UMShareListener listener) {
        super(context,R.style.transparentDialog);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        setContentView(R.layout.dialog_shared);
        getWindow().setGravity(Gravity.BOTTOM);
        // The window attributes are read, changed to full width and content height, and written
        // back so the window applies them.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        initWidgets();

        mActivity = context;
        shareResultListener = listener;
        mShared = new SimpleSharedHelper();

        this.bitmap = bitmap;

    }

    /**
     * Card mode. bitmap starts null and is replaced by a snapshot of topView on every share.
     * twoDbit may be null, and then the code image keeps what the layout gives it.
     */
    public SharedDialog(Activity context, BitmapData bmData, UMShareListener listener, boolean isGif, Bitmap twoDbit) {
        super(context, R.style.transparentDialog);

        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);

        bData = bmData;
        // Inflating by hand yields a root view from which both the card area and the button area
        // can be looked up.
        View wholeView = LayoutInflater.from(context).inflate(R.layout.dialog_shared_combined, null);
        setContentView(wholeView);

        this.isGif = isGif;
        mTwoDbit = twoDbit;
        mActivity = context;
        shareResultListener = listener;

        topView = wholeView.findViewById(R.id.share_layout_topview);
        View bottomView = wholeView.findViewById(R.id.bottom_share);

        // initWholeViewWidgets reads the isGif field, so isGif has to be assigned above before
        // this call.
        initWholeViewWidgets(topView, bottomView, bmData, mTwoDbit);

        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        mShared = new SimpleSharedHelper();
    }
    /**
     * Binds the card views, fills them from bData, and wires the same five button listeners as
     * initWidgets, but looks them up under the bottom view.
     */
    private void initWholeViewWidgets(View top, View bottom, BitmapData bData, Bitmap twoDbit){
        title = (TextView)top.findViewById(R.id.top_article_item_title);
        summary = (TextView)top.findViewById(R.id.top_article_item_summary);
        lunar = (TextView)top.findViewById(R.id.top_article_item_calendar_lunar);
        day = (TextView)top.findViewById(R.id.top_article_item_calendar_number);
        week = (TextView)top.findViewById(R.id.top_article_item_calendar_week);
        weekEn = (TextView)top.findViewById(R.id.top_article_item_calendar_week_en);
        img = (ImageView)top.findViewById(R.id.top_article_item_img);
        imgCount = (TextView)top.findViewById(R.id.top_article_cout);
        iv_twoDcode = (ImageView)top.findViewById(R.id.top_share_layouttop_twoD);


        // Count, favourite and share controls are hidden on the card, so they do not show in the
        // snapshot; imgCount still receives its text below.
        top.findViewById(R.id.top_article_cout).setVisibility(View.GONE);
        top.findViewById(R.id.top_calendar_fav).setVisibility(View.GONE);
        top.findViewById(R.id.top_calendar_share).setVisibility(View.GONE);

        mWxFriend = bottom.findViewById(R.id.shared_wx_friend);
        mPyq = bottom.findViewById(R.id.shared_pyq);
        mQQ = bottom.findViewById(R.id.shared_qq);
        mQzone = bottom.findViewById(R.id.shared_qzone);
        mCancel = bottom.findViewById(R.id.shared_cancel);

        title.setText(bData.title);
        summary.setText(bData.description);
        lunar.setText(bData.chineseTime);
        day.setText(bData.day);
        week.setText(bData.week);
        weekEn.setText(bData.weekn);

        // The weekday is taken from bData.time in milliseconds, using the default time zone. For
        // example, a time falling on a Sunday gives DAY_OF_WEEK 1 (Calendar.SUNDAY) and the ic_sun
        // background.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(bData.time);
        int dayofWeek = c.get(Calendar.DAY_OF_WEEK);

        View calendarLayout = top.findViewById(R.id.top_calendar_layout);
        setCalendarBg(dayofWeek, calendarLayout);

        // With a null code bitmap, the image view keeps whatever the layout gives it.
        if(twoDbit != null ){
            iv_twoDcode.setImageBitmap(twoDbit);
        }

        if(bData.bm != null){
            img.setBackgroundDrawable(new BitmapDrawable(bData.bm));
        }

        // In GIF mode, any static bitmap set above is cleared and the image loader fetches
        // mHomePageUrl into the view asynchronously.
        if(isGif){
            img.setBackgroundDrawable(null);
            mLoader.displayImage(bData.mHomePageUrl, img);
        }

        // Appending an empty string turns the int into text, so setText takes the CharSequence
        // overload instead of reading the number as a resource id.
        imgCount.setText(bData.count + "");

        mWxFriend.setOnClickListener(this);
        mPyq.setOnClickListener(this);
        mQQ.setOnClickListener(this);
        mQzone.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }
    private void initWidgets(){
        mWxFriend = findViewById(R.id.shared_wx_friend);
        mPyq = findViewById(R.id.shared_pyq);
        mQQ = findViewById(R.id.shared_qq);
        mQzone = findViewById(R.id.shared_qzone);
        mCancel = findViewById(R.id.shared_cancel);

        mWxFriend.setOnClickListener(this);
        mPyq.setOnClickListener(this);
        mQQ.setOnClickListener(this);
        mQzone.setOnClickListener(this);
        mCancel.setOnClickListener(this);

    }
    /**
     * Maps the Calendar weekday constants, 1 (Sunday) through 7 (Saturday), onto per-day
     * drawables; any other value leaves the background untouched.
     */
    private void setCalendarBg(int day, View v){
        switch(day){
            case Calendar.SUNDAY:
                v.setBackgroundResource(R.drawable.ic_sun);
                break;
            case Calendar.MONDAY:
                v.setBackgroundResource(R.drawable.ic_mon);
                break;
            case Calendar.TUESDAY:
                v.setBackgroundResource(R.drawable.ic_tue);
                break;
            case Calendar.WEDNESDAY:
                v.setBackgroundResource(R.drawable.ic_wed);
                break;
            case Calendar.THURSDAY:
                v.setBackgroundResource(R.drawable.ic_thu);
                break;
            case Calendar.FRIDAY:
                v.setBackgroundResource(R.drawable.ic_fri);
                break;
            case Calendar.SATURDAY:
                v.setBackgroundResource(R.drawable.ic_sat);
                break;
        }
    }
    /**
     * Builds a pressed/normal selector, where -1 for either id means no drawable for that state.
     * States match in order, so the pressed-and-enabled entry must precede the enabled-only entry
     * and the empty catch-all.
     */
    private StateListDrawable newSelector(Context context, int idNormal, int idPressed) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
        Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        bg.addState(new int[] { android.R.attr.state_enabled }, normal);
        bg.addState(new int[] {}, normal);
        return bg;
    }
    @Override
    public void onClick(View v) {
        // Any view other than cancel is treated as a share target. The dialog is dismissed in
        // every case, right after the share call returns.
        if(v.getId() != R.id.shared_cancel){
            shareTo(v.getId());
        }

        this.dismiss();
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void shareTo(int shareType){
        // save the bitmap first
        if(topView != null){
            // Card mode captures the card's current look. A null cache aborts with a retry toast
            // and disables the drawing cache.
            topView.buildDrawingCache();
            bitmap = topView.getDrawingCache();
            if(bitmap == null){
                Toast.makeText(mActivity, "正在保存中，请稍后重试", Toast.LENGTH_SHORT).show();
                topView.setDrawingCacheEnabled(false);
                return;
            }
        }

        // In GIF mode nothing is sent until the loader's memory cache holds an entry for the image
        // URL; until then only a retry toast appears, though the dialog still closes.
        if(isGif && getCurrentBitmap4Cache(bData.mHomePageUrl) == null){
            Toast.makeText(mActivity, "正在保存中，请稍后重试", Toast.LENGTH_SHORT).show();
        }else {
            // An id matching none of the four targets sends nothing. Each call gets a fresh
            // DefaultSharedResult around the caller's listener.
            if (shareType == R.id.shared_wx_friend) {
                mShared.shared2Weixin(bitmap, mActivity, new DefaultSharedResult(shareResultListener));
            } else if (shareType == R.id.shared_pyq) {
                mShared.shared2WeixinCircle(bitmap, mActivity, new DefaultSharedResult(shareResultListener));
            } else if (shareType == R.id.shared_qq) {
                mShared.shared2QQ(bitmap, mActivity, new DefaultSharedResult(shareResultListener));
            } else if (shareType == R.id.shared_qzone) {
                mShared.shared2QQZone(bitmap, mActivity, new DefaultSharedResult(shareResultListener));
            }
        }
    }

    /**
     * Returns the first cached bitmap whose key starts with url, or null. Matching by prefix lets
     * a key that carries extra text after the URL still count.
     */
    private Bitmap getCurrentBitmap4Cache(String url){
        MemoryCache cache = mLoader.getMemoryCache();
        Collection<String> keys = cache.keys();
        for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
            String key = iter.next();
            if(key.startsWith(url)){
                return cache.get(key);
            }
        }

        return  null;
    }

    /**
     * Forwards errors and results to the wrapped listener, or shows a failure or success toast
     * when that listener is null; cancel is ignored.
     */
    private class DefaultSharedResult implements UMShareListener {

        private UMShareListener listener;

        public DefaultSharedResult(UMShareListener listener){
            this.listener = listener;
        }

        @Override
        public void onCancel(SHARE_MEDIA arg0) {}

        @Override
        public void onError(SHARE_MEDIA arg0, Throwable arg1) {
            if(listener == null){
                Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
            }else {
                listener.onError(arg0, arg1);
            }
        }

        @Override
        public void onResult(SHARE_MEDIA arg0) {
            if(listener == null){
                Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
            }else{
                listener.onResult(arg0);
            }
        }
    }

}
