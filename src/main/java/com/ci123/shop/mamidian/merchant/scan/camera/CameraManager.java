/*
 * Process-wide holder of the one camera. It attaches the camera to a preview surface, starts and
 * stops preview, hands out one frame per request, and gives the scan square and a luminance source
 * for decoding. openDriver must run before startPreview, requestPreviewFrame or
 * getFramingRectInPreview, since they use the camera and the previewSize it sets.
 */
package com.ci123.shop.mamidian.merchant.scan.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 相机：打开、预览、按需取一帧，扫码框在预览图中的位置
 */
public final class CameraManager {
    private static final CameraManager cameraManager = new CameraManager();
    private Camera camera;
    private Point previewSize;

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Opens the first back-facing camera; Camera.open returns null when the device has
            // none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // Rotates the on-screen preview 90 degrees for portrait; frame data still arrives in
        // sensor orientation.
        camera.setDisplayOrientation(90);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Kept in sensor orientation; getFramingRectInPreview swaps the axes.
        previewSize = new Point(size.width, size.height);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void closeDriver() {
        if (camera != null) {
            // The callback is cleared before stopping so no pending frame callback fires on a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 下一帧预览交给handler：what为message，obj为数据，arg1、arg2为宽高
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null) {
            // Each call delivers a single frame, so the receiver must ask again for the next one;
            // with no open camera the request is dropped.
            camera.setOneShotPreviewCallback((data, cam) ->
                    handler.obtainMessage(message, previewSize.x, previewSize.y, data).sendToTarget());
        }
    }

    /**
     * 扫码框：竖屏旋转后的预览图中居中的正方形，边长为短边的3/4
     */
    public Rect getFramingRectInPreview() {
        int width = previewSize.y;
        int height = previewSize.x;
        // A 1280x720 preview gives width 720, height 1280, side 540, left 90 and top 370, so the
        // rect is (90, 370, 630, 910).
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Covers the whole frame, not the framing rect, with no horizontal flip.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
