/*
 * Drives the scan screen with synthetic camera frames. setUp starts the screen, fires its surface
 * callbacks so the camera opens, and reads the camera and preview size from the CameraManager
 * singleton. frame draws a code into a buffer the size of the preview. deliver hands it to the
 * preview callback the screen registered, then idles the main looper until the screen finishes or
 * about 3 seconds pass. The tests check the result for a QR and an EAN-13 code, and that a blank
 * frame leaves the screen open and waiting.
 */
package com.ci123.shop.mamidian.merchant.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ci123.shop.mamidian.merchant.R;
import com.ci123.shop.mamidian.merchant.ScanActivity;
import com.ci123.shop.mamidian.merchant.scan.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private ScanActivity activity;
    private Camera camera;
    private Point size;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // The fake surface is never created on its own, so each registered callback is told
        // directly; this is what makes the screen open the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Private fields read by reflection; these names must match CameraManager's.
        camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        size = ReflectionHelpers.getField(CameraManager.get(), "previewSize");
    }

    /** A camera frame (landscape, Y plane first) that shows the code upright once turned to portrait. */
    private byte[] frame(BarcodeFormat format, String text) throws Exception {
        int width = size.x;
        int height = size.y;
        // Width × height luminance bytes followed by half as many colour bytes, as in a 4:2:0
        // frame; all start at 255 (white), and only luminance bytes are darkened below.
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 255);
        if (format != null) {
            // Width and height are swapped because the code is drawn turned by 90° into the
            // landscape frame; each side is three quarters of the matching side.
            BitMatrix code = new MultiFormatWriter().encode(text, format, height * 3 / 4, width * 3 / 4);
            int left = (height - code.getWidth()) / 2;
            int top = (width - code.getHeight()) / 2;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Maps frame pixel (x, y) to code pixel (column, row): with a 640×480 preview
                    // and a 360×480 code, left is 60 and top is 80, so frame pixel (80, 419) gives
                    // column 480 − 1 − 419 − 60 = 0 and row 0, the code's top-left corner; code
                    // rows run along x, code columns backward along y.
                    int column = height - 1 - y - left;
                    int row = x - top;
                    if (column >= 0 && row >= 0 && column < code.getWidth() && row < code.getHeight() && code.get(column, row)) {
                        data[x + y * width] = 0;
                    }
                }
            }
        }
        return data;
    }

    /** Hands the frame to the callback the screen asked for, as the camera would, and lets it work. */
    private void deliver(byte[] frame) throws Exception {
        // The shadow keeps the callback the screen last set; clearing it before calling mimics a
        // one-shot callback, so a non-null callback afterwards means the screen asked for another
        // frame.
        Camera.PreviewCallback asked = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
        camera.setOneShotPreviewCallback(null);
        asked.onPreviewFrame(frame, camera);
        // Decoding may finish off the main thread and post back, so the main looper is idled every
        // 10 ms for up to 300 rounds, stopping once the screen finishes.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void qrCodeInAFrameEndsTheScreenWithItsText() throws Exception {
        deliver(frame(BarcodeFormat.QR_CODE, "https://m.merchant.example/dist/#/order/42"));
        assertTrue(activity.isFinishing());
        // The screen reports success with result code 200, not Activity.RESULT_OK, and puts the
        // decoded text under "result".
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("https://m.merchant.example/dist/#/order/42", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void ean13BarCodeIsFoundThroughTheZBarPath() throws Exception {
        deliver(frame(BarcodeFormat.EAN_13, "6901234567892"));
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("6901234567892", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void blankFrameAsksForAnotherAndTheScreenStays() throws Exception {
        deliver(frame(null, null));
        assertFalse(activity.isFinishing());
        // A callback set again shows the screen asked for a new frame after finding nothing.
        assertNotNull(ReflectionHelpers.getField(shadowOf(camera), "previewCallback"));
        assertNull(shadowOf(activity).getResultIntent());
    }
}
