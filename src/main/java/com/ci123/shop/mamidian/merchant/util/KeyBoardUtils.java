package com.ci123.shop.mamidian.merchant.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘打开关闭方法
 */
public class KeyBoardUtils {

    /**
     * 打开软键盘
     *
     * @param mEditText 输入框
     * @param mContext 上下文
     */
    public static void openKeyBoard(Context mContext, EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard without SHOW_IMPLICIT or SHOW_FORCED. The EditText needs
        // focus for the request to take effect.
        imm.showSoftInput(mEditText, 0);//显示软键盘
    }

    /**
     * 关闭软键盘
     *
     * @param mEditText 输入框
     * @param mContext 上下文
     */
    public static void closeKeyBoard(Context mContext, EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's window token. A view that is not attached has no token, and the
        // keyboard stays open.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);//关闭软键盘
    }
}
