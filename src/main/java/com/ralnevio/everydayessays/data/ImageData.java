/*
 * A plain title-and-URL pair; the fixed serialVersionUID keeps copies already written readable
 * after the class is rebuilt.
 */
package com.ralnevio.everydayessays.data;

import java.io.Serializable;

/**
 * One picture of an article; kept in the favourite image cache, so it must stay Serializable.
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String url;
	public String title;

	public ImageData() {
	}

	public ImageData(String title, String url) {
		this.title = title;
		this.url = url;
	}
}
