/*
 * Shows a grid of favourites, either single images or calendar articles, chosen by the type
 * argument. Creating the view asks the local cache for the matching list. The cache callback wraps
 * images into one-image articles when needed and installs a fresh adapter. In image mode a local
 * broadcast receiver adds or removes grid items as images are favourited or unfavourited
 * elsewhere; it is registered once the activity exists and unregistered on destroy. Tapping an
 * item opens the gallery with either that article or all favourited images plus the tapped
 * position.
 */
package com.ralnevio.everydayessays.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.everydayessays.Article;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.data.ArticleData;
import com.ralnevio.everydayessays.data.ImageData;
import com.ralnevio.everydayessays.gifcomponent.ImageLoaderCreateorGif;
import com.ralnevio.everydayessays.gifcomponent.ImageViewEx;
import com.ralnevio.everydayessays.utils.ELog;
import com.ralnevio.everydayessays.utils.ImageLoaderCreateor;
import com.ralnevio.everydayessays.utils.LocalCache;
import com.ralnevio.everydayessays.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class FavCalendarListFragment extends Fragment implements LocalCache.OnLoadCacheResponse,
        AdapterView.OnItemClickListener {
    /**
     * Values of the TYPE argument. The receiver, the click handling and the cache request each
     * test for FAV_TYPE_IMG, and any other value takes the calendar path there.
     */
    public static final int FAV_TYPE_IMG = 0;
    public static final int FAV_TYPE_CALENDAR = 1;
    public static final String TYPE = "type";
    /**
     * Local broadcast actions handled only in image mode; each intent carries the ArticleData
     * under the extra "instance".
     */
    public static final String ACTION_ADD_FAV_IMAGE = "action_add_fav_image";
    public static final String ACTION_REMOVE_FAV_IMAGE = "action_remove_fav_image";
    private GridView mGrid;
    /**
     * Universal image loader used for calendar covers and non-gif images; gifs go through the
     * Volley-based loader instead.
     */
    private ImageLoader mLoader = ImageLoaderCreateor.getUniversalImageLoader();
    private CalendarAdapter mAdapter;
    private boolean isLoadData;
    private int type;
    /**
     * Created with the fragment so that the same instance is both registered and later
     * unregistered.
     */
    private FavouriteOptReceiver mFavouriteOptReceiver = new FavouriteOptReceiver();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fav_page, null);
        mGrid = (GridView) root.findViewById(R.id.grid);
        mGrid.setOnItemClickListener(this);
        // The arguments must carry TYPE. It is read before the cache request because the callbacks
        // and the adapter constructor branch on it.
        type = getArguments().getInt(TYPE);
        if(type == FAV_TYPE_IMG) {
            // The cache answers through onImageResponse or onCalendarResponse on this fragment.
            LocalCache.getInstance().getImageCache(this);
        }else {
            LocalCache.getInstance().getCalendarCache(this);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver exists only in image mode, and onDestroy tests the same condition, so
        // registering and unregistering stay paired.
        if(type == FAV_TYPE_IMG) {
            initReceiver();
        }
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ADD_FAV_IMAGE);
        filter.addAction(ACTION_REMOVE_FAV_IMAGE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFavouriteOptReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(type == FAV_TYPE_IMG) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFavouriteOptReceiver);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCalendarResponse(List<ArticleData> datas) {
        ELog.d("on calendar result "+datas.size());
        fillData(datas);
    }

    @Override
    public void onImageResponse(List<ImageData> images) {
        ELog.d("on image result "+images.size());

        // Each favourite image becomes its own one-image article, so the grid treats both modes
        // alike; mergeImageData later relies on every item holding exactly one image.
        ArrayList<ArticleData> datas = new ArrayList<>();
        for(ImageData img : images) {
            ArticleData data = new ArticleData();
            ArrayList<ImageData> dataImgs = new ArrayList<>();
            dataImgs.add(img);
            data.images = dataImgs;
            data.id = img.url;//用url做为id，用此id判断有无重复，url唯一
            datas.add(data);
        }
        fillData(datas);
    }

    private void fillData(List<ArticleData> datas) {
        // A new adapter replaces any earlier one, so each response redraws the whole grid.
        mAdapter = new CalendarAdapter(datas);
        mGrid.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent i = new Intent(getActivity(), GalleryActivity.class);
        ArticleData data;
        // In image mode the gallery gets one article holding every favourited image, starting at
        // the tapped position. In calendar mode it gets only the tapped article.
        if(type == FAV_TYPE_IMG) {
            data = mergeImageData();//当前收藏的是单独的每一张图片，因为传入的页面是通用页面，图片页面的数据结构并不适合
            i.putExtra("position", pos);
        }else
            data = mAdapter.getItem(pos);
        i.putExtra("instance", data);
        i.putExtra("isfromcalendarlist", true);
        startActivityForResult(i, 888);
    }

    private ArticleData mergeImageData() {
        ArticleData data = new ArticleData();
        ArrayList<ImageData> imageList = new ArrayList<>();
        // Walks the adapter in display order, so gallery index pos is the tapped grid cell; for
        // example, three favourites give a three-image list.
        for(int i=0; i<mAdapter.getCount(); i++) {
            ArticleData ad = mAdapter.getItem(i);
            imageList.add(ad.images.get(0));
        }
        data.images = imageList;
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Keeps a favourite_item row's child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private ImageView img;
        private TextView title;
        private ImageViewEx ivEX;
        private ImageView errorIv;

        private void init(View root) {
            img = (ImageView) root.findViewById(R.id.img);
            title = (TextView) root.findViewById(R.id.title);
            ivEX= (ImageViewEx) root.findViewById(R.id.FavFragment_item_gif);
            errorIv= (ImageView) root.findViewById(R.id.FavFragment_item_gif_item_loading_view);
        }
    }

    private class CalendarAdapter extends ArrayAdapter<ArticleData> implements ImageLoadingListener {
        private boolean isCalendar;//是否日历的标记
        public CalendarAdapter(List<ArticleData> objects) {
            super(getActivity(), 0, objects);
            // Fixed at construction from type; it decides for every row between the
            // title-and-cover layout and the image layout.
            isCalendar = FAV_TYPE_CALENDAR == type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in; otherwise its holder
            // comes from the view's tag.
            if(convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.favourite_item, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            ArticleData data = getItem(position);
            // Calendar rows show the title and cover. The image is cleared before loading so a
            // recycled row does not briefly show the previous cover.
            if(isCalendar) {
                holder.title.setVisibility(View.VISIBLE);
                holder.ivEX.setVisibility(View.INVISIBLE);
                holder.img.setVisibility(View.VISIBLE);
                holder.title.setText(data.title);
                holder.img.setImageBitmap(null);
                mLoader.displayImage(data.cover, holder.img, this);
            }else {
                // Only the article's first image is shown. The unused view is set invisible rather
                // than gone, so the row keeps its layout.
                if(Utils.isGif(data.images)){//判断是否是gif动画
                    holder.ivEX.setErrorView(holder.errorIv);
                    holder.ivEX.setVisibility(View.VISIBLE);
                    holder.img.setVisibility(View.INVISIBLE);
                    // Gifs load through the shared Volley-based loader and its memory cache, with
                    // failures shown in errorIv.
                    holder.ivEX.setImageUrl(data.images.get(0).url, ImageLoaderCreateorGif.getImageLoader(Article.S_CTX));
                }else{
                    holder.ivEX.setVisibility(View.INVISIBLE);
                    holder.img.setVisibility(View.VISIBLE);
                    holder.img.setImageBitmap(null);
                    mLoader.displayImage(data.images.get(0).url, holder.img, this);
                }

            }
            return convertView;
        }

        /**
         * Removes only the first item whose id equals the given id; an empty or null id does
         * nothing.
         */
        public void removeDataById(String id) {
            if(TextUtils.isEmpty(id)) return;
            ArticleData data;
            for(int i=0; i<getCount(); i++) {
                data = getItem(i);
                if(id.equals(data.id)) {
                    remove(data);
                    break;
                }
            }
        }

        /**
         * Inserts at the top unless an item with the same id is already there. data.id must be
         * non-null, and for image favourites the id is the url.
         */
        public void addData(ArticleData data) {
            boolean contains = false;
            for(int i=0; i<getCount(); i++) {
                ArticleData ad = getItem(i);
                if(data.id.equals(ad.id)) {
                    contains = true;
                    break;
                }
            }
            if(!contains) {
                insert(data, 0);
            }
        }

        /**
         * Starts the frame animation only if the view is not yet visible, so repeated load starts
         * do not restart it.
         */
        private void startAnim(ImageView v) {
            if(v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
                AnimationDrawable frameAnim = (AnimationDrawable) getResources()
                        .getDrawable(R.drawable.loading_book);
                v.setImageDrawable(frameAnim);
                frameAnim.start();
            }
        }

        /**
         * Stops a running animation and hides the view; a view that is already gone is left alone.
         */
        private void stopAnim(ImageView v) {
            if(v.getVisibility() != View.GONE) {
                AnimationDrawable frameAnim = (AnimationDrawable) v.getDrawable();
                if(frameAnim != null && frameAnim.isRunning())
                    frameAnim.stop();
                v.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View v) {
            // The loading view is looked up among the image view's siblings through its parent.
            ImageView iv = (ImageView) ((View)v.getParent()).findViewById(R.id.fav_item_loading_view);
            startAnim(iv);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ImageView iv = (ImageView) ((View)view.getParent()).findViewById(R.id.fav_item_loading_view);
            stopAnim(iv);
        }

        @Override
        public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
            ImageView iv = (ImageView) ((View)v.getParent()).findViewById(R.id.fav_item_loading_view);
            stopAnim(iv);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    private class FavouriteOptReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An add is skipped by addData when the id is already present. A remove goes through
            // ArrayAdapter.remove, which matches the object by ArticleData.equals.
            ArticleData data = (ArticleData) intent.getSerializableExtra("instance");
            if(ACTION_ADD_FAV_IMAGE.equals(intent.getAction())) {
                mAdapter.addData(data);
            }else if(ACTION_REMOVE_FAV_IMAGE.equals(intent.getAction())) {
                mAdapter.remove(data);//这里的data是位于收藏list上的image
            }
        }
    }
}
