/*
 * Manages the "temp" and "camera" folders under the app's external cache directory, or the
 * internal cache when external storage cannot be used. Every path comes from getWholeDir, which
 * also creates the folder. Temp files are named after the current millisecond, filled from a
 * response body by writeResponseToTempDir, and later removed by delTempFiles once a minute old.
 * Cleanup walks a folder recursively and lets a Checker decide which files to delete.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

public class FileStorage {
    /**
     * Used both to build temp names and to strip them in delTempFiles, so changing it changes
     * which files cleanup recognises.
     */
    private final static String suffix = "_tmp.jpg";
    private final static String separator = File.separator;

    private final static String pictureSelectorPrefix = "PictureSelector_";

    private FileStorage() {
    }

    /**
     * For example, at millisecond 1700000000000 this gives ".../temp/1700000000000_tmp.jpg"; two
     * calls in the same millisecond get the same path.
     */
    public static String createTempFile(Activity context) {
        return getWholeDir(context, "temp") + separator + System.currentTimeMillis() + suffix;
    }

    /**
     * handle received img
     *
     * @param body
     * @return written file, or null on failure
     */
    public static File writeResponseToTempDir(Activity context, ResponseBody body) {
        String storePath = createTempFile(context);
        File storeFile = new File(storePath);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Copies the body to disk in 4 KB chunks until read returns -1.
            byte[] fileReader = new byte[4096];

            body.contentLength();

            inputStream = body.byteStream();
            outputStream = new FileOutputStream(storeFile);
            while (true) {
                int read = inputStream.read(fileReader);

                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
            }

            outputStream.flush();

            // The finally block still closes both streams, and a failure while closing replaces
            // this result with null.
            return storeFile;
        } catch (IOException e) {
            return null;

        } finally {

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * delete a file after a delay
     *
     * @param path  file path
     * @param delay delay
     */
    public static void delFileDelay(final String path, long delay) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                File file = new File(path);

                if (file.isFile()) {
                    // clean current pic file
                    file.delete();
                }
            }
        };
        handler.postDelayed(r, delay);// delete later
    }

    /**
     * delete temp files
     *
     * @param context activity
     */
    public static void delTempFiles(Activity context) {
        String path = getWholeDir(context, "temp");
        deleteFiles(path, new Checker() {
            @Override
            public boolean canDel(File file) {
                String name = file.getName();
                // Strips the suffix length without checking the ending, so any name whose leading
                // part is a 13-digit number counts; "1700000000000_tmp.jpg" yields
                // "1700000000000".
                String sub = name.substring(0, name.length() - suffix.length());

                // isTimestamp runs first so parseLong only ever sees a digit string.
                return isTimestamp(sub) && isMinutesAgo(Long.parseLong(sub), 1) && file.exists();
            }
        });
    }

    /**
     * get camera files dir
     *
     * @param context context
     */
    public static String getCameraDir(Activity context) {
        return getWholeDir(context, "camera");
    }

    /**
     * delete camera files
     *
     * @param context context
     */
    public static void delCameraFiles(Activity context) {
        String path = getWholeDir(context, "camera");

        Logger.i("debug", "writeResponseToTempDir path:" + path);

        deleteFiles(path, new Checker() {
            @Override
            public boolean canDel(File file) {
                return file.getName().startsWith(pictureSelectorPrefix) && file.exists();
            }
        });
    }

    /**
     * True when `time` is at or before now minus `minutes`.
     */
    private static boolean isMinutesAgo(long time, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -minutes);
        return time <= calendar.getTimeInMillis();
    }

    private static boolean isTimestamp(String timestamp) {
        // Allows an optional sign, so the length of 13 means either 13 digits or a sign plus 12
        // digits, and parseLong accepts both.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(timestamp).matches() && timestamp.length() == 13;
    }

    /**
     * mkdir creates only the last folder level, so this relies on the cache directory already
     * existing.
     */
    private static String getWholeDir(Context context, String folder) {
        String wholeDir = getDiskCacheDir(context) + separator + folder;
        createDir(wholeDir);

        return wholeDir;
    }

    private static String getDiskCacheDir(Context context) {
        String cachePath;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()
                    ) {
                // getExternalCacheDir can return null; the resulting exception falls to the catch
                // below, which uses internal cache.
                cachePath = context.getExternalCacheDir().getPath();
                Logger.i("debug", "writeResponseToTempDir cachePath:" + cachePath);
            } else {
                cachePath = context.getCacheDir().getPath();
                Logger.i("debug", "writeResponseToTempDir cachePath2:" + cachePath);
            }
        } catch (Exception e) {
            cachePath = context.getCacheDir().getPath();
        }

        return cachePath;
    }

    private static boolean createDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            // getWholeDir ignores this result.
            return f.mkdir();
        }

        return true;
    }

    private static void deleteFiles(String path, Checker checker) {
        File file = new File(path);
        if (!file.exists()) {
            Logger.i("debug", "writeResponseToTempDir not exists:");
            return;
        }

        // Subfolders are searched but never deleted themselves.
        for (File f : file.listFiles()) {
            if (f.isFile() && checker.canDel(f)) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteFiles(f.getAbsolutePath(), checker);
            }
        }
    }

    public interface Checker {
        boolean canDel(File file);
    }
}
