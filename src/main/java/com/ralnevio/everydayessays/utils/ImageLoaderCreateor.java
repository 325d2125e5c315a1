/*
 * Sets up one shared Universal Image Loader and supplies ready-made display options for it. The
 * first call to getUniversalImageLoader builds a configuration and initializes the library's
 * process-wide instance with it. That configuration uses a bounded LRU disk cache in the folder
 * getCacheDir returns, an LRU memory cache sized at a quarter of the app's memory class, and three
 * low-priority threads that serve the newest request first. Article.S_CTX must be set before that
 * first call, because the build reads it. Each option method returns a newly built
 * DisplayImageOptions that callers can pass per request.
 */
package com.ralnevio.everydayessays.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.ralnevio.everydayessays.Article;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

public final class ImageLoaderCreateor {
	
	/** 图片圆角的半径(像素). */
	public static final int UNIVERSAL_CORNERRADIUSPIXELS = 8;
	
	private static ImageLoader S_IMAGELOADER;
	/**
	 * Volatile so that a thread passing the unlocked null check in getUniversalImageLoader sees a
	 * fully initialized loader.
	 */
	private static volatile ImageLoader S_UNIVERSAL_IMAGE_LOADER;
	
	private ImageLoaderCreateor() {
	}
	
	/**
	 * Builds lazily on first use with double-checked locking, so buildUniversalImageLoader and the
	 * init call inside it run once even when several threads ask at the same time.
	 */
	public static ImageLoader getUniversalImageLoader() {
		if(S_UNIVERSAL_IMAGE_LOADER == null) {
			synchronized (ImageLoaderCreateor.class) {
				if(S_UNIVERSAL_IMAGE_LOADER == null) {
					S_UNIVERSAL_IMAGE_LOADER = buildUniversalImageLoader();
				}
			}
		}
		return S_UNIVERSAL_IMAGE_LOADER;
	}
	
	private static ImageLoader buildUniversalImageLoader() {
		// getInstance returns the library's singleton, so the init below configures it for every
		// caller.
		ImageLoader imageloader = ImageLoader.getInstance();
		// The disk cache keeps to the size and file count below, in the folder settings measures.
		DiskCache diskCache;
		try {
			// Limits are 100*1024*1024 = 104,857,600 bytes (100 MB) and 200 files, with no reserve
			// folder; this constructor can throw IOException.
			diskCache = new LruDiscCache(getCacheDir(Article.S_CTX), null,
					DefaultConfigurationFactory.createFileNameGenerator(), 100*1024*1024, 200);
		} catch (IOException e) {
			// If the LRU cache cannot be opened, images still go to disk in the same folder, but
			// with no size or file-count limit.
			diskCache = new UnlimitedDiscCache(getCacheDir(Article.S_CTX));
		}
		// Thread priority is NORM_PRIORITY - 2 = 5 - 2 = 3. Decoded bitmaps are capped at 480x800
		// for the memory cache and for disk writes. LIFO order means the most recently requested
		// image is loaded first.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(Article.S_CTX)
		.threadPriority(Thread.NORM_PRIORITY - 2)  
		.threadPoolSize(3)  
        .memoryCacheExtraOptions(480, 800)    
        .diskCacheExtraOptions(480, 800, null)  
        .denyCacheImageMultipleSizesInMemory()  
		.tasksProcessingOrder(QueueProcessingType.LIFO)  
		.memoryCache(new LRULimitedMemoryCache(getMemCacheSizePercent(Article.S_CTX, 0.25f)))  
		.diskCache(diskCache)  
		.diskCacheSize(100*1024*1024)  
		.diskCacheFileCount(200)  
        .defaultDisplayImageOptions(getFadeDisplayImageOption())
        .build();
	
		// The loader must be initialized before any display or load call is made on it.
		imageloader.init(configuration);
		return imageloader;
	}
	
	/**
	 * 渐显效果的DisplayOptions
	 * 
	 * @return DisplayImageOptions
	 */
	public static DisplayImageOptions getFadeDisplayImageOption(){
		// Fades in over 350 ms only for images fetched from the network; images served from the
		// disk or memory cache appear at once.
		FadeInBitmapDisplayer animationDisplayer = new FadeInBitmapDisplayer(350, true, false, false);
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and drops transparency;
		// EXACTLY_STRETCHED scales to the target size and may enlarge small images.
		DisplayImageOptions	options = new DisplayImageOptions.Builder()
		.displayer(animationDisplayer)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.cacheInMemory(true)
		.build();
		return options;
	}
	
	/**
	 * Same as the plain fade options, plus drawable resource ids for the loading, empty-URI and
	 * failed states.
	 */
	public static DisplayImageOptions getCustomFadeDisplayImageOption(int loadingRes, int emptyRes, int failedRes){
		FadeInBitmapDisplayer animationDisplayer = new FadeInBitmapDisplayer(350, true, false, false);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.displayer(animationDisplayer)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageForEmptyUri(emptyRes)
		.showImageOnLoading(loadingRes)
		.showImageOnFail(failedRes)
		.build();
		return options;
	}
	
	private static DisplayImageOptions getDefaultDisplayImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		return options;
	}
	
	/**
	 * Converts a fraction of the app's memory class (in MB) to bytes; for example, class 64 at
	 * 0.25 gives 0.25 * 64 * 1024 * 1024 = 16,777,216. Fractions outside 0.05 to 0.8 throw
	 * IllegalArgumentException.
	 */
	private static int getMemCacheSizePercent(Context context,float percent) {
		if (percent < 0.05f || percent > 0.8f) {
			throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
					+ "between 0.05 and 0.8 (inclusive)");
		}
		return Math.round(percent * getMemoryClass(context) * 1024 * 1024);
	}

	private static int getMemoryClass(Context context) {
		// getMemoryClass gives the per-app heap limit in megabytes.
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
	/**
	 * ImageLoader的默认缓存文件夹
	 * 
	 * @return cache directory
	 */
	public static File getCacheDir(Context context) {
		// Both the LRU disk cache and its fallback in buildUniversalImageLoader take their folder
		// from here.
		String cacheDir = FileUtil.getImageCacheDir();
		return new File(cacheDir + File.separator);
	}
	
	/**
	 * Only rounds corners, with a radius in pixels such as UNIVERSAL_CORNERRADIUSPIXELS; it sets
	 * no cache flags, so the builder's defaults apply.
	 */
	public static DisplayImageOptions getRoundImageOptions(int radius) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(radius))
		.build();
		return options;
	}
	
	/**
	 * One resource serves as the image for both an empty URI and a failed load, and caching is on.
	 */
	public static DisplayImageOptions getRoundImageOptions(int radius, int defaultImage) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(radius))
		.showImageForEmptyUri(defaultImage)
		.showImageOnFail(defaultImage)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build();
		return options;
	}
	
	/**
	 * No-op listener, so subclasses override only the callbacks they need.
	 */
	public static class SimpleImageLoadingListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}
	
	/**
	 * Redeclares every callback, so implementers must supply all four.
	 */
	public static interface SimpleImageLoadingListenerInterface extends ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view);

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason);

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

		@Override
		public void onLoadingCancelled(String imageUri, View view);
	}
}
