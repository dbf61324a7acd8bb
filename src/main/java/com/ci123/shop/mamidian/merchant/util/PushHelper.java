/*
 * Sets up push messaging. It configures the SDK with the app key, the secret and the build flavor
 * as channel, then installs handlers that report each message's arrival and each click to the
 * backend through HttpUtils. Finally it registers the device and stores the returned token in
 * SPUtils under clientId. Configuration comes first, then the handlers, then registration.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ci123.shop.mamidian.merchant.BuildConfig;
import com.ci123.shop.mamidian.merchant.WelcomeActivity;
import com.ci123.shop.mamidian.merchant.http.HttpUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 友盟推送：初始化注册，设备token存为clientId，到达和点击回调后台
 */
public class PushHelper {
    /**
     * 友盟appkey和message secret
     */
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    /**
     * Passed to UMConfigure.init together with the app key.
     */
    public static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    public static void init(final Context context) {
        UMConfigure.init(context, UMENG_APP_KEY, BuildConfig.FLAVOR, UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET);
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                // Calling super keeps the SDK's default handling of the message before the arrival
                // is reported.
                super.handleMessage(context, msg);
                HttpUtils.UmengPushCallBack(context, "reachCallBack", msg.extra);
            }
        });
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                HttpUtils.UmengPushCallBack(context, "clickCallBack", msg.extra);
                // Android needs NEW_TASK when starting an activity from a context that is not an
                // Activity; the app reopens through WelcomeActivity.
                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A null extra map or an empty url leaves the intent without a url extra.
                String url = msg.extra == null ? null : msg.extra.get("url");
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("url", url);
                }
                context.startActivity(intent);
            }
        });
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The token is saved with apply and overwrites any earlier one, while a failed
                // registration only logs and keeps the previous value.
                SPUtils.putString(context, "clientId", deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Logger.i("debug", "umeng register failed: " + code + " " + message);
            }
        });
    }
}
