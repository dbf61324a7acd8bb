/*
 * Runs a named JavaScript function in an X5WebView, picking the call mechanism by Android API
 * level.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.os.Build;

import com.tencent.smtt.sdk.ValueCallback;

public class JsCaller {

    private X5WebView mWebView;

    public JsCaller(X5WebView webView) {
        mWebView = webView;
    }

    /**
     * 直接调用js
     * @param functionName functionName不需要括号()
     */
    public void callJs(String functionName) {
        callJs(functionName, null);
    }

    /**
     * 调用js并设置返回值监听器
     * @param functionName functionName不需要括号()
     * @param callback 回调监听
     */
    public void callJs(String functionName, ValueCallback<String> callback) {
        // Below API 19 the function runs through a javascript: URL with "()" appended and the
        // callback is ignored; from 19 up evaluateJavascript is used, which can report a result to
        // the callback.
        if (Build.VERSION.SDK_INT < 19) {
            mWebView.loadUrl("javascript:" + functionName + "()");

        } else {
            mWebView.evaluateJavascript("javascript:" + functionName, callback);
        }
    }
}
