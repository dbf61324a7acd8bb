/*
 * Handles a launch whose data URI carries a url query parameter, and forwards that value to
 * HomeActivity as the url extra.
 */
package com.ci123.shop.mamidian.merchant;

import android.content.Intent;
import android.os.Bundle;

import com.ci123.shop.mamidian.merchant.base.BaseActivity;
import com.ci123.shop.mamidian.merchant.util.Logger;

public class GoAppActivity extends BaseActivity {

    private String url;
    private boolean reusable; //可重用

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // Both the intent and its data URI must be present, and a missing url parameter starts
        // nothing.
        if (i != null && i.getData() != null) {
            String url = i.getData().getQueryParameter("url");
            if (url != null) {
                Intent intent = new Intent(GoAppActivity.this, HomeActivity.class);
                intent.putExtra("url", url);
                Logger.i("debug", "APP唤起成功");
                startActivity(intent);
            }
        }
    }

}
