/*
 * Generic response envelope holding the body's code, its error hint, the response headers and a
 * typed payload. isSuccess is true only when code is exactly 200.
 */
package com.ralnevio.everydayessays.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Result<T> implements Serializable {
	protected static final long serialVersionUID = -3857660513682424679L;
	public int code;
	/**
	 * Gson maps the JSON key error_hint to msg when it handles this class. SimpleRequest also
	 * fills msg by hand from the same key.
	 */
	@SerializedName("error_hint")
	public String msg;

	public Map<String, String> header;

	public T data;

	public static final int SUCCESS = 200;

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	public static class ErrorCode {
	}
}
