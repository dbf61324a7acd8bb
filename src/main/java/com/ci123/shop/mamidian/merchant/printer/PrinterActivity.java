/*
 * Lets the user pick a default printer from attached USB printers and paired Bluetooth devices.
 * Each device is kept in two parallel lists: a JSON object with type, name and address in
 * printers, and a display label in names at the same index. A tap saves that JSON string to shared
 * preferences, asks for USB permission when needed, and refreshes the label showing the saved
 * printer's name.
 */
package com.ci123.shop.mamidian.merchant.printer;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ci123.shop.mamidian.merchant.R;
import com.ci123.shop.mamidian.merchant.printer.util.PrinterBlueTooth;
import com.ci123.shop.mamidian.merchant.printer.util.PrinterUsb;
import com.ci123.shop.mamidian.merchant.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印机设置：列出USB打印机和已配对的蓝牙设备，点选的设为默认打印机
 */
public class PrinterActivity extends AppCompatActivity {
    /**
     * Same order as the list rows: all USB entries first, then Bluetooth ones.
     */
    private final List<JSONObject> printers = new ArrayList<>();
    private TextView defaultPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        defaultPrinter = findViewById(R.id.default_printer);
        final PrinterUsb usb = PrinterUsb.initPrinter(this);
        List<String> names = new ArrayList<>();
        final List<UsbDevice> usbPrinters = usb.getPrinters();
        for (UsbDevice device : usbPrinters) {
            // getProductName can be null, so the device name is used as the label instead.
            add(names, "usb", device.getProductName() != null ? device.getProductName() : device.getDeviceName(), PrinterUsb.address(device));
        }
        // Must run before getPairedDevices, which returns an empty list while no context has been
        // set.
        PrinterBlueTooth.initPrinter(this);
        for (BluetoothDevice device : PrinterBlueTooth.getPairedDevices()) {
            add(names, "bluetooth", device.getName(), device.getAddress());
        }
        ListView list = findViewById(R.id.printer_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject printer = printers.get(position);
            Common.saveSharedPreference(this, Common.SHARED_PREFERENCE_PRINTER_INFO,
                    Common.SHARED_PREFERENCE_DEFAULT_PRINTER, printer.toString());
            if ("usb".equals(printer.optString("type"))) {
                // USB devices are added first, so a USB row's position is also its index in
                // usbPrinters.
                usb.requestPermission(usbPrinters.get(position));
            }
            // showDefault re-reads the preference, so the label reflects what was actually stored.
            showDefault();
            Toast.makeText(this, "已设为默认打印机", Toast.LENGTH_SHORT).show();
        });
        showDefault();
    }

    private void add(List<String> names, String type, String name, String address) {
        try {
            printers.add(new JSONObject().put("type", type).put("name", name).put("address", address));
            names.add(("usb".equals(type) ? "USB：" : "蓝牙：") + name + " (" + address + ")");
        } catch (JSONException e) {
            // JSONObject.put only fails on a null key or a non-finite number, which these string
            // values do not produce, so a failure becomes an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private void showDefault() {
        String saved = Common.readSharedPreference(this, Common.SHARED_PREFERENCE_PRINTER_INFO, Common.SHARED_PREFERENCE_DEFAULT_PRINTER);
        String name = "未设置";
        try {
            if (!saved.isEmpty()) {
                // A missing name key also throws JSONException, so both unreadable text and an
                // object without a name show the unset label;
                // {"type":"usb","name":"P1","address":"1208:514"} shows P1.
                name = new JSONObject(saved).getString("name");
            }
        } catch (JSONException e) {
            // 保存的内容不可读时当作未设置
        }
        defaultPrinter.setText("默认打印机：" + name);
    }
}
