package com.ci123.shop.mamidian.merchant.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import java.io.FileOutputStream;

public class Capture {
    /**
     * save full screen size to file
     *
     * @param activity activity
     * @param path    file location
     * @return boolean success status
     */
    public static boolean fullScreen(Activity activity, String path) {
        boolean isSuccess = false;
        // get current capture
        View view = activity.getWindow().getDecorView();

        // get device size
        WindowManager wm = activity.getWindowManager();
        // Uses the display size, not the view size, so the bitmap matches the whole screen.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // bitmap & canvas
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // draw the view onto the bitmap
        view.draw(canvas);

        // save to image
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect on output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            isSuccess = true;
        } catch (Exception e) {
            // Any failure opening or writing the file reports false instead of throwing.
            isSuccess = false;
        }

        return isSuccess;
    }

}
