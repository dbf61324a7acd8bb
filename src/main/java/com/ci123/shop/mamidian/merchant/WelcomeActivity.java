/*
 * Shows a splash layout, starts X5 web-core initialization, and then hands any url extra on to
 * HomeActivity. ActivityCollector reports whether a HomeActivity already exists. If none exists,
 * the handoff waits two seconds and uses the welcome animation; if one exists, the handoff happens
 * at once. loadWeb starts HomeActivity with CLEAR_TOP and always finishes this activity.
 */
package com.ci123.shop.mamidian.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.ci123.shop.mamidian.merchant.base.ActivityCollector;
import com.ci123.shop.mamidian.merchant.util.Logger;
import com.ci123.shop.mamidian.merchant.util.X5WebView;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class  WelcomeActivity extends Activity {

    private String url;
    private boolean reusable; //可重用
    private X5WebView mWelcomeWebView;
    private ImageView mImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launch only brings an existing task to the front, this screen closes before any
        // layout or initialization.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.welcome);
        initX5();

        // May be null; loadWeb passes it on unchanged.
        url = this.getIntent().getStringExtra("url");

        //使用单例类管理Activity，使用Class isActivityExist 判断是否有存在Activity
        reusable = ActivityCollector.isActivityExist(HomeActivity.class);
        Logger.i("debug", "WelcomeActivity.reusable:" + Boolean.toString(reusable));
        if (!reusable) {
            // The 2000 ms delay keeps the splash visible only on a start without an existing
            // HomeActivity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWeb();
                }
            },2000);
        } else {
            loadWeb();
        }

    }

    private void initX5() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Settings are passed to initTbsSettings before initX5Environment is called.
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            // x5内核初始化完成回调接口，此接口回调并表示已经加载起来了x5，有可能特殊情况下x5内核加载失败，切换到系统内核。
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // The callback only logs whether the X5 core was loaded.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    private void loadWeb() {

        Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
        String getGotoUrl = url;


        //不管是WEB 还是 Native跳转URL 都需要向WEB传递参数
        Logger.i("debug", "getGotoUrl:" + url + ":>" + getGotoUrl);
        intent.putExtra("url", getGotoUrl);
        // With CLEAR_TOP, an existing HomeActivity in the task has the activities above it
        // removed, and it is the activity that receives this url.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // The custom transition applies only to the delayed first start, not to a reused
        // HomeActivity.
        if (!reusable) {
            overridePendingTransition(R.anim.welcome_in,R.anim.welcome_out);
        }
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("debug", "WelcomeActivity.onResume");
    }
}
