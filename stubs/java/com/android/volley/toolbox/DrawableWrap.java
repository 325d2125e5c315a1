/*
 * Stand-in for the app's Volley fork (not served): a decoded picture, with its animation when it
 * is a GIF.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DrawableWrap {
    private final Bitmap mBitmap;
    private final Drawable mGif;

    private DrawableWrap(Bitmap bitmap, Drawable gif) {
        mBitmap = bitmap;
        mGif = gif;
    }

    /** The picture, or its first frame for a GIF. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The animated drawable of a GIF; null for any other picture. */
    public Drawable getGif() {
        return mGif;
    }

    static DrawableWrap decode(byte[] data) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("not a picture");
        }
        Drawable gif = null;
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
        }
        return new DrawableWrap(bitmap, gif);
    }
}
