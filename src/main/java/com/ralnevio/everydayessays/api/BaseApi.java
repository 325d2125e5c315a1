/*
 * Shares one Volley request queue across all API objects, created on first use from Article.S_CTX.
 * add tags each request with the object that queued it, and stop cancels every request carrying
 * that tag.
 */
package com.ralnevio.everydayessays.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.ralnevio.everydayessays.Article;
import com.ralnevio.everydayessays.data.Result;

/**
 * Holds the app's request queue. Each API instance tags its requests so that stop() cancels only
 * its own.
 */
public class BaseApi {
	private static RequestQueue S_QUEUE;

	public interface ResponseListener<T> extends Response.Listener<Result<T>>, Response.ErrorListener {
	}

	/**
	 * Synchronized so two threads asking at the same time cannot build two queues.
	 */
	protected static synchronized RequestQueue getQueue() {
		if (S_QUEUE == null) {
			S_QUEUE = Volley.newRequestQueue(Article.S_CTX);
		}
		return S_QUEUE;
	}

	protected void add(Request<?> request) {
		request.setTag(this);
		getQueue().add(request);
	}

	public void stop() {
		getQueue().cancelAll(this);
	}
}
