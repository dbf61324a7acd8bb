/*
 * Holds a signed order string and a callback name; with no setters or constructor, both stay null
 * unless set reflectively.
 */
package com.ci123.shop.mamidian.merchant.pay;

/**
 * @Describe: 支付宝订单：签好的订单串和js回调
 */
public class AliOrderInfo {
    private String orderString;
    private String callback;

    public String getOrderString() {
        return orderString;
    }

    public String getCallback() {
        return callback;
    }
}
