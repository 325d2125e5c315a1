/*
 * Encodes text with ZXing into a black-and-white QR bitmap and saves bitmaps as JPEG at quality
 * 100. createQRImage can first lay the code over the bottom-right corner of a picture, and it
 * reports any failure as false. getTwoDbitmap returns the code and lets WriterException reach the
 * caller.
 */
package com.ralnevio.everydayessays.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * QR codes for shared links, written as JPEG files.
 */
public class Creat2DCode {

	/**
	 * Draws the code at the bottom right of a copy of base, or alone when base is null, and writes
	 * it to path. False when encoding or writing fails.
	 */
	public static boolean createQRImage(String text, int w, int h, Bitmap base, String path) {
		// Only WriterException is caught here; save turns its own failures into false.
		try {
			Bitmap code = encode(text, w, h);
			Bitmap out = code;
			if (base != null) {
				// A Canvas needs a mutable bitmap, so the mutable copy is drawn on and base itself
				// stays unchanged.
				out = base.copy(Bitmap.Config.ARGB_8888, true);
				// The offsets put the code flush with the corner; e.g. a 600×800 base with a
				// 200×200 code draws it at (400, 600). A base smaller than the code gives negative
				// offsets, and the code is clipped.
				new Canvas(out).drawBitmap(code, out.getWidth() - w, out.getHeight() - h, null);
			}
			return save(out, path);
		} catch (WriterException e) {
			ELog.e("create qr image error", e);
			return false;
		}
	}

	/**
	 * The code as a bitmap; it is also written to path when it can be.
	 */
	public static Bitmap getTwoDbitmap(String text, int w, int h, String path) throws WriterException {
		Bitmap code = encode(text, w, h);
		save(code, path);
		return code;
	}

	private static Bitmap encode(String text, int w, int h) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// A margin of one module keeps the quiet zone around the symbol narrow.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major order to match setPixels with stride w; e.g. with w 200, the pixel at
				// (5, 2) lands at index 405.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static boolean save(Bitmap bitmap, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// compress returns false when encoding fails, and an unopenable path throws; both end
			// as false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			ELog.e("save qr image error", e);
			return false;
		}
	}
}
