/*
 * Holds a payment order whose JSON uses lowercase keys that do not match the Java field names, and
 * supplies a Gson deserializer that reads each key by hand. The fields have getters only, so
 * within this code the nested deserializer, which as a nested class can assign private fields, is
 * what fills them.
 */
package com.ci123.shop.mamidian.merchant.pay;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * @Describe: 微信支付订单，字段名沿用微信的partnerid、prepayid、package、noncestr、timestamp、sign
 */
public class WXOrderInfo {
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timestamp;
    private String sign;
    private String callback;

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getCallback() {
        return callback;
    }

    /**
     * package是Java关键字，timestamp可能是数字，故按名称逐个读取
     */
    public static class WXOrderInfoDeserializer implements JsonDeserializer<WXOrderInfo> {

        /**
         * Gson uses this only once it is registered for WXOrderInfo. Every key is read on its own,
         * so a missing key just leaves its field null.
         */
        @Override
        public WXOrderInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Throws IllegalStateException if the JSON is not an object, for example an array.
            JsonObject object = json.getAsJsonObject();
            WXOrderInfo info = new WXOrderInfo();
            info.partnerId = string(object, "partnerid");
            info.prepayId = string(object, "prepayid");
            info.packageValue = string(object, "package");
            info.nonceStr = string(object, "noncestr");
            info.timestamp = string(object, "timestamp");
            info.sign = string(object, "sign");
            info.callback = string(object, "callback");
            return info;
        }

        private static String string(JsonObject object, String name) {
            JsonElement element = object.get(name);
            // Missing keys and explicit nulls both give null. A primitive becomes its text, so a
            // numeric timestamp 123 becomes "123", while a nested object or array would throw.
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }
    }
}
