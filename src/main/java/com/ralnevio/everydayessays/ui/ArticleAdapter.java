/*
 * Backs a ViewPager of daily article pages: each ArticleData in the list becomes either a cover
 * page or a calendar-style card showing the date, weekday, lunar text, title, summary and a cover
 * image. instantiateItem chooses the layout, getView fills the card and routes its taps to this
 * adapter's onClick, and the image loader reports back through the ImageLoadingListener methods to
 * start and stop a loading animation. Taps open the gallery, an ad link, the fortune screen, a
 * date picker, or a share dialog whose QR code bitmap is built on a background task. Several
 * fields are scratch state that each getView or showDialog call overwrites, so a later read sees
 * values from the most recent call.
 */
package com.ralnevio.everydayessays.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.ralnevio.everydayessays.Article;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.data.ArticleData;
import com.ralnevio.everydayessays.data.BitmapData;
import com.ralnevio.everydayessays.data.ImageData;
import com.ralnevio.everydayessays.data.ShareInfo;
import com.ralnevio.everydayessays.utils.Creat2DCode;
import com.ralnevio.everydayessays.utils.DeviceUtil;
import com.ralnevio.everydayessays.utils.ImageLoaderCreateor;
import com.ralnevio.everydayessays.utils.LocalCache;
import com.ralnevio.everydayessays.utils.SharedDialog;
import com.ralnevio.everydayessays.utils.Utils;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as both the pager adapter and the shared click and image-loading listener for every page it
 * builds, so one instance handles events from all pages and tells them apart by view id and view
 * tags.
 */
@SuppressLint("SimpleDateFormat") public class ArticleAdapter extends PagerAdapter implements OnClickListener,
        ImageLoadingListener
{

    /**
     * When true, every card shows a back button whose tap finishes the hosting activity.
     */
    private boolean mIsDetail;

    private List<View> mPageContainer = new ArrayList<View>();
    private int pMonth;
    private int starYear;
    private String dateUrl;
    private Calendar c;
    private long time;
    private int dayofWeek;
    private String weekEn;
    private Activity mCtx;

    /**
     * Shared Universal Image Loader instance; displayImage calls pass this adapter as the
     * listener, which drives the loading animation.
     */
    private ImageLoader mLoader = ImageLoaderCreateor.getUniversalImageLoader();

    private List<ArticleData> mDatas;
    private LayoutInflater mInflater;
    /**
     * Full weekday name in the default locale, applied to a page's publish time in milliseconds.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat week = new SimpleDateFormat("EEEE");
    /**
     * Two-digit day of month, so day five is shown as 05.
     */
    private SimpleDateFormat day = new SimpleDateFormat("dd");

    private ViewHolder holder;
    private BitmapData bData;
    private String constellationEng;
    private String constellationChi;

    private int mChildCount = 0;
    private static final int PAGE_CACHE_LIMIT = 15;
    /**
     * The three constellation arrays are read in parallel with the same 0 to 11 index, which
     * getView computes from the publish month and day.
     */
    private String[] starChi;
    private String[] constellationArr;
    /**
     * Per-index day thresholds: a publish day below the threshold moves the constellation index
     * back by one.
     */
    private int[] constellationEdgeDay;

    private SettingClickListener mSettingClickListener;

    private View.OnClickListener mOnCalendarViewClick;

    /**
     * Loads the constellation resources through the static Article.S_CTX context rather than the
     * activity, and keeps the caller's list itself, so later add and remove calls change that
     * list.
     */
    public ArticleAdapter(Activity act, List<ArticleData> datas)
    {
        starChi = Article.S_CTX.getResources().getStringArray(R.array.starChiArray);
        constellationArr = Article.S_CTX.getResources().getStringArray(R.array.starEngArray);
        constellationEdgeDay = Article.S_CTX.getResources().getIntArray(R.array.starEdgeDay);
        mCtx = act;
        mDatas = datas;
        mInflater = LayoutInflater.from(act);
        // getCoverView attaches this listener to each cover's setting button.
        mSettingClickListener = new SettingClickListener();
    }

    /**
     * Same setup as the first constructor, plus the detail flag. The final notifyDataSetChanged
     * also records the current count in mChildCount.
     */
    public ArticleAdapter(Activity act, List<ArticleData> datas, boolean isDetail)
    {
        starChi = Article.S_CTX.getResources().getStringArray(R.array.starChiArray);
        constellationArr = Article.S_CTX.getResources().getStringArray(R.array.starEngArray);
        constellationEdgeDay = Article.S_CTX.getResources().getIntArray(R.array.starEdgeDay);
        mCtx = act;
        mDatas = datas;
        mIsDetail = isDetail;
        mInflater = LayoutInflater.from(act);
        notifyDataSetChanged();
    }

    public void setOnCalendarViewClick(OnClickListener onCalendarViewClick)
    {
        this.mOnCalendarViewClick = onCalendarViewClick;
    }

    /**
     * Returns true as soon as one image URL ends in the three characters gif. The check is
     * case-sensitive, and a URL shorter than three characters makes substring throw.
     */
    private boolean isGif(List<ImageData> imgs)
    {
        if (imgs != null)
        {
            for (ImageData it : imgs)
            {
                String url = it.url;
                String lastThree = url.substring(url.length() - 3);
                if ("gif".equals(lastThree))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    public ArticleData getItem(int position)
    {
        // Prints the position to standard output on every lookup, and getView calls this for each
        // page it builds.
        System.out.println("===position===" + position);
        // An index outside the list throws, because List.get does the bounds check.
        return mDatas.get(position);
    }

    /**
     * A null list is ignored, and no change is signalled for it.
     */
    public void addAll(List<ArticleData> list)
    {
        if (list != null)
        {
            mDatas.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void add(ArticleData data)
    {
        mDatas.add(data);
        notifyDataSetChanged();
    }

    public void add(int pos, ArticleData data)
    {
        mDatas.add(pos, data);
        notifyDataSetChanged();
    }

    /**
     * 插入多项数据
     */
    public void insertAll(List<ArticleData> dataAll)
    {
        ArticleData backCover = getItem(getCount() - 1);
        mDatas.remove(getCount() - 1);

        for (ArticleData data : dataAll)
        {
            mDatas.add(0, data);
        }
        mDatas.add(backCover);

        notifyDataSetChanged();
    }

    /**
     * Builds one calendar card: it inflates a fresh layout, derives the date parts and the
     * constellation from the publish string, styles the card by weekday, fills the texts, and tags
     * views with the data that onClick later reads back. Ad entries show the ad image and label
     * and hide the button row, while other entries show the image count and load the cover.
     */
    @SuppressLint("ShowToast")
    public View getView(int position)
    {
        View itemView = mInflater.inflate(R.layout.article_item, null);
        ArticleData data = getItem(position);
        if (data == null)
        {
            // A null entry is replaced by the error article, so the code below can read its
            // fields.
            data = ArticleData.newErrorArticleData();
        }
        System.out.println("create new view =" + position + " current time = " + data.publish);
        boolean hasGif = Utils.isGif(data.images);
        holder = (ViewHolder) itemView.getTag();
        if (null == holder)
        {
            holder = new ViewHolder();
            holder.initView(itemView);
            itemView.setTag(holder);
        }

        // Publish time in milliseconds; the Calendar, the weekday and both SimpleDateFormat
        // outputs are all derived from it.
        time = Utils.date2Long(data.publish);

        // The first ten characters must be yyyy-MM-dd. Dropping the dashes gives yyyyMMdd, which
        // the constellation code below cuts into year, month and day by position.
        dateUrl = data.publish.substring(0, 10).replace("-", "");
        // The tag set here is replaced further down by the ArticleData, which is what onClick's
        // fortune case casts the tag to.
        holder.bt_tfortune.setTag(dateUrl);

        c = Calendar.getInstance(Locale.getDefault());
        holder.calendarLayout.setTag(data);
        holder.calendarLayout.setOnClickListener(this);
        c.setTimeInMillis(time);
        // Calendar.MONTH is zero-based, 0 to 11, which is the range parseMonth accepts.
        int month = c.get(Calendar.MONTH);
        dayofWeek = c.get(Calendar.DAY_OF_WEEK);

        // 星座部分
        starYear = Integer.parseInt(dateUrl.substring(0, 4));
        pMonth = Integer.parseInt(dateUrl.substring(4, 6));
        int starday = Integer.parseInt(dateUrl.substring(6));
        // Maps the one-based month to a constellation index: January gives 10, February gives 11,
        // and March to December give 0 to 9. For month 3 and day 5 the index is 0, and if 5 is
        // below constellationEdgeDay[0] it drops to -1, which the else branch below wraps to index
        // 11. For month 1 a low day moves 10 to 9.
        int starM = pMonth == 1 ? 10 : (pMonth == 2 ? 11 : pMonth - 3);
        if (starday < constellationEdgeDay[starM])
        {
            starM = starM - 1;
        }
        if (starM >= 0)
        {
            constellationEng = constellationArr[starM];
            constellationChi = starChi[starM];
        }
        else
        {
            constellationEng = constellationArr[11];
            constellationChi = starChi[11];
        }
        // 日历样式
        setCalendarBg(dayofWeek, holder.calendarLayout, holder.bt_tfortune);

        // Despite the weekEn name, this holds the three-letter month abbreviation from parseMonth.
        weekEn = parseMonth(month);

        holder.lunar.setText(data.chineseTime);
        holder.summary.setText(data.description);
        holder.title.setText(data.title);
        holder.weekEn.setText(weekEn);

        holder.week.setText(week.format(time));
        holder.day.setText(day.format(time));

        holder.mFav.setTag(data);
        holder.mFav.setOnClickListener(this);

        holder.mShare.setOnClickListener(this);

        // The favourite box starts from the local cache. Its click handler then writes the user's
        // change back to the cache.
        holder.mFav.setChecked(LocalCache.getInstance().isFavouriteCalendar(data.id));
        holder.img.setImageBitmap(null);
        holder.img.setOnClickListener(this);

        holder.day.setOnClickListener(this);

        holder.bt_tfortune.setOnClickListener(this);
        // onClick's tf_bt_ft case reads this ArticleData tag to build the fortune date.
        holder.bt_tfortune.setTag(data);
        holder.day.setOnClickListener(this);

        // The image uses the keyed tag, tag_first, which onClick's article_item_img case reads.
        holder.img.setTag(R.id.tag_first, data);
        // The share button carries the whole page view as its plain tag and the data under
        // tag_first; the share click reads only the tag_first value.
        holder.mShare.setTag(itemView);
        holder.mShare.setTag(R.id.tag_first, data);

        if (mIsDetail)
        {
            holder.iv_back_detail.setVisibility(View.VISIBLE);
            holder.iv_back_detail.setOnClickListener(this);
        }
        else
        {
            holder.iv_back_detail.setVisibility(View.GONE);
            holder.iv_back_detail.setOnClickListener(null);
        }

        if (data.isAd)
        {
            holder.rl_button.setVisibility(View.GONE);
            holder.adLabel.setVisibility(View.VISIBLE);
            holder.imgCount.setVisibility(View.GONE);
            // Ads load their own image URL, stuffurl, not the cover, and the image tap opens the
            // ad's link.
            mLoader.displayImage(data.stuffurl, holder.img, this);
        }
        else
        {
            // INVISIBLE rather than GONE, so the gif badge keeps its space in the layout.
            holder.iv_gif.setVisibility(hasGif ? View.VISIBLE : View.INVISIBLE);
            holder.imgCount.setVisibility(View.VISIBLE);
            holder.adLabel.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
            // A null image list is counted as zero.
            holder.imgCount.setText((data.images == null ? 0 : data.images.size()) + "");
            if (data.images != null && data.images.size() > 0 && data.images.get(0) != null)
            {
                // The first image entry only decides whether anything is loaded; the bitmap shown
                // is data.cover.
                mLoader.displayImage(data.cover, holder.img, this);
            }
            else
            {
                // Without an image, the tap listener is removed so that onClick never builds
                // gallery data for an entry with no images.
                holder.img.setOnClickListener(null);
                holder.img.setImageBitmap(null);
            }
        }
        return itemView;
    }

    /**
     * Returns the English three-letter abbreviation for a zero-based month, so 0 gives Jan and 11
     * gives Dec. Any other value returns an empty string.
     */
    private String parseMonth(int month)
    {
        String weekEn = "";
        switch (month)
        {
            case 0:
                weekEn = "Jan";
                break;
            case 1:
                weekEn = "Feb";
                break;
            case 2:
                weekEn = "Mar";
                break;
            case 3:
                weekEn = "Apr";
                break;
            case 4:
                weekEn = "May";
                break;
            case 5:
                weekEn = "Jun";
                break;
            case 6:
                weekEn = "Jul";
                break;
            case 7:
                weekEn = "Aug";
                break;
            case 8:
                weekEn = "Sep";
                break;
            case 9:
                weekEn = "Oct";
                break;
            case 10:
                weekEn = "Nov";
                break;
            case 11:
                weekEn = "Dec";
                break;
        }
        return weekEn;
    }

    /**
     * Each weekday gets its own card background and its own pressed and normal pair for the
     * fortune button; the button's drawable is built fresh on each call.
     */
    private void setCalendarBg(int dayofWeek, View v, View bt)
    {
        switch (dayofWeek)
        {
            case Calendar.SUNDAY:
                v.setBackgroundResource(R.drawable.ic_sun);
                bt.setBackgroundDrawable(newSelector(mCtx, R.drawable.ic_tf_sun1, R.drawable.ic_tf_sun2));
                break;
            case Calendar.MONDAY:
                v.setBackgroundResource(R.drawable.ic_mon);
                bt.setBackgroundDrawable(newSelector(mCtx, R.drawable.ic_tf_mon1, R.drawable.ic_tf_mon2));
                break;
            case Calendar.TUESDAY:
                v.setBackgroundResource(R.drawable.ic_tue);
                bt.setBackgroundDrawable(newSelector(mCtx, R.drawable.ic_tf_tue1, R.drawable.ic_tf_tue2));
                break;
            case Calendar.WEDNESDAY:
                v.setBackgroundResource(R.drawable.ic_wed);
                bt.setBackgroundDrawable(newSelector(mCtx, R.drawable.ic_tf_wed1, R.drawable.ic_tf_wed2));
                break;
            case Calendar.THURSDAY:
                v.setBackgroundResource(R.drawable.ic_thu);
                bt.setBackgroundDrawable(newSelector(mCtx, R.drawable.ic_tf_thu1, R.drawable.ic_tf_thu2));
                break;
            case Calendar.FRIDAY:
                v.setBackgroundResource(R.drawable.ic_fri);
                bt.setBackgroundDrawable(newSelector(mCtx, R.drawable.ic_tf_fri1, R.drawable.ic_tf_fri2));
                break;
            case Calendar.SATURDAY:
                v.setBackgroundResource(R.drawable.ic_sat);
                bt.setBackgroundDrawable(newSelector(mCtx, R.drawable.ic_tf_sat1, R.drawable.ic_tf_sat2));
                break;
        }
    }

    /**
     * Passing -1 for an id gives no drawable for that state. A StateListDrawable uses the first
     * state set that matches, so pressed-and-enabled must be added before enabled alone, and the
     * empty set last is the fallback for disabled views.
     */
    private StateListDrawable newSelector(Context context, int idNormal, int idPressed)
    {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
        Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
        bg.addState(new int[]
        { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        bg.addState(new int[]
        { android.R.attr.state_enabled }, normal);
        bg.addState(new int[]
        {}, normal);
        return bg;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ArticleData data = getItem(position);
        View content;
        // The two book cover ids get the simple cover layout; every other entry becomes a full
        // calendar card.
        if (ArticleData.BOOK_BACK_COVER.equals(data.id) || ArticleData.BOOK_COVER.equals(data.id))
            content = getCoverView(data);
        else
            content = getView(position);

        // Turns on the drawing cache for each page, cover or card.
        content.setDrawingCacheEnabled(true);
        container.addView(content);
        return content;
    }

    /**
     * Shows the back-cover drawable for the back-cover id and the front-cover drawable otherwise.
     * In both cases the setting button opens SettingActivity.
     */
    private View getCoverView(ArticleData data)
    {
        View coverView = mInflater.inflate(R.layout.cover, null);
        ImageView img = (ImageView) coverView.findViewById(R.id.article_item_img);
        coverView.findViewById(R.id.setting).setOnClickListener(mSettingClickListener);
        if (ArticleData.BOOK_BACK_COVER.equals(data.id))
            img.setBackgroundResource(R.drawable.back_cover);
        else
            img.setBackgroundResource(R.drawable.cover);

        return coverView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        View view = (View) object;
        // Removes only the view; nothing else is kept per page, so a page shown again is rebuilt
        // by instantiateItem.
        container.removeView(view);
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v)
    {
        // Each case depends on the tags getView set on that view, so changes to the tagging there
        // must be matched here.
        final int id = v.getId();
        switch (id)
        {
            case R.id.iv_back_detail:
                mCtx.finish();
                break;
            case R.id.article_item_img:
                ArticleData data = (ArticleData) v.getTag(R.id.tag_first);
                if (data.isAd)
                {
                    Uri uri = Uri.parse(data.curl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mCtx.startActivity(intent);
                }
                else
                {
                    // Formats the publish time for the gallery's BitmapData, which carries it as
                    // the QR time argument.
                    String imgTime = Utils.formatDateyyMMddTimeZone(data.publish);

                    bData = newBitmapData(data, imgTime);
                    Intent i = new Intent(mCtx, GalleryActivity.class);
                    i.putExtra("instance", data);
                    i.putExtra("bitmapdata", bData);
                    mCtx.startActivity(i);
                }
                break;
            case R.id.calendar_fav:
                ArticleData fData = (ArticleData) v.getTag();
                // A CheckBox has already toggled when its click listener runs, so isChecked is the
                // new state: checked stores the entry under its id, and unchecked removes it.
                if (((CheckBox) v).isChecked())
                {
                    LocalCache.getInstance().putCalendarCache(fData.id, fData);
                }
                else
                {
                    LocalCache.getInstance().removeCalendarCache(fData.id);
                }
                break;

            case R.id.calendar_share:
                ArticleData shareData = (ArticleData) v.getTag(R.id.tag_first);
                String share2DTime = Utils.formatDateyyMMddTimeZone(shareData.publish);
                // The QR bitmap is not in this BitmapData; the background task creates it from
                // share2DTime and passes it to the dialog on its own.
                BitmapData shareBData = newBitmapData(shareData, null);

                showDialogTask task = new showDialogTask(shareData.cover, mCtx, shareBData);
                task.execute(share2DTime);
                break;

            case R.id.calendar_layout:
                // The calendar area and the day number both open the same date picker.
                showDialog();
                break;
            case R.id.article_item_calendar_number:
                showDialog();
                break;
            case R.id.tf_bt_ft:
                ArticleData fortuneData = (ArticleData) v.getTag();
                // The fortune screen receives the publish date formatted by
                // Utils.formatDateyyMMddTimeZone under the extra key date.
                String urlTime = Utils.formatDateyyMMddTimeZone(fortuneData.publish);
                Intent i = new Intent(mCtx, TodayFortune.class);
                Bundle bundle = new Bundle();
                bundle.putString("date", urlTime);
                i.putExtras(bundle);
                mCtx.startActivity(i);
                break;

            default:
                break;
        }

    }

    /**
     * The card data of the tapped page. Recomputed from the page's own data instead of the time,
     * weekEn and dayofWeek fields, which hold values from the last page getView built.
     */
    private BitmapData newBitmapData(ArticleData shareData, String twoDCodeTime)
    {
        long time = Utils.date2Long(shareData.publish);
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(time);
        int month = c.get(Calendar.MONTH);
        int dayofWeek = c.get(Calendar.DAY_OF_WEEK);
        String weekEn = parseMonth(month);
        BitmapData shareBData = new BitmapData(dayofWeek, shareData.chineseTime, shareData.description,
                shareData.title, weekEn, week.format(time), day.format(time),
                shareData.images.size(), null, shareData.cover, twoDCodeTime);
        shareBData.setTime(time);
        return shareBData;
    }

    /**
     * Builds the share QR code off the main thread, then shows the share dialog or a toast on the
     * main thread. The cover URL and BitmapData are kept from the constructor, and the publish
     * time arrives as the single execute argument.
     */
    private class showDialogTask extends AsyncTask<String, Void, Bitmap>
    {
        private String mImageUrl;
        private Activity mActivity;
        private BitmapData mBdata;

        public showDialogTask(String url, Activity act, BitmapData bd)
        {
            mImageUrl = url;
            mActivity = act;
            mBdata = bd;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            Bitmap bitmap = null;
            String urlTime = params[0];
            if (urlTime != null)
            {
                // The QR bitmap is square, one sixth of the device width on each side.
                int w = DeviceUtil.getIntWidth() / 6;
                String codeUrl = String.format("http://share.example/share?publish=%s", urlTime);

                // Passed to Creat2DCode together with the bitmap size, under whichever storage
                // root getFileRoot returns.
                String filePath = getFileRoot(mActivity) + File.separator + "qr_share.jpg";
                try
                {
                    bitmap = Creat2DCode.getTwoDbitmap(codeUrl, w, w, filePath);
                }
                catch (WriterException e)
                {
                    e.printStackTrace();
                }
            }

            // Stays null when no time was passed or the encoder threw WriterException, and a null
            // result makes onPostExecute show the toast.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (result != null)
            {
                // The cover URL is set on the BitmapData only once a bitmap exists, just before
                // the dialog is built.
                mBdata.gifUrl = mImageUrl;
                SharedDialog gifD = new SharedDialog(mActivity, mBdata, null, true, result);
                gifD.show();
            }
            else
            {
                // The toast tells the user the image is not ready yet and asks them to share again
                // later.
                Toast.makeText(mActivity, "图片还未加载完成，请稍后继续分享", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the app's external files directory when external storage is mounted and that directory
     * exists; otherwise it falls back to the internal files directory.
     */
    private String getFileRoot(Context context)
    {
        boolean canUseExternal = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (canUseExternal)
        {
            File external = context.getExternalFilesDir(null);
            if (external != null)
            {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Opens a single-date picker set to the current month. The picker is set as the dialog content
     * only after show(), because showing an AlertDialog installs its own layout in the window and
     * would replace content set earlier.
     */
    @SuppressLint("NewApi")
    private void showDialog()
    {
        final AlertDialog dialog = new AlertDialog.Builder(mCtx).create();
        dialog.show();
        final DatePicker picker = new DatePicker(mCtx);
        // Resets the shared c field to now, and isDateAvailble compares the picked date against
        // it.
        c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // The picker takes a one-based month, while Calendar.MONTH is zero-based.
        month = month + 1;
        picker.setDate(year, month);
        picker.setFestivalDisplay(false);
        picker.setTodayDisplay(true);
        picker.setHolidayDisplay(false);
        picker.setDeferredDisplay(false);
        picker.setMode(DPMode.SINGLE);
        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener()
        {

            @SuppressLint(
            { "ShowToast", "NewApi" })
            @Override
            public void onDatePicked(String date)
            {
                // Only dates up to the current day pass the check; a later date leaves the dialog
                // open and shows a toast.
                if (isDateAvailble(date))
                {
                    Intent i = new Intent();
                    i.setAction("com.ralnevio.everydayessays.ACTION_new_detail");
                    // Starts the detail screen through a custom action. The flags reuse a matching
                    // instance on the back stack and clear the activities above it instead of
                    // stacking another one, and the dialog closes only after a valid pick.
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("date", date);
                    mCtx.startActivity(i);
                    dialog.dismiss();
                }
                else
                    Toast.makeText(mCtx, "查询的日期不存在,请重新选择", Toast.LENGTH_SHORT).show();
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setContentView(picker, params);
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Parses the picker's year-month-day string and returns true when that date is not after the
     * day held in c. For a c of month 3 day 5 in the same year, a pick on month 3 day 6 fails
     * every clause and returns false, while month 2 of any day passes the second clause. A string
     * without exactly three dash-separated parts returns false, and a non-numeric part makes
     * parseInt throw.
     */
    private boolean isDateAvailble(String clickDay)
    {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        month = month + 1;
        String dateStr[] = clickDay.split("-");
        if (dateStr == null || dateStr.length != 3)
        {
            return false;
        }
        else
        {
            int cYear = Integer.parseInt(dateStr[0].trim());
            int cMonth = Integer.parseInt(dateStr[1].trim());
            int cDay = Integer.parseInt(dateStr[2].trim());
            if ((year > cYear) || (year >= cYear && month > cMonth)
                    || (year >= cYear && month >= cMonth && day >= cDay))
            {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unused")
    private ShareInfo convertShareInfo(ArticleData data)
    {
        ShareInfo info = new ShareInfo();
        info.content = data.description;
        info.pyqTitle = data.description;
        info.title = data.title;
        if (data.isAd)
        {
            info.img = data.stuffurl;
        }
        else
        {
            info.img = data.images.get(0).url;
        }
        return info;

    }

    /**
     * Opens SettingActivity from any cover's setting button; being an inner class, it uses the
     * adapter's activity.
     */
    private class SettingClickListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Intent i = new Intent(mCtx, SettingActivity.class);
            mCtx.startActivity(i);
        }

    }

    /**
     * Caches the card's child views after the first lookup. initView must run before any field is
     * used, since every field starts null.
     */
    public static class ViewHolder
    {

        private CheckBox mFav;
        private View mShare;
        private ImageView img;
        private TextView week, day, title, summary, lunar, imgCount, weekEn;
        private View shareLayout;
        private View adLabel;
        private View calendarLayout;
        public Button bt_tfortune;
        private View rl_button;
        private ImageView iv_back_detail;
        private ImageView iv_gif;
        private ImageView iv_share_twoD;
        private ImageView iv_share_logo;

        private void initView(View itemView)
        {
            calendarLayout = itemView.findViewById(R.id.calendar_layout);
            title = (TextView) itemView.findViewById(R.id.article_item_title);
            summary = (TextView) itemView.findViewById(R.id.article_item_summary);
            lunar = (TextView) itemView.findViewById(R.id.article_item_calendar_lunar);
            day = (TextView) itemView.findViewById(R.id.article_item_calendar_number);
            week = (TextView) itemView.findViewById(R.id.article_item_calendar_week);
            weekEn = (TextView) itemView.findViewById(R.id.article_item_calendar_week_en);
            img = (ImageView) itemView.findViewById(R.id.article_item_img);
            mFav = (CheckBox) itemView.findViewById(R.id.calendar_fav);
            mShare = itemView.findViewById(R.id.calendar_share);
            // Lets a long summary scroll inside its TextView instead of being cut off.
            summary.setMovementMethod(ScrollingMovementMethod.getInstance());
            shareLayout = itemView.findViewById(R.id.share_layout);
            adLabel = itemView.findViewById(R.id.ad_label);
            imgCount = (TextView) itemView.findViewById(R.id.article_cout);
            bt_tfortune = (Button) itemView.findViewById(R.id.tf_bt_ft);
            rl_button = itemView.findViewById(R.id.rl_bn);
            iv_back_detail = (ImageView) itemView.findViewById(R.id.iv_back_detail);
            iv_gif = (ImageView) itemView.findViewById(R.id.article_item_gif);
            iv_share_twoD = (ImageView) itemView.findViewById(R.id.share_layout_twoD);
            iv_share_logo = (ImageView) itemView.findViewById(R.id.share_layout_logo);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view)
    {
    }

    @Override
    public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage)
    {
        // v is the ImageView passed to displayImage, and the loading indicator is found as a
        // sibling through its parent, so the layout must keep item_loading_view under the same
        // parent.
        View parent = (View) v.getParent();
        ImageView iv = (ImageView) parent.findViewById(R.id.item_loading_view);
        stopAnim(iv);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
    }

    @Override
    public void onLoadingStarted(String imageUri, View v)
    {
        View parent = (View) v.getParent();
        ImageView iv = (ImageView) parent.findViewById(R.id.item_loading_view);
        startAnim(iv);
    }

    /**
     * Starts the frame animation only when the indicator is not already visible, so repeated start
     * callbacks do not restart it.
     */
    private void startAnim(ImageView v)
    {
        if (v.getVisibility() != View.VISIBLE)
        {
            v.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnim = (AnimationDrawable) Article.S_CTX.getResources().getDrawable(
                    R.drawable.loading_book);
            v.setImageDrawable(frameAnim);
            frameAnim.start();
        }
    }

    /**
     * Stops the animation if it is running and hides the indicator. It assumes the view's drawable
     * is the AnimationDrawable set by startAnim, or null.
     */
    private void stopAnim(ImageView v)
    {
        if (v.getVisibility() != View.GONE)
        {
            AnimationDrawable frameAnim = (AnimationDrawable) v.getDrawable();
            if (frameAnim != null && frameAnim.isRunning())
            {
                frameAnim.stop();
            }
            v.setVisibility(View.GONE);
        }
    }

    public interface setDateCallBack
    {
        public void setDate(int position);
    }

    /**
     * Records the item count in mChildCount before the pager is told about the change.
     */
    @Override
    public void notifyDataSetChanged()
    {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list with this one entry; a null argument leaves the list and the pager
     * unchanged.
     */
    public void clearUp(ArticleData data)
    {
        if (data != null)
        {
            mDatas.clear();
            mDatas.add(data);
            notifyDataSetChanged();
        }
    }
}
