/*
 * Wraps a response listener so each successful star-details result is also written into a
 * disk-cached map under the fixed name "star_cache" before it is passed on. The map key is the
 * cache key given to the constructor. Errors are only forwarded and leave the cache as it was.
 */
package com.ralnevio.everydayessays.api;

import com.android.volley.VolleyError;
import com.ralnevio.everydayessays.Article;
import com.ralnevio.everydayessays.data.Result;
import com.ralnevio.everydayessays.data.StarDetails;
import com.ralnevio.everydayessays.utils.SerializableDiskCache;

import java.util.HashMap;

public class StarCacheResultListener<T extends StarDetails> implements
		BaseApi.ResponseListener<T> {

	private final BaseApi.ResponseListener<T> mListener;
	private final String mCacheKey;

	public StarCacheResultListener(String cacheKey,
			BaseApi.ResponseListener<T> listener) {
		this.mListener = listener;
		this.mCacheKey = cacheKey;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (null != mListener)
			mListener.onErrorResponse(error);
	}

	@Override
	public void onResponse(Result<T> resp) {
		// Every response reads the whole map, replaces one entry and writes the whole map back. If
		// readObject returns null, a fresh map is started.
		HashMap<String, StarDetails> cache = (HashMap<String, StarDetails>) SerializableDiskCache
				.readObject("star_cache", Article.S_CTX);
		if (null == cache) {
			cache = new HashMap<String, StarDetails>();
		}
		// The entry for mCacheKey is overwritten, even when resp.data is null.
		cache.put(mCacheKey, resp.data);
		SerializableDiskCache.saveObject(cache, "star_cache", Article.S_CTX);

		if (mListener != null) {
			mListener.onResponse(resp);
		}
	}

}
