package com.ci123.shop.mamidian.merchant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ci123.shop.mamidian.merchant";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tengxun";
    public static final int VERSION_CODE = 30;
    public static final String VERSION_NAME = "2.5.2";
    public static final Boolean LOG_DEBUG = false;
}
