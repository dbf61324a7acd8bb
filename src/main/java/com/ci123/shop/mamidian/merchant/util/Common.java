package com.ci123.shop.mamidian.merchant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Common {
    public static final String SHARED_PREFERENCE_DEFAULT_PRINTER = "default.printer";
    public static final String SHARED_PREFERENCE_PRINTER_INFO = "mamidian.cashier.printer.info";

    /**
     * get bitmap from url
     *
     * @param urlString url
     * @return bitmap
     */
    public static Bitmap getBitMap(String urlString, float newWidth, float newHeight) {
        Bitmap bm = null;
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);

            is.close();
            // Scales the downloaded image to the requested size; the aspect ratio is not kept.
            // Content that is not an image decodes to null, and null is returned.
            return bm == null ? null : formatBitMap(bm, newWidth, newHeight);
        } catch (IOException e) {
            e.printStackTrace();
            // On IO failure returns the unscaled bitmap, which is null unless decoding already
            // finished.
            return bm;
        }
    }

    /**
     * change img size
     *
     * @param bitmap    bitmap
     * @param newWidth  set width
     * @param newHeight set height
     * @return formatted bitmap
     */
    private static Bitmap formatBitMap(Bitmap bitmap, float newWidth, float newHeight) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // set scale rate
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        // get new img
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * read data from shared preference
     *
     * @param context
     * @param name
     * @param field
     * @return String
     */
    public static String readSharedPreference(Context context, String name, String field){
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Returns an empty string when the field has never been saved.
        return sp.getString(field, "");
    }

    /**
     * save data to shared preference
     *
     * @param context
     * @param name
     * @param field
     * @param value
     */
    public static void saveSharedPreference(Context context, String name, String field, String value){
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(field, value);
        // apply writes asynchronously; a read right after still sees the new value in memory.
        editor.apply();
    }
}
