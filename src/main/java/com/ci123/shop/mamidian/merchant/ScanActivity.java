/*
 * Extends the capture screen so that a decoded scan text goes back to the caller as the result
 * extra with result code 200, and then the screen closes with a slide-out animation.
 */
package com.ci123.shop.mamidian.merchant;

import android.app.Activity;
import android.os.Bundle;

import com.ci123.shop.mamidian.merchant.scan.CaptureActivity;

public class ScanActivity extends CaptureActivity {
    protected Activity mActivity=this;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity=this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleResult(String result) {
        mActivity.setResult(200,mActivity.getIntent().putExtra("result",result));
        mActivity.finish();
        // Called after finish, this replaces the default close animation.
        mActivity.overridePendingTransition(R.anim.right_slide_none,R.anim.right_slide_out);
    }

}
