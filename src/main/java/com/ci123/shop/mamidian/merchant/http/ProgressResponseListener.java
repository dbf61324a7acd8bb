/*
 * Download progress callback: bytes read so far, total length, done flag.
 */
package com.ci123.shop.mamidian.merchant.http;

/**
 * @Describe: 响应进度监听
 */

public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
