package com.ci123.shop.mamidian.merchant.http;

/**
 * @Describe: Base response of okhttp3 bean
 */

public class BaseResponse<T> {
    //响应码
    public int state;
    //请求失败的提示信息
    public String mess;
    //响应内容
    public T data;
}
