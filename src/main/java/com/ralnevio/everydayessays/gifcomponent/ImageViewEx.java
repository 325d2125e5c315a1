/*
 * An ImageView that loads its picture through ImageLoaderBak and toggles optional loading and
 * error views around each load. setImageUrl records the URL, clears the current picture and shows
 * the loading view. The loader's callback then sets either the GIF drawable or a bitmap, or shows
 * the error view. Two static settings, the bitmap density and whether to animate off screen, apply
 * to every instance.
 */
package com.ralnevio.everydayessays.gifcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.DrawableWrap;
import com.android.volley.toolbox.ImageLoaderBak;

/**
 * Shows a picture by its URL, a GIF animated. The loading view shows while it loads and the error
 * view when it fails.
 */
public class ImageViewEx extends ImageView {
    /**
     * Static, so setClassLevelDensity changes the density for every instance, but only for bitmaps
     * loaded afterwards; bitmaps already shown keep theirs.
     */
    private static int sClassLevelDensity = DisplayMetrics.DENSITY_DEFAULT;
    /**
     * When false, a GIF starts only if the view is on screen when it arrives.
     */
    private static boolean sCanAlwaysAnimate;
    private ImageView mLoadingView;
    private View mErrorView;
    private String mUrl;

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The density the still pictures are taken to be drawn for.
     */
    public static void setClassLevelDensity(int density) {
        sClassLevelDensity = density;
    }

    public static void setCanAlwaysAnimate(boolean canAlwaysAnimate) {
        sCanAlwaysAnimate = canAlwaysAnimate;
    }

    public void setLoadingImage(ImageView loadingView) {
        mLoadingView = loadingView;
    }

    public void setErrorView(View errorView) {
        mErrorView = errorView;
    }

    public void setImageUrl(final String url, ImageLoaderBak loader) {
        mUrl = url;
        // Clearing first keeps a recycled view from showing the previous URL's picture while the
        // new one loads.
        setImageDrawable(null);
        show(mErrorView, false);
        show(mLoadingView, true);
        loader.get(url, new ImageLoaderBak.ImageListener() {
            @Override
            public void onResponse(DrawableWrap wrap) {
                // A recycled view may have been given another URL since.
                if (!url.equals(mUrl)) {
                    return;
                }
                show(mLoadingView, false);
                Drawable gif = wrap.getGif();
                if (gif != null) {
                    setImageDrawable(gif);
                    // A GIF drawable that is not Animatable is still shown, just never started;
                    // with sCanAlwaysAnimate off, a view not on screen keeps its GIF still.
                    if (gif instanceof Animatable && (sCanAlwaysAnimate || isShown())) {
                        ((Animatable) gif).start();
                    }
                } else {
                    Bitmap bitmap = wrap.getBitmap();
                    // The view scales the bitmap from this density to the screen's; e.g. at
                    // DENSITY_DEFAULT (160) on a 320 dpi screen, a bitmap 100 pixels wide is drawn
                    // 200 pixels wide.
                    bitmap.setDensity(sClassLevelDensity);
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same URL check as in onResponse, so a late failure for an old URL leaves the
                // views of the new load alone.
                if (url.equals(mUrl)) {
                    show(mLoadingView, false);
                    show(mErrorView, true);
                }
            }
        });
    }

    /**
     * Either view may never have been set, so a null view is skipped.
     */
    private static void show(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
