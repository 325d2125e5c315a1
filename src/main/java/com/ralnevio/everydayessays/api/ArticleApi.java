/*
 * Builds GET requests for the essay list, essay details, star details and picture logs, and serves
 * the same data from disk caches. The cache methods answer their listener at once, before
 * returning. The network methods queue a request through BaseApi.add, and the reply arrives later.
 * Replies worth keeping pass through SavingListener, which writes the data to its file before the
 * caller's listener sees it.
 */
package com.ralnevio.everydayessays.api;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ralnevio.everydayessays.Article;
import com.ralnevio.everydayessays.data.ArticleData;
import com.ralnevio.everydayessays.data.ArticleResult;
import com.ralnevio.everydayessays.data.PicLog;
import com.ralnevio.everydayessays.data.Result;
import com.ralnevio.everydayessays.data.StarDetails;
import com.ralnevio.everydayessays.utils.SerializableDiskCache;
import com.ralnevio.everydayessays.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Essays, star details and picture logs. A read from the cache always answers onResponse, with
 * null data when nothing is stored, so that callers go on to the network.
 */
public class ArticleApi extends BaseApi {
	private static final String HOST = "http://api.fortune-app.example";
	/**
	 * Cache file names, one per kind of data; ARTICLE_CACHE only ever receives the first page of
	 * the list.
	 */
	private static final String ARTICLE_CACHE = "article_cache";
	private static final String STAR_CACHE = "star_cache";
	private static final String STAR_LOG_CACHE = "star_log_cache";

	public void getArticleDataFromCache(ResponseListener<ArticleResult> l) {
		l.onResponse(cached((ArticleResult) SerializableDiskCache.readObject(ARTICLE_CACHE, Article.S_CTX)));
	}

	public void getArticleDataFromNet(int page, ResponseListener<ArticleResult> l, String ua) {
		String url = HOST + "/article/list?page=" + page + Utils.getDeviceInfos(ua);
		// Only page 1 is wrapped for saving, so the cache always holds the start of the list; e.g.
		// page 2 goes straight to l and never overwrites it.
		ResponseListener<ArticleResult> listener = page == 1 ? new SavingListener<ArticleResult>(ARTICLE_CACHE, l) : l;
		get(url, ArticleResult.class, listener);
	}

	public void getArticleDetailFromNet(String date, ResponseListener<ArticleData> l) {
		get(HOST + "/article/detail/" + date, ArticleData.class, l);
	}

	@SuppressWarnings("unchecked")
	public void getStarDetailFromCache(String url, ResponseListener<StarDetails> l) {
		// The file holds one map from detail URL to details, so a single file serves every URL; a
		// missing file and an absent URL both give null data.
		HashMap<String, StarDetails> cache = (HashMap<String, StarDetails>) SerializableDiskCache
				.readObject(STAR_CACHE, Article.S_CTX);
		l.onResponse(cached(cache == null ? null : cache.get(url)));
	}

	public void getStarDetailFromNet(String url, ResponseListener<StarDetails> l) {
		get(url, StarDetails.class, new StarCacheResultListener<StarDetails>(url, l));
	}

	public void getStarLogFromCache(ResponseListener<PicLog> l) {
		l.onResponse(cached((PicLog) SerializableDiskCache.readObject(STAR_LOG_CACHE, Article.S_CTX)));
	}

	/**
	 * Today's picture log for the sign; a null sign stands for today's sign.
	 */
	public void getStarLogFromNet(String star, ResponseListener<PicLog> l) {
		if (star == null) {
			star = UpdatePicLogService.getConstellation();
		}
		// SimpleDateFormat uses the device's default time zone, so the day in the path changes at
		// local midnight.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		get(HOST + "/star/log/" + star + "/" + today, PicLog.class, new SavingListener<PicLog>(STAR_LOG_CACHE, l));
	}

	private <T> void get(String url, Class<T> clazz, ResponseListener<T> l) {
		// One object serves as both success and error listener, and add tags the request with this
		// API so stop can cancel it.
		add(new SimpleRequest<T>(Request.Method.GET, url, null, l, l, clazz));
	}

	private static <T extends Serializable> Result<T> cached(T data) {
		// Without data the Result keeps its default code and null data, which the cache readers
		// hand over as a miss.
		Result<T> r = new Result<T>();
		if (data != null) {
			r.code = Result.SUCCESS;
			r.data = data;
		}
		return r;
	}

	/**
	 * Writes a successful reply's data to its cache file, then passes the reply on.
	 */
	private static class SavingListener<T extends Serializable> implements ResponseListener<T> {
		private final String mFile;
		private final ResponseListener<T> mListener;

		SavingListener(String file, ResponseListener<T> listener) {
			mFile = file;
			mListener = listener;
		}

		@Override
		public void onResponse(Result<T> resp) {
			// Error replies and replies without data leave the file as it was, so a failed refresh
			// never wipes a good cache.
			if (resp.isSuccess() && resp.data != null) {
				SerializableDiskCache.saveObject(resp.data, mFile, Article.S_CTX);
			}
			mListener.onResponse(resp);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mListener.onErrorResponse(error);
		}
	}
}
