/*
 * Reads and writes strings in a private preferences file separate from the one MyPreferences uses.
 * A missing key returns defValue, and writes reach disk in the background through apply.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
