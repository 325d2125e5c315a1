/*
 * Plain serializable holder of one day's picture log, kept as the data of a PicLog and saved with
 * it.
 */
package com.ralnevio.everydayessays.data;

import java.io.Serializable;

/**
 * The picture log of one day: date as yyyyMMdd, rating 1 to 5, motto and picture.
 */
public class PicLogData implements Serializable {

	private static final long serialVersionUID = 1L;
	public int date;
	public int general;
	public String generals;
	public String url;
}
