/*
 * Sends share, mini program and login requests through the WeChat SDK and reports the outcomes to
 * the web page as JavaScript callbacks. Image downloads for shares run on new threads before the
 * message is sent. Results arrive later in WXEntryActivity, which reads the callback names this
 * class leaves in authCallback and JsBinder.webShareCallback and passes them to callPage. The page
 * is reachable only while the most recently constructed instance belongs to a HomeActivity.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.graphics.Bitmap;

import com.ci123.shop.mamidian.merchant.HomeActivity;
import com.ci123.shop.mamidian.merchant.base.BaseActivity;
import com.ci123.shop.mamidian.merchant.pay.Constants;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信分享、打开小程序、登录授权
 */
public class ShareUtils {
    /**
     * Side length in pixels of the square thumbnail used for web and image shares.
     */
    private static final int THUMB_SIZE = 150;
    /** 微信登录授权的js回调，WXEntryActivity收到授权码后调用 */
    public static String authCallback;
    /**
     * The activity of the most recently constructed instance, shared by all instances and used by
     * the static callPage.
     */
    private static BaseActivity current;
    private final BaseActivity activity;
    private final IWXAPI api;

    public ShareUtils(BaseActivity activity) {
        this.activity = activity;
        current = activity;
        api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID);
        api.registerApp(Constants.WX_APP_ID);
    }

    /**
     * 调用页面的js回调
     */
    public static void callPage(String callback, String content) {
        // A null callback, or a current activity that is not a HomeActivity, drops the result
        // silently.
        if (callback != null && current instanceof HomeActivity) {
            ((HomeActivity) current).jsCallBack(callback, content);
        }
    }

    /**
     * 分享小程序卡片，hdImageUrl为封面
     */
    public void miniShare(String userName, String path, String hdImageUrl, String title, String desc, String url) {
        WXMiniProgramObject mini = new WXMiniProgramObject();
        mini.webpageUrl = url;
        mini.userName = userName;
        mini.path = path;
        mini.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        // The cover is fetched at 500x400, and the card goes to a chat.
        sendMedia(mini, title, desc, hdImageUrl, 500, 400, SendMessageToWX.Req.WXSceneSession);
    }

    public void webShare(String title, String thumb, String desc, String url, String callback) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        sendMedia(page, title, desc, thumb, THUMB_SIZE, THUMB_SIZE, SendMessageToWX.Req.WXSceneSession);
    }

    public void textShare(String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.description = text;
        send(message, SendMessageToWX.Req.WXSceneSession);
    }

    public void imgShare(String imageUrl, String callback) {
        shareImage(null, imageUrl, callback, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 下载多张图片后分享到朋友圈
     */
    public void directShare(String text, String[] images) {
        new AsyncShare(activity, text, images).execute();
    }

    public void shareImgCircleNoDisplay(String msg, String imageUrl, String callback) {
        // The timeline scene; the friend variant below sends the same image to a chat instead.
        shareImage(msg, imageUrl, callback, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareToFriendNoDisplay(String msg, String imageUrl, String callback) {
        shareImage(msg, imageUrl, callback, SendMessageToWX.Req.WXSceneSession);
    }

    public void launchMiniProgram(String userName, String path, int type) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = type;
        sendReq(req);
    }

    /**
     * 微信登录授权，data为{"callback":"…","scope":"…","state":"…"}，scope默认snsapi_userinfo
     */
    public void sendAuthRequest(String data) {
        // Parses the JSON into a map: {"callback":"onAuth"} gives scope snsapi_userinfo, a null
        // state and authCallback onAuth, and WXEntryActivity later passes the code to that
        // callback.
        Map<?, ?> map = new Gson().fromJson(data, HashMap.class);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = map.get("scope") != null ? (String) map.get("scope") : "snsapi_userinfo";
        req.state = (String) map.get("state");
        authCallback = (String) map.get("callback");
        sendReq(req);
    }

    /**
     * 自定义按钮：打开微信由用户自行分享
     */
    public void customShare() {
        api.openWXApp();
    }

    /**
     * 把默认打印机交给页面
     */
    public void getDefaultPrinter(String callback) {
        callPage(callback, Common.readSharedPreference(activity, Common.SHARED_PREFERENCE_PRINTER_INFO,
                Common.SHARED_PREFERENCE_DEFAULT_PRINTER));
    }

    private void shareImage(final String msg, final String imageUrl, String callback, final int scene) {
        // Stored statically so WXEntryActivity can report the share result; a later share
        // overwrites it, so results go to the newest callback.
        JsBinder.webShareCallback = callback;
        new Thread(() -> {
            // The download runs on a background thread. If it fails, the page gets fail and
            // nothing is sent.
            Bitmap image = Common.getBitMap(imageUrl, 800, 800);
            if (image == null) {
                callPage(JsBinder.webShareCallback, "fail");
                return;
            }
            WXMediaMessage message = new WXMediaMessage(new WXImageObject(image));
            message.description = msg;
            // The thumbnail is forced to 150x150, so non-square images are stretched.
            message.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true));
            send(message, scene);
        }).start();
    }

    private void sendMedia(final WXMediaMessage.IMediaObject object, final String title, final String desc,
                           final String thumbUrl, final int width, final int height, final int scene) {
        new Thread(() -> {
            WXMediaMessage message = new WXMediaMessage(object);
            message.title = title;
            message.description = desc;
            // A null url or a failed download does not stop the share; the message is then sent
            // without a thumbnail.
            Bitmap thumb = thumbUrl == null ? null : Common.getBitMap(thumbUrl, width, height);
            if (thumb != null) {
                message.setThumbImage(thumb);
            }
            send(message, scene);
        }).start();
    }

    private void send(WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        sendReq(req);
    }

    private void sendReq(BaseReq req) {
        // sendReq returns false when the request was not sent; this is only logged, and no
        // callback reaches the page.
        if (!api.sendReq(req)) {
            Logger.i("debug", "微信未安装或请求未发出");
        }
    }
}
