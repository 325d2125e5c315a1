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
	public static final String HOST = "http://api.fortune-app.example";
	private static final String ARTICLE_CACHE = "article_cache";
	private static final String STAR_CACHE = "star_cache";
	private static final String STAR_LOG_CACHE = "star_log_cache";

	public void getArticleDataFromCache(ResponseListener<ArticleResult> l) {
		l.onResponse(cached((ArticleResult) SerializableDiskCache.readObject(ARTICLE_CACHE, Article.S_CTX)));
	}

	public void getArticleDataFromNet(final int page, final ResponseListener<ArticleResult> l, String ua) {
		String url = HOST + "/article/list?page=" + page + Utils.getDeviceInfos(ua);
		get(url, ArticleResult.class, new ResponseListener<ArticleResult>() {
			@Override
			public void onResponse(Result<ArticleResult> resp) {
				if (page == 1 && resp.isSuccess() && resp.data != null) {
					SerializableDiskCache.saveObject(resp.data, ARTICLE_CACHE, Article.S_CTX);
				}
				l.onResponse(resp);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				l.onErrorResponse(error);
			}
		});
	}

	public void getArticleDetailFromNet(String date, ResponseListener<ArticleData> l) {
		get(HOST + "/article/detail/" + date, ArticleData.class, l);
	}

	@SuppressWarnings("unchecked")
	public void getStarDetailFromCache(String url, ResponseListener<StarDetails> l) {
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
	public void getStarLogFromNet(String star, final ResponseListener<PicLog> l) {
		if (star == null) {
			star = UpdatePicLogService.getConstellation();
		}
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		get(HOST + "/star/log/" + star + "/" + today, PicLog.class, new ResponseListener<PicLog>() {
			@Override
			public void onResponse(Result<PicLog> resp) {
				if (resp.isSuccess() && resp.data != null) {
					SerializableDiskCache.saveObject(resp.data, STAR_LOG_CACHE, Article.S_CTX);
				}
				l.onResponse(resp);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				l.onErrorResponse(error);
			}
		});
	}

	private <T> void get(String url, Class<T> clazz, ResponseListener<T> l) {
		add(new SimpleRequest<T>(Request.Method.GET, url, null, l, l, clazz));
	}

	private static <T extends Serializable> Result<T> cached(T data) {
		Result<T> r = new Result<T>();
		if (data != null) {
			r.code = Result.SUCCESS;
			r.data = data;
		}
		return r;
	}
}
