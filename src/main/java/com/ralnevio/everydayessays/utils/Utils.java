/*
 * Static helpers for an Android app: hex MD5 of strings, turning "date T time Z" timestamps from
 * GMT into local display strings, a query string of device properties, and shrinking, cropping,
 * scaling and encoding bitmaps. Each date formatter splits its input on "T" and "Z", joins the
 * halves and passes them to StringToDate, which parses in GMT and prints in the device's default
 * zone. getDeviceInfos, getVersion and isNetworkAvailable dereference the shared static context
 * Article.S_CTX, so it must hold a context before they run. compressImage and compressThumb both
 * go through compressImage2, whose JPEG output is decoded back as RGB_565 or turned into PNG
 * bytes.
 */
package com.ralnevio.everydayessays.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ralnevio.everydayessays.Article;
import com.ralnevio.everydayessays.data.ImageData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class Utils {

	/**
	 * Returns the MD5 of the string's default-charset bytes as lowercase hex, two digits per byte.
	 * If MD5 is unavailable the result is the empty string.
	 */
	public static String toMD5(String plainText) {
		MessageDigest md;
		String hashtext = "";
		try {
			md = MessageDigest.getInstance("MD5");
			
			md.update(plainText.getBytes());
			byte[] digest = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// The 0xFF mask maps a negative byte into 0–255 so toHexString gives at most two
				// digits: -1 yields "ff", not "ffffffff", and 0x0a yields "a", which gets a
				// leading "0".
				if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
					sb.append("0").append(
							Integer.toHexString(0xFF & digest[i]));
				} else {
					sb.append(Integer.toHexString(0xFF & digest[i]));
				}
			}
			hashtext = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hashtext;
	}
	
	/**
	 * Same lowercase hex as toMD5, built by table lookup, but any exception (including a null s)
	 * is printed and yields null instead of "".
	 */
	public final static String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] strTemp = s.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// >>> binds tighter than &, so this takes the high nibble: for byte 0xAB (-85) the
				// int shift gives 0x0FFFFFFA and the mask leaves 0xA, so 'a', and the next line
				// adds 'b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}

	/**
	 * 判断sdcard是否可用
	 */
	public static boolean isSdCardAvailable() {
		String state = Environment.getExternalStorageState();
		// Only the mounted state counts; read-only mounts and all other states give false.
		return state != null ? state.equals(Environment.MEDIA_MOUNTED) : false;
	}

	/**
	 * Decodes a raw resource as RGB_565, two bytes per pixel; if closing the stream fails the
	 * decoded bitmap is discarded and null is returned.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
			is.close();
		} catch (IOException e) {
			bitmap = null;
			e.printStackTrace();
		}
		return bitmap;
     }
	
	/**
	 * For input "…T08:30:00Z" the pieces join to "…08:30:00", are read as GMT and printed as
	 * "yyyy-MM-dd HH:mm:ss" in the device zone, so in a GMT+8 zone the time part prints as
	 * 16:30:00. Null gives ""; input without "T" throws ArrayIndexOutOfBoundsException.
	 */
	public static String formatDataGMT(String str) {
		String date;
		if(str == null) {
			date = "";
		} else {
			String dateStr1 = str.split("T")[0];
			String dateStr2 = str.split("T")[1].split("Z")[0];
			String dateStr = dateStr1 + dateStr2;
			String dateFromatStr = "yyyy-MM-ddHH:mm:ss";
			String format = "yyyy-MM-dd HH:mm:ss";
			Log.i("time","before formatData:"+dateStr);
			date = StringToDate(dateStr, dateFromatStr, format);
			Log.i("time","after formatData:"+date);
		}
		return date;
	}
	
	/**
	 * Same GMT-to-local shift but keeps only the date, so a late-evening GMT time can show the
	 * next day in a zone east of GMT.
	 */
	public static String formatDataGMTDay(String str) {
		String date;
		if(str == null) {
			date = "";
		} else {
			String dateStr1 = str.split("T")[0];
			String dateStr2 = str.split("T")[1].split("Z")[0];
			String dateStr = dateStr1 + dateStr2;
			String dateFromatStr = "yyyy-MM-ddHH:mm:ss";
			String format = "yyyy-MM-dd";
			Log.i("time","before formatData:"+dateStr);
			date = StringToDate(dateStr, dateFromatStr, format);
			Log.i("time","after formatData:"+date);
		}
		return date;
	}
	
	/**
	 * Unlike the other formatters, parsing and printing both use the device default zone, so the
	 * clock time is copied unchanged; an unparsable string falls back to the current time.
	 */
	public static String formatTimeNoGmt(String str) {
		String dateString;
		if(str == null) {
			dateString = "";
		} else {
			String dateStr1 = str.split("T")[0];
			String dateStr2 = str.split("T")[1].split("Z")[0];
			String dateStr = dateStr1 + dateStr2;
			String dateFromatStr = "yyyy-MM-ddHH:mm:ss";
			String fromatStr = "yyyy-MM-dd HH:mm:ss";
			DateFormat sdf = new SimpleDateFormat(dateFromatStr);
			Date date;
			try {
				date = sdf.parse(dateStr);
			} catch (ParseException e) {
				date = new Date();
			}
			SimpleDateFormat sdf2 = new SimpleDateFormat(fromatStr);
			dateString = sdf2.format(date);
		}
		return dateString;
	}

	/**
	 * GMT to local as "MM-dd HH:mm", dropping year and seconds.
	 */
	public static String formatTimeHour(String str) {
		String date;
		if(str == null) {
			date = "";
		} else {
			String dateStr1 = str.split("T")[0];
			String dateStr2 = str.split("T")[1].split("Z")[0];
			String dateStr = dateStr1 + dateStr2;
			String dateFromatStr = "yyyy-MM-ddHH:mm:ss";
			String fromatStr = "MM-dd HH:mm";
			Log.i("","before formatData:"+dateStr);
			date = StringToDate(dateStr, dateFromatStr, fromatStr);
			Log.i("","after formatData:"+date);
		}
		return date;
	}

	/**
	 * Local date as eight digits with no separators.
	 */
	public static String formatDateYYMMDD(String str) {
		String date;
		if(str == null) {
			date = "";
		} else {
			String dateStr1 = str.split("T")[0];
			String dateStr2 = str.split("T")[1].split("Z")[0];
			String dateStr = dateStr1 + dateStr2;
			String dateFromatStr = "yyyy-MM-ddHH:mm:ss";
			String format = "yyyyMMdd";
			date = StringToDate(dateStr, dateFromatStr, format);
		}
		return date;
	}
	/**
	 * Produces the same output as formatDataGMTDay, without the logging.
	 */
	public static String formatDateyyMMddTimeZone(String str) {
		String date;
		if(str == null) {
			date = "";
		} else {
			String dateStr1 = str.split("T")[0];
			String dateStr2 = str.split("T")[1].split("Z")[0];
			String dateStr = dateStr1 + dateStr2;
			String dateFromatStr = "yyyy-MM-ddHH:mm:ss";
			String format = "yyyy-MM-dd";
			date = StringToDate(dateStr, dateFromatStr, format);
		}
		return date;
	}

	/**
	 * Parses the timestamp as GMT and returns epoch milliseconds. There is no null check, and
	 * after a parse failure the trace is printed and getTime() is called on null.
	 */
	public static long date2Long(String str) {
		String dateStr1 = str.split("T")[0];
		String dateStr2 = str.split("T")[1].split("Z")[0];
		String dateStr = dateStr1 + dateStr2;
		String dateFromatStr = "yyyy-MM-ddHH:mm:ss";
		DateFormat sdf = new SimpleDateFormat(dateFromatStr);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * Abbreviated weekday name in the default locale and zone; the long is boxed and
	 * DateFormat.format(Object) reads it as epoch milliseconds. getD returns identical output.
	 */
	public static String getWeek(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE");
		return sdf.format(time);
	}
	
	public static String getD(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE");
		return sdf.format(time);
	}
	

	/**
	 * Parses dateStr with dateFormatStr in GMT and reprints it with formatStr in the default zone.
	 * On a parse failure date stays null and format throws, so callers get an exception rather
	 * than "".
	 */
	private static String StringToDate(String dateStr, String dateFormatStr, String formatStr) {
		DateFormat sdf = new SimpleDateFormat(dateFormatStr);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.format(date);
	}
	
	/**
	 * Serialises device and app fields as "&key=value" pairs, so the string starts with "&".
	 * Non-empty values are URL-encoded with the platform default charset, empty or null ones
	 * become "key="; pair order follows the Bundle's keySet, not the order of the puts.
	 */
	public static String getDeviceInfos(String ua) {
		Bundle params = new Bundle();

		params.putString("type", "4");
		params.putString("geo", "");
		params.putString("aaid", "");
		params.putString("ua", ua);
		params.putString("srw", DeviceUtil.getWidth());
		params.putString("srh", DeviceUtil.getHeight());
		params.putString("ip", DeviceUtil.getIpAddress());
		params.putString("wmac", DeviceUtil.getMacAddress());
		params.putString("dt", "android");
		params.putString("anid", android.provider.Settings.System.getString(
				Article.S_CTX.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID));
		params.putString("time", (System.currentTimeMillis() + ""));
		// This value is Uri-encoded here and URL-encoded again in the loop, so a space becomes
		// "%20" and then "%2520".
		params.putString("osv", Uri.encode(DeviceUtil.getOsVersion()));

		params.putString("imei", DeviceUtil.getUniqId());
		params.putString("imsi", "");
		params.putString("sd", FileUtil.isSdCardAvailable() ? "1" : "0");
		params.putString("net", "" + DeviceUtil.getNetworkType());
		params.putString("den", ""
				+ Article.S_CTX.getResources().getDisplayMetrics().density);
		params.putString("ori", "1");
		params.putString("model", android.os.Build.MODEL);
		params.putString("brand", android.os.Build.BRAND);
		params.putString("lang", Locale.getDefault().getLanguage());

		params.putString("os", "android");
		params.putString("jb", "0");

		params.putString("appv", getVersion());

		Set<String> set = params.keySet();
		StringBuilder bf = new StringBuilder();
		for (String key : set) {
			String p = params.getString(key);
			if (!TextUtils.isEmpty(p)) {
				bf.append("&").append(key).append("=").append(URLEncoder.encode(p));
			} else {
				bf.append("&").append(key).append("=").append("");
			}
		}
		return bf.toString();
	}
	
	/**
	 * Returns this app's versionName; if the package lookup fails pinfo stays null and the return
	 * line throws.
	 */
	private static String getVersion() {
		PackageInfo pinfo = null;
		try {
			pinfo = Article.S_CTX.getPackageManager().getPackageInfo(Article.S_CTX.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pinfo.versionName;
	}
	
	/**
	 * PNG is lossless, so the quality 100 is ignored. Recycling happens only after compress has
	 * written the bytes, and bmp cannot be drawn afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        if (needRecycle)
        {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try
        {
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

	private static Bitmap compressImage1(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Sizes are in whole KB by integer division, so 820,223 bytes (800.99 KB) counts as 800
		// and ends the loop.
		while (baos.toByteArray().length / 1024 > 800) { // 循环判断如果压缩后图片是否大于800kb,大于继续压缩
			options -= 5;// 每次都减少5
			// Quality steps 95, 90, … 5, then 0 is raised to 1 for a final pass and the loop
			// breaks, so there are at most 20 re-encodes.
			if (options < 1) {
				options = 1;
			}
			ELog.d("option " + options + " size " + baos.toByteArray().length
					/ 1024);
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			if (options == 1) {
				break;
			}
		}
		ELog.d("option " + options + " length " + baos.toByteArray().length
				+ "   = " + baos.toByteArray().length / 1024 + "kb");
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeStream(
				new ByteArrayInputStream(baos.toByteArray()), null, newOpts);

		return bitmap;
	}
	
	public static Bitmap compressImage2(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Steps of 10 give 90, 80, … 10, then 0 becomes 1 for a last pass, so at most 10
		// re-encodes before the break.
		while (baos.toByteArray().length / 1024 > 120) { // 循环判断如果压缩后图片是否大于120kb,大于继续压缩
			options -= 10;// 每次都减少10
			if (options < 1) {
				options = 1;
			}
			ELog.d("option " + options + " size " + baos.toByteArray().length
					/ 1024);
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			if (options == 1) {
				break;
			}
		}
		ELog.d("option " + options + " length " + baos.toByteArray().length
				+ "   = " + baos.toByteArray().length / 1024 + "kb");
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		
		// JPEG carries no alpha, and RGB_565 decoding keeps two bytes per pixel; the input bitmap
		// is left unrecycled.
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeStream(
				new ByteArrayInputStream(baos.toByteArray()), null, newOpts);

		return bitmap;
	}
	
	/**
	 * Delegates to compressImage2, so the 120 KB target applies.
	 */
	public static Bitmap compressImage(Bitmap image) {

		ELog.d("prepare compress image 1");
		return compressImage2(image);
	}
	
	/**
	 * The intermediate bitmap is recycled but the input is not, and the returned PNG bytes are not
	 * held to the 120 KB JPEG target.
	 */
	public static byte[] compressThumb(Bitmap image)
    {
		ELog.d("prepare compress image 2");
		Bitmap compressedImage = compressImage2(image);
		return bmpToByteArray(compressedImage, true);
    }

	/**
	 * Draws the top-left square of side min(width, height) into a 115x150 RGB_565 bitmap,
	 * stretching it: a 400x600 image uses its top 400x400, scaled by 0.2875 across and 0.375 down,
	 * then returns JPEG bytes.
	 */
	public static byte[] getBitmapBytes(Bitmap bitmap, boolean needRecycle)
    {
        int dstWidth = 115;
        int dstHeight = 150;
        Bitmap thumb = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumb);
        Rect srcRect = null;
        // A square source falls to the else branch, which picks the same full square.
        if (bitmap.getHeight() > bitmap.getWidth())
        {
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        }
        else
        {
            srcRect = new Rect(0, 0, bitmap.getHeight(), bitmap.getHeight());
        }

        Rect destRect = new Rect(0, 0, dstWidth, dstHeight);
        canvas.drawBitmap(bitmap, srcRect, destRect, null);
        if (needRecycle)
        {
            bitmap.recycle();
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // The thumbnail is recycled once its bytes are in output; the byte array stays valid.
        thumb.recycle();
        byte[] result = output.toByteArray();
        try
        {
            output.close();
        }
        catch (Exception e)
        {

        }
        return result;
    }
	
	/**
	 * Each axis is scaled on its own, so the aspect ratio can change: 200x100 to 100x100 uses
	 * scales 0.5 and 1.0.
	 */
	public static Bitmap zoomBitmap(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
	}
	
	/**
	 * True if any network from getAllNetworkInfo is CONNECTED, not only the active one.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) Article.S_CTX.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			// 如果仅仅是用来判断网络连接，则可以使用cm.getActiveNetworkInfo().isAvailable();
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True if any URL ends in lowercase "gif"; ".GIF" or a trailing query does not match, a null
	 * list gives false, and a URL shorter than three characters throws.
	 */
	public static boolean isGif(List<ImageData> images) {
		if(images != null) {
			for(ImageData image : images) {
				String url = image.url;
				String end = url.substring(url.length()-3);
				if("gif".equals(end)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Shrinks both sides to 5% with filtering: 400x600 becomes 20x30.
	 */
	public static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.05f,0.05f); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }
}
