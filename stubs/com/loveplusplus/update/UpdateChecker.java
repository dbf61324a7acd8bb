/*
 * Stand-in for the update library com.loveplusplus.update (not served by any registry here): fetches
 * the newest release from the merchant backend, compares it with the app's version code and offers
 * the package's url to the system for download.
 */
package com.loveplusplus.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateChecker {
    public static final String VERSION_URL = "http://api.merchant-server.example/app/version/";

    public static void checkForDialog(final Context context, final boolean fromUser) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final JSONObject release = new JSONObject(fetch());
                int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                if (release.getInt("versionCode") > current) {
                    main.post(() -> showDialog(context, release));
                } else if (fromUser) {
                    main.post(() -> Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                if (fromUser) {
                    main.post(() -> Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show());
                }
            }
        }).start();
    }

    private static String fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(VERSION_URL).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void showDialog(final Context context, final JSONObject release) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + release.optString("versionName"))
                .setMessage(release.optString("updateMessage"))
                .setPositiveButton("立即更新", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(release.optString("url")));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
