/*
 * Copies resultStatus, result and memo out of a raw result map; a null map leaves all three fields
 * null, as does any missing key.
 */
package com.ci123.shop.mamidian.merchant.pay;

import java.util.Map;

/**
 * @Describe: 支付宝PayTask返回的结果
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside its braces.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
