/*
 * Immutable carrier for one message string, fixed when constructed.
 */
package com.ci123.shop.mamidian.merchant.pay;

/**
 * EventBus消息：微信支付结果
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
