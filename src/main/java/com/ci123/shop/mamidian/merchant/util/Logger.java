/*
 * Thin wrappers over android.util.Log that print only when the build's LOG_DEBUG flag is on;
 * otherwise every call does nothing.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.util.Log;

import com.ci123.shop.mamidian.merchant.BuildConfig;

/**
 * LOG封装
 */
public class Logger {

    // 是否打印log，由BuildConfig.LOG_DEBUG控制
    private static final boolean isDebug = BuildConfig.LOG_DEBUG;

    public static void i(String tag, String msg) {
        // The flag is fixed per build and cannot be changed at runtime.
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }
    public static void d(String tag,String msg){
        if(isDebug){
            Log.d(tag,msg);
        }
    }

}
