/*
 * Base activity that adds itself to ActivityCollector once created and removes itself once
 * destroyed, so the collector's list mirrors activities between those two callbacks.
 */
package com.ci123.shop.mamidian.merchant.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity基类，存活期间登记在ActivityCollector中
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 回到首页
     */
    public void goHome() {
    }

    /**
     * 设置标题
     */
    public void setWebViewTitle(CharSequence title) {
    }
}
