/*
 * Static helpers that read screen size, telephony identifiers and the device model; the private
 * constructor stops instances. Screen size is read two ways: from the window manager's default
 * display, and from the context's resource display metrics.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * get device info
 */
public class DeviceUtils {
    private DeviceUtils() {
        // cannot be instantiated
    }

    /**
     * Width in pixels of the default display, read through the window manager.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * get device & sim info
     *
     * @param context
     * @return
     */
    public static String[] getDeviceInfo(Context context) {
        // The "0" defaults are always overwritten, and the telephony calls may return null or
        // require the phone-state permission.
        String[] infos = new String[]{"0", "0"};
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        infos[0] = phoneMgr.getDeviceId();
        infos[1] = phoneMgr.getSubscriberId();
        return infos;
    }

    /**
     * Reads the resource display metrics rather than the window manager's display, and returns
     * width in x and height in y.
     */
    public static Point getDeviceSize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        Point point = new Point();
        point.x = dm.widthPixels;
        point.y = dm.heightPixels;
        return point;
    }

    /**
     * get device model
     * @return String
     */
    public static String getDeviceModel(){
        String res;
        try{
            String model = Build.MODEL;
            // URL-encodes the model name, so a space becomes '+', for example "Pixel 5" becomes
            // "Pixel+5".
            res = URLEncoder.encode(model, "UTF-8");
        }catch (UnsupportedEncodingException e){
            // UTF-8 support is required of every Java platform, so this empty fallback is not
            // reached in practice.
            res = "";
            e.printStackTrace();
        }
        return res;
    }
}
