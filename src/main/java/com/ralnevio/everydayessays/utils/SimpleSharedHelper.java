/*
 * Sends a bitmap to a chat or the moments timeline directly through the WeChat SDK, and to QQ, QQ
 * zone or the SINA platform through Umeng's ShareAction. Each path compresses the image with Utils
 * first. The SINA path checks authorization first; if it is missing, it runs an OAuth flow whose
 * completion callback performs the share. The host activity must forward its onActivityResult here
 * so the Umeng API receives results from these screens.
 */
package com.ralnevio.everydayessays.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

public class SimpleSharedHelper {

    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    public void shared2Weixin(Bitmap bitmap, Activity activity, UMShareListener listener){
        send2WX(activity, bitmap, false);
    }
    public void shared2WeixinCircle(Bitmap bitmap, Activity activity, UMShareListener listener){
        send2WX(activity, bitmap, true);

    }

    /**
     * isTimeLine selects the timeline scene; otherwise the message goes to a chat session. The
     * registered app id is used to create the API object.
     */
    private void send2WX(Activity act, Bitmap bitmap, boolean isTimeLine){
        Bitmap shareImg = Utils.compressImage(bitmap);
        IWXAPI api = WXAPIFactory.createWXAPI(act,WEIXIN_APP_ID);
        WXImageObject imgObj = new WXImageObject(shareImg);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The full image uses the compressed copy, while the thumbnail is scaled from the original
        // bitmap by Utils.zoomBitmap and then converted to bytes.
        msg.thumbData = Utils.bmpToByteArray(Utils.zoomBitmap(bitmap, 95, 150), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current milliseconds followed by "img" gives each request its own transaction tag.
        req.transaction = System.currentTimeMillis() + "img";
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    public void shared2QQ(Bitmap bitmap, Activity activity, UMShareListener listener){
        Bitmap shareImg = Utils.compressImage(bitmap);
        UMImage media = new UMImage(activity, shareImg);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(listener)
                .withMedia(media)
                .share();
    }
    /**
     * Same flow as shared2QQ, but it also attaches a caption and a target link for the QQ zone
     * post.
     */
    public void shared2QQZone(Bitmap bitmap, Activity activity, UMShareListener listener){
        Bitmap shareImg = Utils.compressImage(bitmap);
        UMImage media = new UMImage(activity, shareImg);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(listener)
                .withMedia(media)
                .withText("图片日志")
                .withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.ralnevio.everydayessays")
                .share();
    }
    /**
     * The compressed image is captured by the OAuth listener, so a share can run later, once
     * authorization completes.
     */
    public void shared2WB(Bitmap bitmap, Activity activity, UMShareListener listener){
        Bitmap shareImg = Utils.compressImage(bitmap);
        //未授权的需要先授权
        UMShareAPI shareAPI = UMShareAPI.get(activity);
        if(!shareAPI.isAuthorize(activity, SHARE_MEDIA.SINA)){
            shareAPI.doOauthVerify(activity, SHARE_MEDIA.SINA, new OauthResultListener(activity, shareImg, listener));
        }else{
            nativeSharedWB(shareImg, activity, listener);
        }
    }
    private void nativeSharedWB(Bitmap bitmap, Activity activity, UMShareListener listener){
        Bitmap shareImg = Utils.compressImage(bitmap);
        UMImage media = new UMImage(activity, shareImg);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                .setCallback(listener)
                .withMedia(media)
                .share();
    }

    /**
     * Must be called from the host activity's onActivityResult; otherwise the Umeng authorization
     * and share callbacks are not delivered.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        UMShareAPI.get(activity).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Only onComplete continues to the share; cancel does nothing and an error shows a toast, so
     * in both cases nothing is sent.
     */
    private class OauthResultListener implements UMAuthListener {

        private Activity activity;
        private Bitmap bitmap;
        private UMShareListener listener;

        public OauthResultListener(Activity activity, Bitmap bitmap, UMShareListener listener){
            this.activity = activity;
            this.bitmap = bitmap;
            this.listener = listener;
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int code) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int code,
                               Map<String, String> arg2) {
            nativeSharedWB(bitmap, activity, listener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int arg1, Throwable arg2) {
            Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
        }

    }
}
