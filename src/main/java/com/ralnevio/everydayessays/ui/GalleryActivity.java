/*
 * Shows an article's images in a full-screen swipeable pager. Each page loads an animated gif into
 * an ImageViewEx or a still image into a zoomable PhotoView through the Universal Image Loader.
 * onCreate reads the article, a BitmapData and a calendar-list flag from the launching intent, and
 * onPageSelected keeps currentPos, the caption, the page counter and the favourite box in step
 * with the visible page. The favourite, save and share buttons all act on the image at currentPos.
 * Saves take the loaded bitmap from the loader's memory cache, or the gif bytes from Volley's disk
 * cache, and write them in background tasks. Shares either open SharedDialog directly or first
 * build a QR code off the main thread.
 */
package com.ralnevio.everydayessays.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.ralnevio.everydayessays.Article;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.api.DepthPageTransformer;
import com.ralnevio.everydayessays.data.ArticleData;
import com.ralnevio.everydayessays.data.BitmapData;
import com.ralnevio.everydayessays.data.ImageData;
import com.ralnevio.everydayessays.data.ShareInfo;
import com.ralnevio.everydayessays.gifcomponent.ImageLoaderCreateorGif;
import com.ralnevio.everydayessays.gifcomponent.ImageViewEx;
import com.ralnevio.everydayessays.utils.Creat2DCode;
import com.ralnevio.everydayessays.utils.DeviceUtil;
import com.ralnevio.everydayessays.utils.FileUtil;
import com.ralnevio.everydayessays.utils.ImageLoaderCreateor;
import com.ralnevio.everydayessays.utils.ImageUtils;
import com.ralnevio.everydayessays.utils.LocalCache;
import com.ralnevio.everydayessays.utils.SharedDialog;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Also listens to LocalCache so the favourite box can be refreshed once the local cache finishes
 * loading, and to photo taps so the bars can be shown or hidden.
 */
public class GalleryActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, LocalCache.LoadCacheCompleteListener, PhotoViewAttacher.OnPhotoTapListener {

    /**
     * Still images are displayed through this instance, and getCurrentBitmap4Cache searches this
     * instance's memory cache, so both must use the same loader for saving and sharing to find the
     * image.
     */
    private ImageLoader mLoader = ImageLoaderCreateor.getUniversalImageLoader();

    private ArticleData mArticleData;
    private GalleryImgAdapter mGalleryImgAdapter;
    /**
     * Index of the visible page, read by every button handler; it starts at 0 and only
     * onPageSelected changes it.
     */
    private int currentPos;
    private CheckBox mFav;
    private ImageView iv_save;
    private ImageView iv_share;
    private ViewPager mViewPager;
    private Animation topOut;
    private Animation bottomOut;
    private Animation topIn;
    private Animation bottomIn;
    private View bottomBar;
    private View topLayout;
    private TextView mDescTextView;
    private TextView pageCount;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Boolean> mSaveRecord = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mArticleData = (ArticleData) getIntent().getSerializableExtra("instance");
        bData = (BitmapData) getIntent().getSerializableExtra("bitmapdata");
        fromCalendarList = getIntent().getBooleanExtra("isfromcalendarlist", false);
        // With no images there is nothing to page through, and images.get(0) below would fail, so
        // the activity closes before any view is built.
        if (mArticleData == null || mArticleData.images == null || 0 == mArticleData.images.size()) {
            finish();
            return;
        }
        // These are static settings on ImageViewEx, applied before the adapter creates any gif
        // view.
        ImageViewEx.setClassLevelDensity(DisplayMetrics.DENSITY_DEFAULT);
        ImageViewEx.setCanAlwaysAnimate(true);
        int pos = getIntent().getIntExtra("position", 0);

        bottomOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        bottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        topOut = AnimationUtils.loadAnimation(this, R.anim.top_out);
        topIn = AnimationUtils.loadAnimation(this, R.anim.top_in);
        setContentView(R.layout.gallery);
        topLayout = findViewById(R.id.topbar);
        bottomBar = findViewById(R.id.bottom_bar);
        pageCount = (TextView) findViewById(R.id.gallery_page_count);
        mDescTextView = (TextView) findViewById(R.id.desc);
        mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mDescTextView.setText(mArticleData.images.get(0).title);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // No page can be farther than size-1 from the current one, so the pager keeps every page
        // it has created instead of destroying it on a swipe; loaded images and viewCache entries
        // therefore persist.
        mViewPager.setOffscreenPageLimit(mArticleData.images.size());
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mGalleryImgAdapter = new GalleryImgAdapter(mArticleData.images);
        mViewPager.setAdapter(mGalleryImgAdapter);
        mViewPager.setOnPageChangeListener(this);

        iv_save = (ImageView) findViewById(R.id.save_img);
        iv_share = (ImageView) findViewById(R.id.gallery_share);
        mFav = (CheckBox) findViewById(R.id.gallery_favourite);
        iv_save.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        mFav.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GalleryActivity.this.finish();
            }
        });
        // The counter is 1-based: opening at position 2 of 5 images shows "3/5".
        mViewPager.setCurrentItem(pos);
        pageCount.setText((pos + 1) + "/" + mArticleData.images.size());
        // Matched by the removal in onDestroy.
        LocalCache.getInstance().addLoadCacheCompleteListener(this);
        mFav.setChecked(LocalCache.getInstance().isFavouriteImage(mArticleData.images.get(currentPos).url));

    }

    @Override
    protected void onDestroy() {
        // Unregisters from the LocalCache singleton so its callbacks no longer reach this
        // destroyed activity.
        LocalCache.getInstance().removeLoadCacheCompleteListener(this);
        // The adapter is null when onCreate finished early because there were no images.
        if (mGalleryImgAdapter != null) {
            mGalleryImgAdapter.clearCache();
        }
        super.onDestroy();
    }

    /**
     * Uses the caption's visibility as the bar state. isShown is true only when the caption and
     * all its ancestors are visible, so hiding the bars makes the next call show them again.
     */
    private void toggle() {
        if (mDescTextView.isShown()) {
            bottomBar.startAnimation(bottomOut);
            topLayout.startAnimation(topOut);
            topLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.startAnimation(bottomIn);
            topLayout.startAnimation(topIn);
            topLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks only the last three characters, case-sensitively: "a.gif" is true, while "a.GIF" and
     * "a.gif?x=1" are false; a null URL gives false.
     */
    private boolean isGif(String url) {
        boolean b = false;
        if (url != null) {
            String lastThree = url.substring(url.length() - 3);
            if ("gif".equals(lastThree)) {
                b = true;
            }
        }
        return b;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Every later button press uses this index, so it is stored before the caption, counter
        // and favourite box are updated from the same image.
        currentPos = pos;
        ImageData imgD = mArticleData.images.get(currentPos);
        boolean isChecked = LocalCache.getInstance().isFavouriteImage(imgD.url);
        mFav.setChecked(isChecked);
        mDescTextView.setText(imgD.title);
        pageCount.setText((pos + 1) + "/" + mArticleData.images.size());
    }

    /**
     * Favourite and save form one if/else chain and share is a separate check; each branch uses
     * the image at currentPos.
     */
    @Override
    public void onClick(View v) {
        String url = mArticleData.images.get(currentPos).url;
        if (v.getId() == R.id.gallery_favourite) {
            ImageData img = new ImageData(mArticleData.title, url);
            // The CheckBox has already flipped before onClick runs, so isChecked is the new state.
            // Checked means add, which leaves RESULT_CANCELED; unchecked means remove, which
            // returns the removed url with RESULT_OK.
            if (mFav.isChecked()) {
                LocalCache.getInstance().putImageCache(img.url, img);
                setResult(RESULT_CANCELED);
                sendBroadcast(img, false);
            } else {
                LocalCache.getInstance().removeImageCache(img.url);
                Intent i = new Intent();
                i.putExtra("url", img.url);
                setResult(RESULT_OK, i);
                sendBroadcast(img, true);
            }
        } else if (v.getId() == R.id.save_img) {
            String bitTitle = mArticleData.images.get(currentPos).title;
            // A null entry means this page was never saved; true means a save is still running.
            Boolean isSaving = mSaveRecord.get(currentPos);
            if (isSaving != null && isSaving) {
                Toast.makeText(this, "\u5df2\u4fdd\u5b58", Toast.LENGTH_SHORT).show();
                return;
            }
            // A gif can be saved only once its bytes are in Volley's disk cache. The file name
            // comes from the URL hash: a hash of -12345 gives "-12345.gif".
            if (isGif(url)) {
                if (getCurrentGifCache() != null) {
                    String gifName = url.hashCode() + ".gif";
                    saveGifTask task = new saveGifTask(gifName, currentPos);
                    // Marked before execute so a second tap during the save hits the guard above.
                    mSaveRecord.put(currentPos, true);
                    task.execute(url);
                } else {
                    Toast.makeText(GalleryActivity.this, "\u56fe\u7247\u8fd8\u672a\u52a0\u8f7d\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u8fdb\u884c\u4fdd\u5b58", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A still image must already sit in the loader's memory cache; a missing bitmap
                // gets the toast below instead of a download.
                Bitmap b = getCurrentBitmap4Cache();
                if (b != null) {
                    String cacheName = url.hashCode() + ".jpg";

                    mSaveRecord.put(currentPos, true);
                    SaveImageTask task = new SaveImageTask(cacheName, currentPos);
                    // Caption goes into the extra strip at the bottom, logo watermark at the bottom right
                    Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
                    // The logo is scaled to 5% per side, so a 200x200 resource becomes 10x10.
                    watermark = small(watermark);
                    // This gives the strip for the caption: a 1080x720 image becomes 1080x800
                    // before the text and logo are drawn onto it.
                    b = enlargerBitmap(b);
                    b = ImageUtils.drawTextToLeftBottom(getApplicationContext(), b, bitTitle, 7, Color.WHITE, 0, 5);
                    b = ImageUtils.createWaterMaskRightBottom(getApplicationContext(), b, watermark, 2, 2);
                    task.execute(b);
                } else {
                    Toast.makeText(GalleryActivity.this, "\u56fe\u7247\u8fd8\u672a\u52a0\u8f7d\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u8fdb\u884c\u4fdd\u5b58", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (v.getId() == R.id.gallery_share) {
            // Calendar-list shares send the image bitmap directly, with no QR code and no
            // BitmapData.
            if (fromCalendarList) {
                if (isGif(url)) {
                    // The adapter keeps each page's root view by position. The current page's
                    // drawing cache is what gets shared for a gif.
                    View root = viewCache.get(currentPos);
                    // For a gif this shares the page as currently drawn, so the dialog gets
                    // whichever frame is on screen.
                    root.buildDrawingCache();
                    Bitmap bit = root.getDrawingCache();
                    if (bit != null) {
                        SharedDialog d = new SharedDialog(this, bit, null);
                        d.show();
                    }

                } else {
                    Bitmap calSrc = getCurrentBitmap4Cache();
                    if (calSrc != null) {
                        SharedDialog d = new SharedDialog(this, calSrc, null);
                        d.show();
                    }
                }
            } else {
                // Other shares need bData's time value, which showDialogTask turns into a QR code
                // in the background before opening the dialog.
                String twoDCodeTime = bData.mTwoDCodeTime;
                showDialogTask task = new showDialogTask(v, url, this);
                task.execute(twoDCodeTime);
            }
        }
    }

    /**
     * Reuses qr_share.jpg under the app's file root if it decodes. Otherwise it starts a thread
     * that has Creat2DCode write the file, tries decoding again, and shows a toast if that still
     * yields nothing. The code is square, one sixth of the device width: 1080 gives 180x180.
     */
    private Bitmap get2DCode(String urlTime) {
        int w = DeviceUtil.getIntWidth() / 6;
        String codeUrl = String.format("http://gallery.example/share?publish=%s", urlTime);
        String filePath = getFileRoot(GalleryActivity.this) + File.separator + "qr_share.jpg";
        Bitmap twoDBit = BitmapFactory.decodeFile(filePath);
        if (twoDBit == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Creat2DCode.createQRImage(codeUrl, w, w, null, filePath);
                }
            }).start();
            twoDBit = BitmapFactory.decodeFile(filePath);
            if (twoDBit == null) {
                Toast.makeText(this, "\u751f\u6210\u4e8c\u7ef4\u7801\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        }
        return twoDBit;
    }

    /**
     * Prefers the app-specific external files directory when storage is mounted and that directory
     * is available, and falls back to internal storage otherwise.
     */
    private String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }

        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Writes the composed bitmap to a file named cacheName through FileUtil on a background thread
     * and reports on the UI thread; position says which mSaveRecord entry to clear.
     */
    private class SaveImageTask extends AsyncTask<Bitmap, Void, File> {
        private String cacheName;
        private int position;
	         
	            public SaveImageTask(String cacheName,int position){
	                this.cacheName = cacheName;
	                this.position = position;
	            }
	            @Override
	    	    protected File doInBackground(Bitmap... arg0) {
	    	            File file = null;
	    	            try {
	    	                // With no bitmap argument, file stays null and the failure toast is
	    	                // shown.
	    	                if (arg0 != null && arg0.length != 0 && arg0[0] != null) {
	    	                    file = FileUtil.saveBitmap2LocalCache(arg0[0], cacheName);
	    	                }
	    	            } catch (Exception e) {
	    	                // On an exception the record is cleared here, and onPostExecute clears
	    	                // it again with a null result.
	    	                mSaveRecord.put(position, false);
	    	            }
	    	            return file;
	    	    }
	
	            @Override
	            protected void onPostExecute(File result) {
	                // Cleared on success and failure alike, so the page can be saved again.
	                mSaveRecord.put(position, false);
	                if (result != null) {
	                    Toast.makeText(GalleryActivity.this, "\u56fe\u7247\u5b58\u50a8\u6210\u529f:" + result.getAbsolutePath(), Toast.LENGTH_SHORT).show();
	                } else {
	                    Toast.makeText(GalleryActivity.this, "\u56fe\u7247\u5b58\u50a8\u5931\u8d25", Toast.LENGTH_SHORT).show();
	                }
	            }
	    }

    /**
     * Builds the QR bitmap from the time string in doInBackground. Then, on the UI thread, it
     * checks that the current image has loaded before opening SharedDialog with bData and the QR
     * code.
     */
    private class showDialogTask extends AsyncTask<String, Void, Bitmap> {
        private View mClickV;
        private String mUrl;
        private Activity mActivity;
	         
	            public showDialogTask(View v, String url, Activity activity) {
	                mClickV = v;
	                mUrl = url;
	                mActivity = activity;
	            }
	            @Override
	            protected void onPreExecute() {
	                super.onPreExecute();
	            }
	            @Override
	            protected void onPostExecute(Bitmap result) {
	                // A null QR bitmap, from a null time string or an encoding failure, ends in a
	                // toast and no dialog.
	                if (result != null) {
	                    // Gifs need their bytes in the disk cache and open the dialog with the gif
	                    // flag set to true; still images need their bitmap in memory.
	                    if (isGif(mUrl)) {
	                        byte[] gifByteArray = getCurrentGifCache();
	                        if (gifByteArray == null)
	                        {
	                           Toast.makeText(mActivity, "\u56fe\u7247\u8fd8\u672a\u52a0\u8f7d\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u8fdb\u884c\u5206\u4eab", Toast.LENGTH_SHORT).show();
	                        }else{
                                SharedDialog gifD = new SharedDialog(GalleryActivity.this, bData, null, true, result);
                                gifD.show();
	                        }
	                    } else {
	                        Bitmap bitmap = getCurrentBitmap4Cache();
	                        if (bitmap == null) {
	                            Toast.makeText(mActivity, "\u56fe\u7247\u8fd8\u672a\u52a0\u8f7d\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u8fdb\u884c\u5206\u4eab", Toast.LENGTH_SHORT).show();
	                        }else{
                                // Stores the loaded bitmap in the shared BitmapData so the dialog
                                // receives image and metadata together.
                                bData.bm=bitmap;
                                SharedDialog d = new SharedDialog(mActivity, bData, null,false, result);
                                d.show();
	                        }
                        }
	                } else {
	                    Toast.makeText(mActivity, "\u56fe\u7247\u8fd8\u672a\u52a0\u8f7d\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u7ee7\u7eed\u5206\u4eab", Toast.LENGTH_SHORT).show();
	                }
	            }
	
	            @Override
	    	    protected Bitmap doInBackground(String... arg0) {
	                    Bitmap twoDBit = null;
	                    String pathTime = arg0[0];
	                    // Without a time string no code is built and null is returned.
	                    if(pathTime!=null){
	                        int w = DeviceUtil.getIntWidth() / 6;
	                        String codeUrl = String.format("http://gallery.example/share?publish=%s", pathTime);
	                        String filePath = getFileRoot(mActivity) + File.separator + "qr_share.jpg";
	                        try {
	                            // The file path is passed along with the code URL and size, all
	                            // computed exactly as in get2DCode; a WriterException from
	                            // encoding leaves twoDBit null.
	                            twoDBit = Creat2DCode.getTwoDbitmap(codeUrl, w, w, filePath);
	                        } catch (WriterException e) {
	                            e.printStackTrace();
	                        }
	                    }
	            return twoDBit;
	         }
	}

    /**
     * Copies the raw bytes that Volley cached for the gif URL into a file named cacheName, so the
     * saved file keeps its animation.
     */
    private class saveGifTask extends AsyncTask<String, Void, File> {
        private String cacheName;
        private int position;
        public saveGifTask(String cacheName,int position){
            this.cacheName = cacheName;
            this.position = position;
        }
	         
	            @Override
	            protected void onPostExecute(File result) {
                    mSaveRecord.put(position, false);
	                if (result != null) {
	                    Toast.makeText(GalleryActivity.this, "\u56fe\u7247\u5b58\u50a8\u6210\u529f:" + result.getAbsolutePath(), Toast.LENGTH_SHORT).show();
	                } else {
	                    Toast.makeText(GalleryActivity.this, "\u56fe\u7247\u5b58\u50a8\u5931\u8d25", Toast.LENGTH_SHORT).show();
	                }
	            }
	
	            @Override
	    	    protected File doInBackground(String... arg0) {
	                File file = null;
	                byte[] data;
	                String url = arg0[0];
	                // Each task opens its own DiskBasedCache on Volley's cache directory.
	                // initialize must come before get because a new instance starts with an empty
	                // index until it scans the directory.
	                DiskBasedCache cache = new DiskBasedCache(Volley.getCacheDir(Article.S_CTX));
	                cache.initialize();
	                Cache.Entry entry = cache.get(url);
	                // A missing or zero-length entry leaves file null, which shows the failure
	                // toast.
	                if (entry != null && entry.data != null) {
	                    if (entry.data.length != 0) {
	                        data = entry.data;
	                        try {
	                            file = FileUtil.saveGif2Sdcard(cacheName, data);
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                    }
	
	                }
	                return file;
	         }
	               
	}

    /**
     * Returns the gif bytes Volley holds on disk for the current image, or null when the entry is
     * missing or empty. A fresh cache is initialized on each call for the same reason as in
     * saveGifTask.
     */
    private byte[] getCurrentGifCache() {
        String url = mArticleData.images.get(currentPos).url;
        DiskBasedCache cache = new DiskBasedCache(Volley.getCacheDir(Article.S_CTX));
        cache.initialize();
        Cache.Entry entry = cache.get(url);
        if (entry == null || entry.data == null || entry.data.length == 0) {
            return null;
        }
        return entry.data;
    }

    /**
     * The loader's memory-cache keys begin with the image URL followed by a size suffix, so the
     * URL is matched as a prefix and the first match is returned; null means the image has not
     * been loaded yet.
     */
    private Bitmap getCurrentBitmap4Cache() {
        String url = mArticleData.images.get(currentPos).url;

        MemoryCache cache = mLoader.getMemoryCache();
        Collection<String> keys = cache.keys();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (key.startsWith(url)) {
                return cache.get(key);
            }
        }
        return null;
    }

    // Copies the bitmap onto a canvas 80px taller, leaving a blank strip at the bottom
    public static Bitmap enlargerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = width;
        int newHeight = height + 80;
        // ARGB_8888 bitmaps start fully transparent, so the extra 80-pixel strip below the
        // original stays transparent until something is drawn there.
        Bitmap newb = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(bitmap, 0, 0, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return newb;
    }

    /**
     * Comes from the "bitmapdata" extra; the share path reads mTwoDCodeTime from it and sets bm on
     * it before opening the dialog.
     */
    public BitmapData bData;
    /**
     * Set from the "isfromcalendarlist" extra; it defaults to false, which selects the QR share
     * path.
     */
    private boolean fromCalendarList;

    /**
     * Scales both sides to 5% with filtering: a 400x300 bitmap becomes 20x15.
     */
    private Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.05f, 0.05f); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Wraps the single image in an ArticleData whose id is the image url and sends it by local
     * broadcast. isDelete picks the remove action and otherwise the add action.
     */
    private void sendBroadcast(ImageData img, boolean isDelete) {
        ArticleData data = new ArticleData();
        ArrayList<ImageData> dataImgs = new ArrayList<ImageData>();
        dataImgs.add(img);
        data.images = dataImgs;
        data.id = img.url;
        String s = isDelete ? FavCalendarListFragment.ACTION_REMOVE_FAV_IMAGE
                : FavCalendarListFragment.ACTION_ADD_FAV_IMAGE;
        Intent i = new Intent(s);
        i.putExtra("instance", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Inner class that creates one page per image; it uses the activity's mFav, viewCache, mLoader
     * and toggle directly.
     */
    private class GalleryImgAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener, ImageLoadingListener, View.OnClickListener, ImageLoaderCreateor.SimpleImageLoadingListenerInterface

    {

        private List<ImageData> images;
        /**
         * Overwritten for each page created, so it only reflects the most recently created page.
         */
        private boolean isGifItem;

        public GalleryImgAdapter(List<ImageData> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page's root view, so identity is the match.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(android.view.ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Keeps viewCache limited to pages the pager still holds.
            viewCache.remove(position);
        }

        public void clearCache() {
            viewCache.clear();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = getLayoutInflater().inflate(R.layout.gallery_item, null);
            View errorView = v.findViewById(R.id.funny_item_error_view);
            PhotoView img = (PhotoView) v.findViewById(R.id.gallery_item_img);
            ImageViewEx gifView = (ImageViewEx) v.findViewById(R.id.gallery_item_gif);
            img.setOnPhotoTapListener(this);
            gifView.setOnClickListener(this);

            String url = images.get(position).url;
            // Tags the favourite box with the URL of the page being created, which may be an
            // offscreen page rather than the visible one.
            mFav.setTag(R.id.tag_second, url);
            isGifItem = isGif(url);
            // Gif pages get their own loading indicator and error view and load through the gif
            // image loader. The PhotoView in the same layout is left untouched for them.
            if (isGifItem) {
                gifView.setVisibility(View.VISIBLE);
                ImageView iv = (ImageView) v.findViewById(R.id.gallery_item_loading_view);
                AnimationDrawable frameAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_book);
                iv.setImageDrawable(frameAnim);
                gifView.setLoadingImage(iv);
                gifView.setAdjustViewBounds(true);
                gifView.setImageUrl(url, ImageLoaderCreateorGif.getImageLoader(GalleryActivity.this));
                gifView.setErrorView(errorView);
            } else {
                // The adapter is the loading listener, so onLoadingStarted and onLoadingComplete
                // drive the loading indicator for still images.
                mLoader.displayImage(url, img, this);
            }
            container.addView(v);

            viewCache.put(position, v);
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed after a data-set change,
            // so all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            toggle();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The loading view is found through the image view's parent, so the layout must keep
            // both views under the same parent.
            ImageView iv = (ImageView) ((View) view.getParent()).findViewById(R.id.gallery_item_loading_view);
            stopAnim(iv);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ImageView iv = (ImageView) ((View) view.getParent()).findViewById(R.id.gallery_item_loading_view);
            startAnim(iv);
        }

        private void startAnim(ImageView v) {
            // The visibility check stops a second start from replacing an animation that is
            // already running; each start uses a fresh drawable.
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
                AnimationDrawable frameAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_book);
                v.setImageDrawable(frameAnim);
                frameAnim.start();
            }
        }

        private void stopAnim(ImageView v) {
            // Stops the frame animation only when it is running, then hides the view; an already
            // hidden view is left alone.
            if (v.getVisibility() != View.GONE) {
                AnimationDrawable frameAnim = (AnimationDrawable) v.getDrawable();
                if (frameAnim != null && frameAnim.isRunning()) {
                    frameAnim.stop();
                }
                v.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            toggle();
        }

    }

    /**
     * Re-reads the favourite state of the current image and posts the checkbox update through
     * runOnUiThread, so it also works when LocalCache calls back from a worker thread.
     */
    @Override
    public void onLoadImageComplete() {
        ImageData img = mArticleData.images.get(currentPos);
        final boolean isFav = LocalCache.getInstance().isFavouriteImage(img.url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFav.setChecked(isFav);
            }
        });
    }

    @Override
    public void onLoadCalendarComplete() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results with this request code are forwarded to UMShareAPI; all other results are
        // ignored.
        if (requestCode == 10103) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Falls back to the app name when the article title is empty. An ad uses stuffurl as the
     * image, and anything else uses the first image's URL, so a non-ad article needs at least one
     * image.
     */
    private ShareInfo convertShareInfo(ArticleData data) {
        String title = "";

        if (TextUtils.isEmpty(data.title)) {
            title = getString(R.string.app_name);
        } else {
            title = data.title;
        }

        ShareInfo info = new ShareInfo();
        info.content = data.description;
        info.pyqTitle = data.description;
        info.title = title;
        if (data.isAd) {
            info.img = data.stuffurl;
        } else {
            info.img = data.images.get(0).url;
        }
        return info;
    }

    /**
     * The activity-level photo tap toggles the bars just as the adapter's tap and click handlers
     * do.
     */
    @Override
    public void onPhotoTap(View arg0, float arg1, float arg2) {
        toggle();
    }
}
