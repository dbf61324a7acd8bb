/*
 * Runs decoding off the main thread: run prepares a Looper, creates a DecodeHandler for the
 * activity and callback, then loops on messages. A latch makes getHandler wait until that handler
 * exists, so callers can post to it right after start.
 */
package com.ci123.shop.mamidian.merchant.scan.decoding;

import android.os.Handler;
import android.os.Looper;

import com.ci123.shop.mamidian.merchant.scan.CaptureActivity;
import com.google.zxing.ResultPointCallback;

import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：在自己的Looper上创建DecodeHandler
 */
public final class DecodeThread extends Thread {
    private final CaptureActivity activity;
    private final ResultPointCallback callback;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(CaptureActivity activity, ResultPointCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Blocks the caller until run has created the handler; if interrupted while waiting, it
     * returns whatever is set, possibly null.
     */
    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, callback);
        // Counted down only after the handler is assigned, so waiters see a non-null value.
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
