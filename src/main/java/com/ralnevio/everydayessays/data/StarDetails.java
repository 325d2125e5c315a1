/*
 * Serializable star-details body holding a code and one Detail. StarCacheResultListener writes
 * these into its disk-cached map.
 */
package com.ralnevio.everydayessays.data;

import java.io.Serializable;

public class StarDetails implements Serializable {

	private static final long serialVersionUID = 4970330106263358083L;

	/**
	 * Returns an instance with code 0 and data null.
	 */
	public static StarDetails newErrorDetails() {
		return new StarDetails();
	}

	public int code;
	public Detail data;
}
