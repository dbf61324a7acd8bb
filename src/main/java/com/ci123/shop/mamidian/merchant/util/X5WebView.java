/*
 * A WebView subclass from the com.tencent.smtt SDK, with the constructor that layout XML inflation
 * needs.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
