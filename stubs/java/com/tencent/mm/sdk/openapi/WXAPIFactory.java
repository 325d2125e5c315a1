/*
 * Stand-in for the WeChat SDK (not served): it sends nothing anywhere. sendReq logs what it was
 * handed, under the tag "WXAPI".
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Bitmap image = req.message.mediaObject.bitmap;
                Log.i("WXAPI", (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
                        + " image " + image.getWidth() + "x" + image.getHeight()
                        + " thumb " + req.message.thumbData.length + " bytes");
                // Always true, unlike the SDK, which returns false for a request that fails its
                // checks.
                return true;
            }
        };
    }
}
