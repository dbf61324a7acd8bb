/*
 * Stand-in for the ZBar binding (scan/zbar, a JNI binding of the ZBar C library, which cannot run
 * here): one decoded symbol, with ZBar's symbology ids.
 */
package com.ci123.shop.mamidian.merchant.scan.zbar;

public class Symbol {
    public static final int NONE = 0;
    public static final int EAN8 = 8;
    public static final int UPCE = 9;
    public static final int UPCA = 12;
    public static final int EAN13 = 13;
    public static final int ISBN13 = 14;
    public static final int DATABAR = 34;
    public static final int DATABAR_EXP = 35;
    public static final int CODE39 = 39;
    public static final int CODE93 = 93;
    public static final int CODE128 = 128;

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
