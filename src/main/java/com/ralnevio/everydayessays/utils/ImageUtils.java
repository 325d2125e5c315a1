/*
 * Returns new ARGB_8888 copies of a bitmap with text or a watermark drawn on, leaving the source
 * untouched. Sizes and paddings in dp are turned into pixels with the display density.
 */
package com.ralnevio.everydayessays.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Captions and watermarks drawn on a copy of a picture. Sizes and paddings are in dp.
 */
public class ImageUtils {

	public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap, String text, int size, int color,
			int paddingLeft, int paddingBottom) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(dp2px(context, size));
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (text != null) {
			// drawText's y is the baseline, so paddingBottom runs from the bottom edge to the
			// baseline, and letters such as g hang below it.
			new Canvas(out).drawText(text, dp2px(context, paddingLeft),
					out.getHeight() - dp2px(context, paddingBottom), paint);
		}
		return out;
	}

	public static Bitmap createWaterMaskRightBottom(Context context, Bitmap src, Bitmap watermark, int paddingRight,
			int paddingBottom) {
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		// E.g. a 1080×1920 src, a 200×100 watermark and 8 dp paddings at density 2 put the
		// watermark at (864, 1804).
		new Canvas(out).drawBitmap(watermark, out.getWidth() - watermark.getWidth() - dp2px(context, paddingRight),
				out.getHeight() - watermark.getHeight() - dp2px(context, paddingBottom), null);
		return out;
	}

	private static float dp2px(Context context, int dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
