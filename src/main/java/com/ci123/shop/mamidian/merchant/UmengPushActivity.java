/*
 * Handles a click on a push notification whose JSON arrives in the body extra. It parses the JSON
 * into a UMessage, reports the click with the message's extra map through HttpUtils, and opens
 * WelcomeActivity in a new task when the extras contain a url. After that the activity closes.
 */
package com.ci123.shop.mamidian.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ci123.shop.mamidian.merchant.http.HttpUtils;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengPushActivity extends UmengNotifyClickActivity {
    private static String TAG = UmengPushActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Log.i("mppush_offline: ", body);
        try {
            // If body is not valid JSON, the exception is only printed, and the activity is
            // neither reported nor finished.
            UMessage msg = new UMessage(new JSONObject(body));
            Map<String, String> extra = msg.extra;
            HttpUtils.UmengPushCallBack(this, "clickCallBack", extra);

          
           String url = extra.get("url");
            // TextUtils.isEmpty treats both a null and an empty url as absent, so no screen is
            // opened.
            if (!TextUtils.isEmpty(url)){
                Intent intents = new Intent(this, WelcomeActivity.class);
                intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents.putExtra("url", url);
                startActivity(intents);
    
            }
            // This runs whether or not a url was found, so the click screen never stays open after
            // a successful parse.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
