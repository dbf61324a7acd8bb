/*
 * Exposes native features to the page's JavaScript through @JavascriptInterface methods: sharing,
 * mini-program launch, image picking and screen capture, payments, contact selection, receipt
 * printing, clipboard and app info. Most methods take a JSON string, parse it with Gson into a map
 * or an order object, and pass the fields to ShareUtils, PayUtil, PrintUtils or the HomeActivity
 * that owns the web view. Results reach the page later through callback names kept in static
 * fields or on HomeActivity, or through messages given to its UI handler. Many methods cast the
 * activity to HomeActivity, so they need the binder to be built with one.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ci123.shop.mamidian.merchant.HomeActivity;
import com.ci123.shop.mamidian.merchant.NotificationSetUtil;
import com.ci123.shop.mamidian.merchant.base.BaseActivity;
import com.ci123.shop.mamidian.merchant.contact.ContactChooseActivity;
import com.ci123.shop.mamidian.merchant.pay.AliOrderInfo;
import com.ci123.shop.mamidian.merchant.pay.PayUtil;
import com.ci123.shop.mamidian.merchant.pay.WXOrderInfo;
import com.ci123.shop.mamidian.merchant.printer.util.PrinterBlueTooth;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注入JS方法接口
 */
public class JsBinder {
    private BaseActivity activity;
    private ShareUtils shareUtils;
    /**
     * Static and replaced by every constructor call, so all code reading it gets the printer
     * helper of the most recently built binder; the same holds for mPrinterBlueTooth.
     */
    public static PrintUtils mPrintUtils;
    public static PrinterBlueTooth mPrinterBlueTooth;
    /**
     * Callback name from the most recent share call; it is overwritten on each call and set to
     * null when that call's JSON has no callback key.
     */
    public static String webShareCallback;
    /**
     * Written by the four-argument uploadImg before the pick request is handed to the UI handler.
     */
    public static String selectPicCallback;
    private static String miniCallBack;

    /**
     * Builds a ShareUtils bound to this activity and replaces both static printer helpers.
     */
    public JsBinder(BaseActivity activity) {
        this.activity = activity;
        shareUtils = new ShareUtils(this.activity);
        mPrintUtils = new PrintUtils();
        mPrinterBlueTooth = new PrinterBlueTooth();
    }

    /**
     * h5 录制分享接口
     *
     * @param data eg:{
     *                "userName":"<mini-program-id>",
     *                "path":"/subPackage-goods/pages/goods-preview?code=3&id=503&goodsType=1",
     *                "title":"这是测试标题",
     *                "desc":"这是测试描述",
     *                "thumb":"...",
     *                "hdImageData":"...",
     *                "url":"...",
     *                "callback":"sendShareData"
     *                }
     */
    @JavascriptInterface
    public void share(String data) {
        try {
            Gson gson = new Gson();
            // Gson maps every value into Object, with strings as String and numbers as Double, so
            // each (String) cast below throws ClassCastException on a non-string field, and the
            // catch only logs it.
            Map<String, Object> map = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            Object userName = map.get("userName");
            Object path = map.get("path");
            Object imageUrl = map.get("hdImageData");
            Object title = map.get("title");
            Object thumb = map.get("thumb");
            Object desc = map.get("desc");
            Object url = map.get("url");
            Object callback = map.get("callback");
            webShareCallback = callback != null ? (String) callback : null;
            // A mini-program share wins when userName and path are both present; otherwise a web
            // share needs title, thumb, desc and url all non-null. Example:
            // {"title":"a","url":"u"} matches neither branch, so nothing is shared but the
            // callback is still stored.
            if (userName != null && path != null) {
                shareUtils.miniShare((String) userName, (String) path, (String) imageUrl, (String) title, (String) desc, (String) url);
            } else if (title != null && thumb != null && desc != null && url != null) {
                shareUtils.webShare((String) title, (String) thumb, (String) desc, (String) url, webShareCallback);
            }
        } catch (Exception e) {
            // Malformed JSON, empty input (fromJson returns null, so map.get throws) or a bad cast
            // all end here, and nothing is reported back to the page.
            Logger.i("debug", e.getMessage());
        }
    }

    @JavascriptInterface
    public void custonBotton(String data) {
        // The JSON is still parsed first, so input Gson cannot parse is logged by the catch and
        // customShare is not reached.
        try {
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            Object userName = map.get("userName");
            Object path = map.get("path");
            Object imageUrl = map.get("hdImageData");
            Object title = map.get("title");
            Object thumb = map.get("thumb");
            Object desc = map.get("desc");
            Object url = map.get("url");
            Object callback = map.get("callback");
            shareUtils.customShare();
        } catch (Exception e) {
            Logger.i("debug", e.getMessage());
        }
    }

    /**
     * 获取Android Version Code
     *
     * @return int
     */
    @JavascriptInterface
    public int getVersionCode() {
        return AppUtils.getVersionCode(activity, 0);
    }

    /**
     * 获取Android Version Name
     *
     * @return String
     */
    @JavascriptInterface
    public String getVersionName() {
        return AppUtils.getVersionName(activity, "");
    }

    /**
     * 设置回退至NativeHome页
     */
    @JavascriptInterface
    public void goHome() {
        activity.goHome();
    }

    /**
     * 获取推送ID
     */
    @JavascriptInterface
    public String getPushClientId() {
        return SPUtils.getString(activity, "clientId", null);
    }

    /**
     * 获取设备ID
     */
    @JavascriptInterface
    public String getDeviceId() {
        return SPUtils.getString(activity, "deviceId", null);
    }

    /**
     * 判断app是否第一次启动
     *
     * @return boolean
     */
    @JavascriptInterface
    public Boolean isFirstBot() {
        // True when SPUtils yields an empty string for the first-run key; any non-empty stored
        // value means the app has run before.
        if (TextUtils.isEmpty(SPUtils.getString(activity, "mamidian_first_run_time", ""))) {
            return true;
        }
        return false;
    }

    /**
     * 分享文本给微信好友
     */
    @JavascriptInterface
    public void textShare(String text) {
        Log.v("debug", "wxTextShare");
        shareUtils.textShare(text);
    }

    /**
     * 分享图片
     *
     * @param data 参数demo：{"callback":"shareImgCallback","images":"..."}
     */
    @JavascriptInterface
    public void imgShare(String data) {
        try {
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            // Both values are cast to String; a JSON array or number for images throws and is only
            // logged.
            Object images = map.get("images");
            Object callback = map.get("callback");
            shareUtils.imgShare((String) images, (String) callback);
        } catch (Exception e) {
            Logger.i("debug", e.getMessage());
        }
    }

    /**
     * 直接分享文本和图片
     */
    @JavascriptInterface
    public void wxDirectShare(String text, String[] images) {
        Log.v("debug", "wxDirectShare");
        shareUtils.directShare(text, images);
    }

    /**
     * 跳转到原生扫码
     *
     * @param gotoString 扫描结果跳转内容
     * @param goType     跳转方式
     */
    @JavascriptInterface
    public boolean scan(String gotoString, String goType) {
        // Requires the activity to be a HomeActivity, or the cast throws. It returns true whether
        // or not scanning actually starts.
        HomeActivity homeActivity = (HomeActivity) activity;
        homeActivity.loadScanKitBtnClick(gotoString, goType);
        return true;
    }

    @JavascriptInterface
    public boolean scan(String gotoString) {
        // Same as the two-argument scan with an empty goType.
        scan(gotoString, "");
        return true;
    }

    @JavascriptInterface
    public void capture(String callback) {
        // Earlier temp files are cleared first, then a new path is created for this screenshot.
        FileStorage.delTempFiles(activity);
        String path = FileStorage.createTempFile(activity);
        boolean result = Capture.fullScreen(activity, path);
        // If the capture fails nothing is sent, so the page's callback is never called.
        if (result) {
            Message msg = Message.obtain();
            msg.what = Constants.UPLOAD_IMG;
            Bundle bundle = new Bundle();
            bundle.putString("filePath", path);
            bundle.putString("callback", callback);
            msg.setData(bundle);
            HomeActivity homeActivity = (HomeActivity) activity;
            // handleMessage is called directly, so the upload step runs at once on the thread that
            // invoked this bridge method rather than being queued on the handler's looper.
            homeActivity.getUIHandler().handleMessage(msg);
        }
    }

    /**
     * 上传图片
     *
     * @param callback 回调方法名
     */
    @JavascriptInterface
    public boolean uploadImg(String callback) {
        System.out.println("crop 2 = test");
        // Defaults are crop on, compress off and a minimum compression of 100.
        return uploadImg(callback, true, false, 100);
    }

    /**
     * 上传图片
     *
     * @param callback 回调方法名
     * @param crop     是否需要裁剪, true 需要裁剪 false 不需要裁剪
     */
    @JavascriptInterface
    public boolean uploadImg(String callback, boolean crop) {
        System.out.println("crop 2 = " + crop);
        // compress defaults to false here, and minCompress to 100 through the next overload.
        return uploadImg(callback, crop, false);
    }

    /**
     * 上传图片
     *
     * @param callback 回调方法名
     * @param crop     是否需要裁剪, true 需要裁剪 false 不需要裁剪
     * @param compress 是否需要压缩, true 需要压缩 false 不需要压缩
     */
    @JavascriptInterface
    public boolean uploadImg(String callback, boolean crop, boolean compress) {
        return uploadImg(callback, crop, compress, 100);
    }

    /**
     * 上传图片
     *
     * @param callback    回调方法名
     * @param crop        是否需要裁剪, true 需要裁剪 false 不需要裁剪
     * @param compress    是否需要压缩, true 需要压缩 false 不需要压缩
     * @param minCompress 最小压缩比
     */
    @JavascriptInterface
    public boolean uploadImg(String callback, boolean crop, boolean compress, int minCompress) {
        // Every uploadImg overload ends here; the callback name is saved statically before the
        // message is handled so the later pick result can find it.
        JsBinder.selectPicCallback = callback;
        Message msg = Message.obtain();
        msg.what = Constants.SELECT_PIC_OK;
        Bundle bundleData = new Bundle();
        bundleData.putBoolean("crop", crop);
        bundleData.putBoolean("compress", compress);
        bundleData.putInt("minCompress", minCompress);
        msg.setData(bundleData);
        HomeActivity homeActivity = (HomeActivity) activity;
        // Called directly like in capture, so the handler's pick logic runs on the calling thread.
        homeActivity.getUIHandler().handleMessage(msg);
        return true;
    }

    /**
     * 设置title
     *
     * @param title 显示的标题
     */
    @JavascriptInterface
    public void setWebTitle(String title) {
        activity.setWebViewTitle(title);
    }

    /**
     * 显示提示Toast
     *
     * @param msg 显示的文本
     */
    @JavascriptInterface
    public void alert(String msg) {
        // A null message is dropped instead of being passed to Toast.
        if (msg != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查app更新
     */
    @JavascriptInterface
    public void checkAppUpdate() {
        HomeActivity homeActivity = (HomeActivity) activity;
        homeActivity.checkAppUpdate(true);

    }

    @JavascriptInterface
    public boolean selectContacts(String contactCallback) {
        ((HomeActivity) activity).contactCallback = contactCallback;
        // The callback name is stored on HomeActivity before the picker starts, so it is already
        // set when the CONTACT_REQUEST result comes back.
        Intent intent = new Intent(activity, ContactChooseActivity.class);
        activity.startActivityForResult(intent, HomeActivity.CONTACT_REQUEST);
        return  true;
    }

    @JavascriptInterface
    public void doWxPay(String data) {
        // WXOrderInfo uses its own deserializer. There is no catch here, so bad JSON, or empty
        // input that yields null, throws out of the bridge call.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(WXOrderInfo.class, new WXOrderInfo.WXOrderInfoDeserializer())
                .create();
        WXOrderInfo orderInfo = gson.fromJson(data, WXOrderInfo.class);
        ((HomeActivity) activity).wxCallback = orderInfo.getCallback();
        // wxCallback is assigned before payment starts so it is in place when the result is
        // reported.
        PayUtil.wxpay(orderInfo, activity);
    }

    @JavascriptInterface
    public void doAliPay(String data) {
        // Unlike doWxPay, no callback name is stored on HomeActivity, and parsing is not guarded
        // by a catch.
        System.out.println("data = " + data);
        Gson gson = new Gson();
        AliOrderInfo orderInfo = gson.fromJson(data, AliOrderInfo.class);
        PayUtil.alipay(orderInfo, activity);
    }

    @JavascriptInterface
    public void shareImage(String data) {
        try {
            Gson gson = new Gson();
            Map<String, Object> detailMap = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            Object type = detailMap.get("type");
            Object imageUrl = detailMap.get("imageUrl");
            Object callback = detailMap.get("callback");
            Object msg = detailMap.get("msg");
            // Only the exact string "moment" goes to the moments share; any other value, including
            // a missing type, shares to a friend.
            if ("moment".equals(type)) {
                shareUtils.shareImgCircleNoDisplay((String) msg, (String) imageUrl, (String) callback);
            } else {
                shareUtils.shareToFriendNoDisplay((String) msg, (String) imageUrl, (String) callback);
            }
        } catch (Exception e) {
            Logger.i("debug", e.getMessage());
        }
    }

    /**
     * Friend-only form of shareImage, reading the same imageUrl, msg and callback keys.
     */
    @JavascriptInterface
    public void shareToFriendNoDisplay(String data) {
        try {
            Gson gson = new Gson();
            Map<String, Object> detailMap = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            Object imageUrl = detailMap.get("imageUrl");
            Object callback = detailMap.get("callback");
            Object msg = detailMap.get("msg");
            shareUtils.shareToFriendNoDisplay((String) msg, (String) imageUrl, (String) callback);
        } catch (Exception e) {
            Logger.i("debug", e.getMessage());
        }
    }

    @JavascriptInterface
    public void launchMiniProgram(String data) {
        try {
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            Object userName = map.get("userName");
            Object path = map.get("path");
            // Gson turns JSON numbers into Double, so a type of 0 arrives as 0.0 and becomes 0
            // below. A missing miniProgramType makes intValue throw; the catch logs it and neither
            // the callback nor the launch happens.
            Double typeDouble = (Double) map.get("miniProgramType");
            Integer type = typeDouble.intValue();
            Object callback = map.get("callback");
            miniCallBack = (String) callback;
            // The page's callback is invoked with an empty string 5000 ms later, regardless of
            // whether the launch below takes place.
            if (callback != null) {//如果接收回调，5s后回调方法
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity) activity).jsCallBack((String) callback, "");
                    }
                }, 5000);
            }
            // The launch needs both userName and path; the type parsed above is passed as an
            // Integer.
            if (userName != null && path != null) {
                shareUtils.launchMiniProgram((String) userName, (String) path, type);
            }
        } catch (Exception e) {
            Logger.i("debug", e.getMessage());
        }
    }

    @JavascriptInterface
    public void sendAuthRequest(String data) {
        try {
            // The raw JSON string is handed over unparsed.
            shareUtils.sendAuthRequest(data);
        } catch (Exception e) {
            Logger.i("debug", e.getMessage());
        }
    }

    // 按数字键排序后交给打印机打印
    @JavascriptInterface
    public void printTicket(String data) {
        try {
            Gson gson = new Gson();
            // Keys are numeric strings that give the print order of each value.
            Map<String, String> map = gson.fromJson(data, new TypeToken<HashMap<String, String>>() {
            }.getType());
            List<Map.Entry<String, String>> list = new ArrayList<>(map.entrySet());
            // Keys compare as integers, not text: keys "10", "2", "1" sort to 1, 2, 10, where
            // string order would give 1, 10, 2. A non-numeric key throws NumberFormatException,
            // caught below, so nothing is printed.
            Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return Integer.valueOf(o1.getKey()).compareTo(Integer.valueOf(o2.getKey()));
                }
            });

            for (Map.Entry<String, String> entry : list) {
                System.out.println(entry.getKey() + ":" + entry.getValue());
            }
            // The sorted list, not the map, is passed, so the numeric order is kept.
            mPrintUtils.execCmd("printTicket", list);
        } catch (Exception e) {
            Logger.i("debug", e.getMessage());
        }
    }

    @JavascriptInterface
    public void openCashBox() {
        try {
            // Goes through the same command path as printTicket, with an empty entry list.
            mPrintUtils.execCmd("openCashBox", new ArrayList<>());
        } catch (Exception e) {
            Logger.i("debug", e.getMessage());
        }
    }

    @JavascriptInterface
    public void printerManager() {
        try {
            mPrintUtils.openActivity();
        } catch (Exception e) {
            Logger.i("debug", e.getMessage());
        }
    }

    @JavascriptInterface
    public void getDefaultPrinter(String data) {
        try {
            Gson gson = new Gson();
            Map<String, String> map = gson.fromJson(data, new TypeToken<HashMap<String, String>>() {
            }.getType());
            // Only the callback key is read; if it is missing, null is passed on.
            String callback = map.get("callback");
            shareUtils.getDefaultPrinter(callback);
        } catch (Exception e) {
            Logger.i("debug", e.getMessage());
        }
    }

    @JavascriptInterface
    public  String getPasteboard(){
        return AppUtils.getPasteboard(activity);
    }

    @JavascriptInterface
    public  String editPasteboard(String content){
        return AppUtils.editPasteboard(activity, content);
    }

    @JavascriptInterface
    public Boolean saveImage(String url){
        return AppUtils.saveImageToGallery(activity, url);
    }
    /**
     * App从后台返回Foreground调用，刷新H5数据
     */
    public void resumeCallBack() {
        // Not annotated, so the page cannot call it; native code uses it to run the page's
        // appWillEnterForeground function with an empty argument.
        try {
            ((HomeActivity) activity).jsCallBack("appWillEnterForeground", "");
        } catch (Exception e) {
            Logger.d("resumeCallBackError", e.getMessage());
        }
    }
    /**
     * 判断app通知是否开启
     */
    @JavascriptInterface
    public String isNotificationServiceOpen() {
        // Returns the strings "open" or "close" rather than a boolean.
        return NotificationSetUtil.isNotificationEnabled(activity) ? "open" : "close";
    }
    /**
     * app设置页面
     */
    @JavascriptInterface
    public void openSetting(String callback) {
        // The status sent to the callback is read immediately after gotoSet returns.
        NotificationSetUtil.gotoSet(activity);
        ((HomeActivity) activity).jsCallBack(callback, isNotificationServiceOpen());
    }
    /**
     * 获取平台操作系统名称
     */
    @JavascriptInterface
    public String getPlatName(){
        return "android";
    }
}
