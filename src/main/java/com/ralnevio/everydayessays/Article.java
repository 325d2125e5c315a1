/*
 * S_CTX stays null until onCreate runs, and BaseApi's queue and ArticleApi's disk caches need it
 * set first.
 */
package com.ralnevio.everydayessays;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its context is kept in S_CTX for the helpers that have no context of their own.
 */
public class Article extends Application {
	public static Context S_CTX;

	@Override
	public void onCreate() {
		super.onCreate();
		S_CTX = getApplicationContext();
	}
}
