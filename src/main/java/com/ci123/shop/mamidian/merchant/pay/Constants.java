package com.ci123.shop.mamidian.merchant.pay;

/**
 * @Describe: 常量
 */

public class Constants {
    /**
     * 微信appID
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
