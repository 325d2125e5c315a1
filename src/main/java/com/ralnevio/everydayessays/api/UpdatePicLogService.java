/*
 * Refreshes the app widget from a started service. onStart asks the API for the cached picture
 * log. getLogCache compares its date with today and, on a mismatch or missing data, falls back to
 * getLogFromNet. Whichever path gets data calls updateWidgets. Every handler edits the one
 * RemoteViews built in onCreate and pushes it whole to all PictureLogWidget instances. A static
 * helper maps today's date to a sign name, and getIvGs maps a rating to a drawable.
 */
package com.ralnevio.everydayessays.api;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.everydayessays.Article;
import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.data.PicLog;
import com.ralnevio.everydayessays.data.PicLogData;
import com.ralnevio.everydayessays.data.Result;
import com.ralnevio.everydayessays.ui.PictureLogWidget;
import com.ralnevio.everydayessays.utils.ImageLoaderCreateor;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Refreshes the picture-log widget. A same-day cached log is used first, then the network, and the
 * service stops itself once the widget shows the log or the failure.
 */
public class UpdatePicLogService extends Service {
	private String star;
	private ArticleApi mApi;
	private RemoteViews rv;
	/**
	 * This array is paired with constellationEdgeDay by index, where 0 is January. Entry m is the
	 * sign that begins on constellationEdgeDay[m] of month m.
	 */
	private static final String[] constellationArr = { "Aquarius", "Pisces",
			"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra",
			"Scorpio", "Sagittarius", "Capricorn" };

	/**
	 * This holds the first day of each month that belongs to the sign at the same index. Earlier
	 * days belong to the previous sign.
	 */
	private static final int[] constellationEdgeDay = { 20, 19, 21, 21, 21,
			22, 23, 23, 23, 23, 22, 22 };
	private ImageLoader mLoader=ImageLoaderCreateor.getUniversalImageLoader();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One RemoteViews is shared by every callback. Each handler changes it and then pushes the
		// whole view.
		rv = new RemoteViews(Article.S_CTX.getPackageName(),
				R.layout.my_log_widget);
		mApi = new ArticleApi();
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("===UpdatePicLogService=====");
		mApi.getStarLogFromCache(new getLogCache());
	}

	private class getLogCache implements BaseApi.ResponseListener<PicLog> {

		@Override
		public void onResponse(Result<PicLog> resp) {
			// The log is nested twice: Result.data is a PicLog, and PicLog.data holds the
			// PicLogData that is shown.
			if (resp != null && resp.data != null && resp.data.data != null) {
				// Today is formatted as yyyyMMdd and parsed to an eight-digit int, so it can be
				// compared with the int date field. Any other value, such as yesterday's, triggers
				// a network fetch.
				int sTime = Integer.valueOf(systemTime());
				if (sTime == resp.data.data.date) {
					updateWidgets(resp.data.data, UpdatePicLogService.this);
				} else {
					mApi.getStarLogFromNet(null, new getLogFromNet());
				}
			} else {
				mApi.getStarLogFromNet(null, new getLogFromNet());
			}
		}

		private String systemTime() {
			// A new formatter is made on each call and uses the device's default time zone.
			SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
			long time = System.currentTimeMillis();
			Date date = new Date(time);
			return sd.format(date);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			rv.setViewVisibility(R.id.widget_fl_subpb, View.INVISIBLE);
		}

	}

	private class getLogFromNet implements BaseApi.ResponseListener<PicLog> {

		@Override
		public void onResponse(Result<PicLog> resp) {
			// Connectivity is checked after the response arrives. With no connected network the
			// response is ignored and the widget only hides its progress indicator.
			if (isNetworkAvailable()) {
				if (resp != null && resp.data != null && resp.data.data != null) {
					updateWidgets(resp.data.data, UpdatePicLogService.this);
				} else {
					// Failure path: hide the progress indicator, show a toast, push the view so
					// the change appears, then stop the service.
					rv.setViewVisibility(R.id.widget_fl_subpb, View.INVISIBLE);
					Toast.makeText(UpdatePicLogService.this, "获取数据失败，请检查网络",
							Toast.LENGTH_SHORT).show();
					AppWidgetManager.getInstance(UpdatePicLogService.this).updateAppWidget(
							new ComponentName(UpdatePicLogService.this, PictureLogWidget.class), rv);
					stopSelf();
				}
			} else {
				rv.setViewVisibility(R.id.widget_fl_subpb, View.INVISIBLE);
				AppWidgetManager.getInstance(UpdatePicLogService.this).updateAppWidget(
						new ComponentName(UpdatePicLogService.this, PictureLogWidget.class), rv);
				stopSelf();
			}

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			rv.setViewVisibility(R.id.widget_fl_subpb, View.INVISIBLE);
			AppWidgetManager.getInstance(UpdatePicLogService.this).updateAppWidget(
					new ComponentName(UpdatePicLogService.this, PictureLogWidget.class), rv);
			Toast.makeText(UpdatePicLogService.this, "获取数据失败，请检查网络",
					Toast.LENGTH_SHORT).show();
			stopSelf();
		}

	}

	private void updateWidgets(final PicLogData logData, final Context context) {
		// The text and the rating icon are set on the calling thread. The image follows on the
		// worker thread below, and the same push includes all of these changes.
		rv.setTextViewText(R.id.tv_widget_motto, logData.generals);
		int id = getIvGs(logData.general);
		rv.setImageViewResource(R.id.iv_widget_star, id);
		
		// The image is loaded on a worker thread, not on the main thread that delivers the log.
		new Thread() {
			@Override
			public void run() {
				Bitmap bt=mLoader.loadImageSync(logData.url);
				rv.setImageViewBitmap(R.id.iv_widget, bt);
				rv.setViewVisibility(R.id.widget_fl_pb, View.INVISIBLE);
				AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
				widgetManager.updateAppWidget(new ComponentName(context,
						PictureLogWidget.class), rv);
				// The service stops only after the image is loaded and the widget is updated, so
				// it stays alive for the whole download.
				UpdatePicLogService.this.stopSelf();
			}
		}.start();
	}

	public static String getConstellation() {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// Example: day 10 of month index 2 is below its edge day of 21, so month becomes 1 and the
		// result is Pisces. Day 25 of month index 1 is not below 19, so it stays Pisces as well.
		if (day < constellationEdgeDay[month]) {
			month = month - 1;
		}
		// Only month index 0 can drop below zero, when the day is before its edge day of 20. That
		// case wraps to the last entry.
		if (month >= 0) {
			return constellationArr[month];
		}
		return constellationArr[11];
	}

	/**
	 * Ratings 1 to 5 select spark1 to spark5; any other rating shows none.
	 */
	private int getIvGs(int general) {
		int resId;
		switch (general) {
		case 1:
			resId = R.drawable.today_ft_spark1;
			break;
		case 2:
			resId = R.drawable.today_ft_spark2;
			break;
		case 3:
			resId = R.drawable.today_ft_spark3;
			break;
		case 4:
			resId = R.drawable.today_ft_spark4;
			break;
		case 5:
			resId = R.drawable.today_ft_spark5;
			break;
		default:
			resId = 0;
			break;
		}
		return resId;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when there is no
	 * ConnectivityManager or the network list is null or empty.
	 */
	public boolean isNetworkAvailable() {
		boolean connected = false;
		ConnectivityManager conn = (ConnectivityManager) Article.S_CTX
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo[] network = conn.getAllNetworkInfo();
			if (network != null && network.length > 0) {
				for (int i = 0; i < network.length; i++) {
					if (network[i].getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
						break;
					}
				}
			}
		}
		return connected;
	}
}
