/*
 * Serializable wrapper holding an int code and one PicLogData. UpdatePicLogService reaches it
 * through Result.data and shows its data field on the widget.
 */
package com.ralnevio.everydayessays.data;

import java.io.Serializable;

public class PicLog implements Serializable {

	private static final long serialVersionUID = 6288236866441911470L;
	public int code;
	public PicLogData data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public PicLogData getData() {
		return data;
	}

	public void setData(PicLogData data) {
		this.data = data;
	}

}
