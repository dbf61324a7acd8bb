/*
 * Upload progress callback: bytes written so far, total length, done flag.
 */
package com.ci123.shop.mamidian.merchant.http;

/**
 * @Describe: 请求进度监听
 */

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
