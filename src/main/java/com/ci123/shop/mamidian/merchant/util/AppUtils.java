/*
 * Wraps small platform calls: it reads the app's own version from the package manager, reads and
 * writes plain text on the system clipboard, and downloads an image over HTTP into the shared
 * Pictures directory, then asks the media scanner to index it. Each method is static and keeps no
 * state, and the download blocks the calling thread.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本信息、剪贴板、保存图片到相册
 */
public class AppUtils {

    /**
     * Looks up the calling app's own package and returns defValue only when the package manager
     * throws NameNotFoundException.
     */
    public static int getVersionCode(Context context, int defValue) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return defValue;
        }
    }

    public static String getVersionName(Context context, String defValue) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return defValue;
        }
    }

    /**
     * Reads only the first clip item and returns an empty string, never null, when the clipboard
     * is empty or that item has no text.
     */
    public static String getPasteboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    /**
     * Replaces the clipboard with a plain-text clip labelled text and hands the same string back
     * to the caller.
     */
    public static String editPasteboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return text;
    }

    /**
     * 下载图片存入相册目录并通知媒体库，成功返回true
     */
    public static boolean saveImageToGallery(Context context, String url) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, System.currentTimeMillis() + "_" + (name == null ? "image.jpg" : name));
        // execute() is synchronous, so this method must run off the main thread, and
        // try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Returns false before any file exists when the status is not 2xx, there is no body,
            // or the Pictures directory cannot be created.
            if (!response.isSuccessful() || response.body() == null || (!dir.exists() && !dir.mkdirs())) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w("AppUtils", "save image failed: " + e.getMessage());
            file.delete();
            return false;
        }
        // The scan runs only after the file is fully written, so the gallery can list it.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }
}
