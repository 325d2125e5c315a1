/*
 * Volley request whose response body becomes a Result that holds the body's code, its error hint,
 * the response headers and a typed payload. The payload type comes from a Class for plain types or
 * from a TypeToken for generic ones. Constructors also decide whether form parameters and upload
 * parts go along. Volley reads getHeaders and getParams while building the request and runs
 * parseNetworkResponse off the main thread. It then passes the parsed Result to deliverResponse,
 * which hands it to the listener.
 */
package com.ralnevio.everydayessays.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralnevio.everydayessays.data.Result;
import com.ralnevio.everydayessays.utils.ELog;
import com.ralnevio.everydayessays.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SimpleRequest<T> extends Request<Result<T>> {
	public final static Object TAG = SimpleRequest.class;
	private final Response.Listener<Result<T>> mListener;
	/**
	 * When this is null, getHeaders falls back to Volley's default headers instead of sending
	 * none.
	 */
	private Map<String, String> headers;
	private final Map<String, String> param;
	/**
	 * Each constructor sets clazz or token, never both. parseNetworkResponse prefers token
	 * whenever it is non-null.
	 */
	private Class<T> clazz;
	/**
	 * The constructors without upload parts use an empty list, so getUploadParam never returns
	 * null for them.
	 */
	private final List<UploadParam> mUploadParam;
	private TypeToken<T> token;

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
			Response.Listener<Result<T>> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		super(method, url, errorListener);
		this.mListener = listener;
		this.headers = headers;
		this.clazz = clazz;
		// An empty map makes Volley send no form body. getParams also returns a map rather than
		// null.
		this.param = Collections.emptyMap();
		this.mUploadParam = Collections.emptyList();
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
			Map<String, String> param, Response.Listener<Result<T>> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		super(method, url, errorListener);
		this.mListener = listener;
		this.headers = headers;
		this.clazz = clazz;
		this.param = param;
		mUploadParam = Collections.emptyList();
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
			Map<String, String> param, Response.Listener<Result<T>> listener,
			Response.ErrorListener errorListener, TypeToken<T> token) {
		super(method, url, errorListener);
		this.mListener = listener;
		this.headers = headers;
		this.param = param;
		this.token = token;
		mUploadParam = Collections.emptyList();
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
			UploadParam uploadParam, Map<String, String> param,
			Response.Listener<Result<T>> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		super(method, url, errorListener);

		// The single upload part is wrapped in a new list, so callers of getUploadParam see the
		// same shape whichever upload constructor was used.
		mUploadParam = new ArrayList<UploadParam>();
		mUploadParam.add(uploadParam);
		this.mListener = listener;
		this.headers = headers;
		this.clazz = clazz;
		this.param = param;
	}

	public SimpleRequest(int method, String url, Map<String, String> headers,
			List<UploadParam> uploadParam, Map<String, String> param,
			Response.Listener<Result<T>> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		super(method, url, errorListener);

		// The caller's list is stored by reference, so later changes the caller makes to it show
		// through getUploadParam.
		this.mUploadParam = uploadParam;
		this.mListener = listener;
		this.headers = headers;
		this.clazz = clazz;
		this.param = param;
	}

	@Override
	protected Response<Result<T>> parseNetworkResponse(NetworkResponse response) {
		Response<Result<T>> result = null;
		try {
			// The charset is taken from the response's Content-Type header and falls back to
			// Volley's default when none is given.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			ELog.d("simple request resp " + jsonString);
			Result<T> r = new Result<T>();
			// The body is parsed twice: here as a JSONObject for the envelope fields, and again by
			// JsonUtils for the payload. optInt gives 0 and optString gives an empty string when a
			// key is missing, so a body of {"code":200} yields code 200 and isSuccess true.
			JSONObject json = new JSONObject(jsonString);
			r.code = json.optInt("code");
			r.msg = json.optString("error_hint");
			r.header = response.headers;

			// The whole body string is mapped to T, not a nested field, so T has to describe the
			// full JSON object.
			r.data = token != null ? JsonUtils.fromJson(jsonString, token) : JsonUtils.fromJson(jsonString, clazz);
			// The cache entry is built from the response headers, so Volley can reuse it under its
			// normal caching rules.
			result = Response.success(r,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			ELog.e("############## parse simple response json error ###############");
			ELog.e("parse json error", e);
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return param;
	}

	public List<UploadParam> getUploadParam() {
		return mUploadParam;
	}

	@Override
	protected void deliverResponse(Result<T> response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
