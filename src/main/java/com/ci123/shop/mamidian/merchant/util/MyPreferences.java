/*
 * Keeps whether the user agreed to the privacy agreement as one boolean in a private preferences
 * file; it reads false until it is set.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录用户是否同意了隐私协议
 */
public class MyPreferences {
    private static final String FILE_NAME = "mamidian_preferences";
    private static final String AGREE_PRIVACY_AGREEMENT = "agree_privacy_agreement";
    private final SharedPreferences sp;

    private MyPreferences(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but every wrapper reads the same file through the
     * application context.
     */
    public static MyPreferences getInstance(Context context) {
        return new MyPreferences(context);
    }

    public boolean hasAgreePrivacyAgreement() {
        return sp.getBoolean(AGREE_PRIVACY_AGREEMENT, false);
    }

    public void setAgreePrivacyAgreement(boolean agree) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        sp.edit().putBoolean(AGREE_PRIVACY_AGREEMENT, agree).apply();
    }
}
