/*
 * Base scanning screen that drives a loop between the camera, a background decode thread and a
 * main-thread handler, with subclasses supplying handleResult. Each preview frame goes to the
 * decode thread. A failed decode asks the camera for the next frame, and the first success is
 * delivered once. Setup waits for the preview surface, which is ready either on resume or in
 * surfaceCreated. onPause stops the thread, drops pending messages and releases the camera, in
 * that order.
 */
package com.ci123.shop.mamidian.merchant.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.ci123.shop.mamidian.merchant.R;
import com.ci123.shop.mamidian.merchant.scan.camera.CameraManager;
import com.ci123.shop.mamidian.merchant.scan.decoding.DecodeThread;

import java.io.IOException;

/**
 * 扫码页：相机预览帧交给解码线程，首个结果交给handleResult
 */
public abstract class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private Handler handler;
    private DecodeThread decodeThread;
    /**
     * Tracks whether the preview surface currently exists, since the camera can only be attached
     * to a created surface.
     */
    private boolean hasSurface;
    /**
     * Never reset, so each activity instance delivers at most one result, even across pause and
     * resume.
     */
    private boolean done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
    }

    /**
     * DecodeHandler把解码结果发到这里
     */
    public Handler getHandler() {
        return handler;
    }

    protected abstract void handleResult(String result);

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // After a pause the surface may still be alive and no new surfaceCreated will arrive, so
        // the camera is started directly.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (decodeThread != null) {
            // A quit message is posted to the decode thread, which gets up to 500 ms to end; the
            // reference is dropped even if it has not ended by then.
            Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
            try {
                decodeThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            decodeThread = null;
        }
        if (handler != null) {
            // Removes results still queued so none reach handleResult after the pause.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            Log.w("CaptureActivity", "camera not available: " + e.getMessage());
            // Without a camera no decode thread or handler is created, so nothing is scanned.
            return;
        }
        // Result points are ignored.
        decodeThread = new DecodeThread(this, point -> { });
        decodeThread.start();
        // Assigned before the first frame request below, so the handler exists before any frame
        // can be decoded.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode_succeeded && !done) {
                    done = true;
                    handleResult((String) message.obj);
                } else if (message.what == R.id.decode_failed && !done && decodeThread != null) {
                    // Each failed decode asks for exactly one more frame, keeping one frame in
                    // flight at a time.
                    CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                }
            }
        };
        CameraManager.get().startPreview();
        // getHandler blocks until the decode thread has created its handler.
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against initializing twice for one surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
