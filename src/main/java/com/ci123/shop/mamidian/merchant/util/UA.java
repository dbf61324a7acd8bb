/*
 * Keeps the WebView user agent in a static field, and save both stores it and returns it.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.content.Context;

/**
 * 保存WebView的UserAgent，上传文件时作为请求头
 */
public class UA {
    public static String user_agent;

    public static String save(Context context, String ua) {
        user_agent = ua;
        return ua;
    }
}
