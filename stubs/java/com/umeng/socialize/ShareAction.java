/*
 * Stand-in for the share service (not served): it sends nothing anywhere. share() logs what it
 * was handed, under the tag "ShareAction", and reports the result to the callback.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private SHARE_MEDIA mPlatform;
    private UMShareListener mCallback;
    private UMImage mMedia;
    private String mText;
    private String mTargetUrl;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        mMedia = media;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public void share() {
        Bitmap image = mMedia == null ? null : mMedia.asBitmap();
        Log.i("ShareAction", mPlatform + " image " + (image == null ? "none" : image.getWidth() + "x" + image.getHeight())
                + " text " + mText + " url " + mTargetUrl);
        if (mCallback != null) {
            // Always onResult: onError and onCancel are never called here, where the service
            // reports failures and cancels.
            mCallback.onResult(mPlatform);
        }
    }
}
