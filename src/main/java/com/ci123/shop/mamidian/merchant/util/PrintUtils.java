/*
 * Builds ESC/POS byte commands to print a receipt or open a cash drawer, then sends them to the
 * default printer saved in shared preferences, over USB or Bluetooth depending on its type. The
 * Activity passed to initPrinter lives in a static field shared by every instance. Until it is
 * set, send finds no printer and nothing is printed.
 */
package com.ci123.shop.mamidian.merchant.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ci123.shop.mamidian.merchant.printer.PrinterActivity;
import com.ci123.shop.mamidian.merchant.printer.util.PrinterBlueTooth;
import com.ci123.shop.mamidian.merchant.printer.util.PrinterUsb;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * 小票打印和钱箱：ESC/POS指令发往默认打印机
 */
public class PrintUtils {
    private static final String TAG = "PrintUtils";
    private static final byte[] INIT = {0x1B, 0x40};
    /**
     * Sent after the last ticket line to feed the paper out and cut it.
     */
    private static final byte[] FEED_AND_CUT = {0x1B, 0x64, 0x04, 0x1D, 0x56, 0x42, 0x00};
    private static final byte[] OPEN_CASH_BOX = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
    // JsBinder和HomeActivity各有一个实例，共用同一个Activity
    private static Activity activity;

    public void initPrinter(Activity activity) {
        PrintUtils.activity = activity;
    }

    /**
     * For printTicket, only the entry values are printed, in list order. Each value is GBK-encoded
     * and followed by a newline, placed between INIT and FEED_AND_CUT, and the keys are ignored.
     * Any command other than the two known ones is logged and nothing is sent.
     */
    public void execCmd(String cmd, List<Map.Entry<String, String>> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("printTicket".equals(cmd)) {
            out.write(INIT, 0, INIT.length);
            for (Map.Entry<String, String> entry : entries) {
                byte[] line = entry.getValue().getBytes(Charset.forName("GBK"));
                out.write(line, 0, line.length);
                out.write('\n');
            }
            out.write(FEED_AND_CUT, 0, FEED_AND_CUT.length);
        } else if ("openCashBox".equals(cmd)) {
            out.write(OPEN_CASH_BOX, 0, OPEN_CASH_BOX.length);
        } else {
            Log.w(TAG, "unknown command " + cmd);
            return;
        }
        send(out.toByteArray());
    }

    private void send(byte[] data) {
        // Empty when no activity has been set or no default printer was saved.
        String saved = activity == null ? "" : Common.readSharedPreference(activity,
                Common.SHARED_PREFERENCE_PRINTER_INFO, Common.SHARED_PREFERENCE_DEFAULT_PRINTER);
        if (TextUtils.isEmpty(saved)) {
            Log.w(TAG, "no default printer, nothing printed");
            return;
        }
        try {
            JSONObject printer = new JSONObject(saved);
            String address = printer.getString("address");
            // The saved printer is a JSON object with address and type. A type of usb goes to
            // PrinterUsb and any other type goes to PrinterBlueTooth. A missing key throws
            // JSONException, which is only logged, and so is a false write result.
            boolean sent = "usb".equals(printer.getString("type"))
                    ? PrinterUsb.initPrinter(activity).write(address, data)
                    : PrinterBlueTooth.write(address, data);
            if (!sent) {
                Log.w(TAG, "printer " + address + " did not take the data");
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad default printer " + saved);
        }
    }

    public void openActivity() {
        activity.startActivity(new Intent(activity, PrinterActivity.class));
    }
}
