/*
 * Plain holder of sharing content. content starts as "" while the other fields start null.
 */
package com.ralnevio.everydayessays.data;

import android.graphics.Bitmap;

public class ShareInfo {
	public String content="";
	public String img;
	public String title;
	public String newsUrl;
	public String pyqTitle;
	public Bitmap thumb;
	public String appName;
	
}
