/*
 * Shows a web page whose URL and title come from the launching intent, reusing the shared web
 * layout with the home button and progress bar hidden. The boolean extra privateRule picks the
 * title. The WebView is built in code and placed into the layout's container view.
 */
package com.ci123.shop.mamidian.merchant;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ci123.shop.mamidian.merchant.base.BaseActivity;
import com.ci123.shop.mamidian.merchant.util.X5WebView;

/**
 * 用户协议、隐私政策页
 */
public class RuleActivity extends BaseActivity {
    private X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Defaults to false, so an intent without the extra is titled as the user agreement.
        boolean privateRule = getIntent().getBooleanExtra("privateRule", false);
        ((TextView) findViewById(R.id.top_title)).setText(privateRule ? "隐私政策" : "用户协议");
        findViewById(R.id.gohome_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.goback_btn).setOnClickListener(v -> finish());
        webView = new X5WebView(this, null);
        ((FrameLayout) findViewById(R.id.webView)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
