/*
 * Loads local images for the picture selector. Each load decodes a file path or content uri
 * straight into the ImageView, subsampled so the longer side is at most 240 px for folder and grid
 * cells or 1600 px for previews. Decoding runs on the calling thread and nothing is cached.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.InputStream;

/**
 * 图片选择器的图片加载：本地图片按需缩小后显示
 */
public class PictureImageEngine implements ImageEngine {
    private static final int THUMB_SIZE = 240;
    private static final int PREVIEW_SIZE = 1600;

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        show(context, url, imageView, PREVIEW_SIZE);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        show(context, url, imageView, PREVIEW_SIZE);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        show(context, url, imageView, THUMB_SIZE);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        show(context, url, imageView, THUMB_SIZE);
    }

    private static void show(Context context, String url, ImageView imageView, int maxSize) {
        // Strings that are not content: or file: uris are treated as plain file paths.
        Uri uri = url.startsWith("content:") || url.startsWith("file:") ? Uri.parse(url) : Uri.fromFile(new java.io.File(url));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        decode(context, uri, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: 4000x3000 against 1600 goes 2, then
        // 4 (1000 px), and against 240 it ends at 32 (125 px). If the bounds pass failed, the
        // sizes are not positive and the factor stays 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The stream is opened again because the first pass used it up; a null bitmap leaves the
        // view unchanged.
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }
}
