/*
 * Converts sp to pixels with the display's scaledDensity, rounding half up: 10sp at 2.75 gives
 * 28px.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.content.Context;

/**
 * 单位转换
 */
public class DensityUtils {

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
