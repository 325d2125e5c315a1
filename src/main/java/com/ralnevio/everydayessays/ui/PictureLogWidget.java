/*
 * Every update broadcast starts UpdatePicLogService with a plain intent, whatever widget ids it
 * carries. The service then fetches the log and fills every widget instance.
 */
package com.ralnevio.everydayessays.ui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.ralnevio.everydayessays.api.UpdatePicLogService;

/**
 * Home-screen widget with today's picture log; UpdatePicLogService fills every instance.
 */
public class PictureLogWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, UpdatePicLogService.class));
	}
}
