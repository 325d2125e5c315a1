/*
 * Keeps two persisted string-keyed maps, one of favourite articles and one of favourite images, in
 * memory and on disk. Construction starts a command thread and two loader threads that read each
 * map from its serialized file. Each loader counts down a shared latch, answers requests that were
 * waiting on the main thread, and then notifies completion listeners. Puts and removes are queued
 * as Command objects and run one at a time by the command thread, which waits on the latch so that
 * no write touches a map before both loads finish. Each write rewrites the whole map file.
 */
package com.ralnevio.everydayessays.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.ralnevio.everydayessays.Article;
import com.ralnevio.everydayessays.data.ArticleData;
import com.ralnevio.everydayessays.data.ImageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("UseSparseArrays")
public class LocalCache {
	
	private static final String CACHE_NAME_CALENDAR = "favourite_calendar_cache";
	private static final String CACHE_NAME_IMAGE = "favourite_image_cache";
	/**
	 * The count of 2 matches the two loader threads, each of which counts down once.
	 */
	private CountDownLatch doneSignal = new CountDownLatch(2);
	/**
	 * Stays null until GetCalendarCacheTask assigns it. Insertion order is kept, and
	 * convertCacheList reverses it.
	 */
	private LinkedHashMap<String, ArticleData> calendarCache;
	private LinkedHashMap<String, ImageData> imageCache;
	/**
	 * Unbounded, so offer never blocks or fails; only the command thread takes from it.
	 */
	private LinkedBlockingQueue<Command> trigger = new LinkedBlockingQueue<Command>();
	/**
	 * Read when the command thread is interrupted: true ends the thread, otherwise it goes back to
	 * waiting.
	 */
	private AtomicBoolean isQuit = new AtomicBoolean(false);
	private static volatile LocalCache S_INSTANCE = null;
	/**
	 * Copy-on-write, so the loader threads can iterate while other threads add or remove
	 * listeners.
	 */
	private List<LoadCacheCompleteListener> mCallbacks = new CopyOnWriteArrayList<LoadCacheCompleteListener>();
	/**
	 * Keyed by listener hashCode, so the same listener registered twice is stored once. Code locks
	 * on this map itself when it adds to the map or posts the replies.
	 */
	private HashMap<Integer, OnLoadCacheResponse> mCalendarCallback = new HashMap<Integer, OnLoadCacheResponse>();
	private HashMap<Integer, OnLoadCacheResponse> mImagesCallback = new HashMap<Integer, OnLoadCacheResponse>();
	private CommandExecuteTask mExecuteTask;
	
	/**
	 * The command thread starts before the loads, so commands queued early simply wait on the
	 * latch.
	 */
	private LocalCache() {
		mExecuteTask = new CommandExecuteTask();
		mExecuteTask.start();
		
		initCache();
	}
	
	public void addLoadCacheCompleteListener(LoadCacheCompleteListener listener) {
		mCallbacks.add(listener);
	}
	
	public void removeLoadCacheCompleteListener(LoadCacheCompleteListener listener) {
		mCallbacks.remove(listener);
	}
	
	public static LocalCache getInstance() {
		if(S_INSTANCE == null) {
			synchronized (LocalCache.class) {
				if(S_INSTANCE == null) {
					S_INSTANCE = new LocalCache();
				}
			}
		}
		return S_INSTANCE;
	}
	
	/**
	 * True once both loader threads have assigned their maps, even if their callbacks are still
	 * running.
	 */
	public boolean isInitFinished() {
		return calendarCache != null && imageCache != null;
	}
	
	private void initCache() {
		new GetCalendarCacheTask().start();
		new GetImageCacheTask().start();
	}
	
	/**
	 * Returns at once; the put takes effect later on the command thread, after both loads, and
	 * then the calendar file is rewritten.
	 */
	public void putCalendarCache(String key, ArticleData data) {
		Command cmd = new Command();
		cmd.option = CacheOption.PUT;
		cmd.key = key;
		cmd.mData = data;
		trigger.offer(cmd);
	}
	
	public void putImageCache(String key, ImageData data) {
		Command cmd = new Command();
		cmd.option = CacheOption.PUT;
		cmd.key = key;
		cmd.mImage = data;
		trigger.offer(cmd);
	}
	
	public void removeCalendarCache(String key) {
		Command cmd = new Command();
		cmd.option = CacheOption.REMOVE;
		cmd.key = key;
		// The empty ArticleData only marks this as a calendar command so that remove picks the
		// calendar map; its content is never read.
		cmd.mData = new ArticleData();
		trigger.offer(cmd);
	}
	
	public void removeImageCache(String key) {
		Command cmd = new Command();
		cmd.option = CacheOption.REMOVE;
		cmd.key = key;
		cmd.mImage = new ImageData();
		trigger.offer(cmd);
	}
	
	/**
	 * Returns false both for an absent key and while the map is still loading.
	 */
	public synchronized boolean isFavouriteCalendar(String key) {
		return calendarCache != null && calendarCache.get(key) != null;
	}
	
	public synchronized boolean isFavouriteImage(String key) {
		return imageCache != null && imageCache.get(key) != null;
	}
	
	/**
	 * The listener may be answered on the caller's thread if the map is loaded, on a new thread if
	 * loading finishes before that thread takes the lock, or otherwise on the main thread via
	 * returnCalendarList.
	 */
	public void getCalendarCache(final OnLoadCacheResponse listener) {
		if(listener != null) {
			if(calendarCache != null) {
				listener.onCalendarResponse(convertCacheList());
				return;
			}
			new Thread() {

				@Override
				public void run() {
					synchronized (mCalendarCallback) {
						if(calendarCache != null) {
							listener.onCalendarResponse(convertCacheList());
						} else {
							mCalendarCallback.put(listener.hashCode(), listener);
						}
					}
				}
			}.start();
		}
	}
	
	public void getImageCache(final OnLoadCacheResponse listener) {
		if(listener != null) {
			if(imageCache != null) {
				listener.onImageResponse(convertImageList());
				return;
			}
			new Thread() {

				@Override
				public void run() {
					synchronized (mImagesCallback) {
						if(imageCache != null) {
							listener.onImageResponse(convertImageList());
						} else {
							mImagesCallback.put(listener.hashCode(), listener);
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Any option other than PUT is treated as a removal.
	 */
	private void execute(Command command) {
		if(command.option == CacheOption.PUT) {
			add(command);
		} else {
			remove(command);
		}
	}
	
	/**
	 * A command carrying both objects updates both maps under the same key.
	 */
	private void add(Command command) {
		if(command.mData != null) {
			addCalendar(command.key, command.mData);
		}
		if(command.mImage != null) {
			addImageData(command.key, command.mImage);
		}
	}
	
	/**
	 * Synchronized on this instance, like the readers, so they never see the map in mid-change.
	 * Each call serializes the whole map, so cost grows with its size.
	 */
	private synchronized void addCalendar(String key, ArticleData data) {
		calendarCache.put(key, data);
		SerializableDiskCache.saveObject(calendarCache, CACHE_NAME_CALENDAR, Article.S_CTX);
	}
	
	private synchronized void addImageData(String key, ImageData data) {
		imageCache.put(key, data);
		SerializableDiskCache.saveObject(imageCache, CACHE_NAME_IMAGE, Article.S_CTX);
	}
	
	private void remove(Command command) {
		if(command.mData != null) {
			removeCalendar(command.key);
		}
		if(command.mImage != null) {
			removeImageData(command.key);
		}
	}
	
	private synchronized void removeCalendar(String key) {
		calendarCache.remove(key);
		SerializableDiskCache.saveObject(calendarCache, CACHE_NAME_CALENDAR, Article.S_CTX);
	}
	
	private synchronized void removeImageData(String key) {
		imageCache.remove(key);
		SerializableDiskCache.saveObject(imageCache, CACHE_NAME_IMAGE, Article.S_CTX);
	}
	
	private void returnCalendarList() {
		synchronized (mCalendarCallback) {
			// Posting to the main looper runs the stored listeners on the UI thread, after this
			// method has returned.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					for(Map.Entry<Integer, OnLoadCacheResponse> entry : mCalendarCallback.entrySet()) {
						OnLoadCacheResponse response = entry.getValue();
						// A new list is built for each listener, so no two listeners share one.
						List<ArticleData> list = convertCacheList();
						response.onCalendarResponse(list);
					}
					// Clearing means each stored listener is answered once.
					mCalendarCallback.clear();
				}
			});
		}
	}
	
	private void returnImageList() {
		synchronized (mImagesCallback) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					for(Map.Entry<Integer, OnLoadCacheResponse> entry : mImagesCallback.entrySet()) {
						OnLoadCacheResponse response = entry.getValue();
						List<ImageData> images = convertImageList();
						response.onImageResponse(images);
					}
					mImagesCallback.clear();
				}
			});
		}
	}
	
	/**
	 * Inserting at index 0 reverses insertion order: keys put as A, B, C give [C, B, A], newest
	 * first. Re-putting an existing key keeps its original position.
	 */
	private synchronized List<ArticleData> convertCacheList() {
		ArrayList<ArticleData> list = new ArrayList<ArticleData>();
		for(Map.Entry<String, ArticleData> entry : calendarCache.entrySet()) {
			list.add(0, entry.getValue());
		}
		return list;
	}
	
	private synchronized List<ImageData> convertImageList() {
		ArrayList<ImageData> list = new ArrayList<ImageData>();
		for(Map.Entry<String, ImageData> entry : imageCache.entrySet()) {
			list.add(0, entry.getValue());
		}
		return list;
	}
	
	private enum CacheOption {
		PUT,
		REMOVE
	}
	
	public static interface LoadCacheCompleteListener {
		public void onLoadCalendarComplete();
		public void onLoadImageComplete();
	}
	
	public static interface OnLoadCacheResponse {
		public void onCalendarResponse(List<ArticleData> list);
		public void onImageResponse(List<ImageData> list);
	}
	
	/**
	 * Whichever of mData and mImage is non-null selects the map the command applies to.
	 */
	private class Command {
		private CacheOption option;
		private String key;
		private ArticleData mData;
		private ImageData mImage;
	}
	
	private class GetCalendarCacheTask extends Thread {
		
		@Override
		public void run() {
			// readObject returns null when there is no file or reading fails, and the map then
			// starts empty.
			calendarCache = (LinkedHashMap<String, ArticleData>)SerializableDiskCache.readObject(CACHE_NAME_CALENDAR, Article.S_CTX);
			if(calendarCache == null) {
				calendarCache = new LinkedHashMap<String, ArticleData>();
			}
			// Counted down before the replies go out, so the command thread can start writing as
			// soon as the other map is also ready.
			doneSignal.countDown();
			
			returnCalendarList();
			for(LoadCacheCompleteListener callback : mCallbacks) {
				callback.onLoadCalendarComplete();
			}
		}
	}
	
	private class GetImageCacheTask extends Thread {
		
		@Override
		public void run() {
			imageCache = (LinkedHashMap<String, ImageData>)SerializableDiskCache.readObject(CACHE_NAME_IMAGE, Article.S_CTX);
			if(imageCache == null) {
				imageCache = new LinkedHashMap<String, ImageData>();
			}
			doneSignal.countDown();
			
			returnImageList();
			for(LoadCacheCompleteListener callback : mCallbacks) {
				callback.onLoadImageComplete();
			}
		}
	}
	
	private class CommandExecuteTask extends Thread {
		
		@Override
		public void run() {
			// Background priority keeps the file rewrites from competing with the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (true) {
				try {
					// Blocks until a command arrives; commands run in the order they were queued.
					Command cmd = trigger.take();
					// wait until both caches have been loaded from disk
					doneSignal.await();
					ELog.d("execute command ....");
					execute(cmd);
				} catch (InterruptedException e) {
					if (isQuit.get()) {
						return;
					}
					continue;
				}
			}
		}
	}

}
