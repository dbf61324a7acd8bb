/*
 * Finds USB devices that expose a printer-class interface, asks for access to them and writes
 * bytes to one through a bulk OUT endpoint. A single instance holds the open connection, the
 * device it belongs to and the chosen endpoint. write keeps that connection while the same printer
 * is used and reopens otherwise. Callers must go through initPrinter first, which sets the
 * application context and UsbManager that the other methods rely on. listenUsbDevice requests
 * access when a printer is plugged in and drops the connection when the connected one is
 * unplugged.
 */
package com.ci123.shop.mamidian.merchant.printer.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * USB打印机：查找、授权、插拔监听，批量传输写入
 */
public class PrinterUsb {
    private static final String TAG = "PrinterUsb";
    /**
     * Action for the permission result broadcast sent through the PendingIntent.
     */
    private static final String ACTION_USB_PERMISSION = "com.ci123.shop.mamidian.merchant.USB_PERMISSION";
    /**
     * Created on the first initPrinter call and reused after that.
     */
    private static PrinterUsb instance;
    private Context context;
    private UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbDevice connectedDevice;
    private UsbEndpoint endpoint;
    /**
     * Set on the first listenUsbDevice call, so the receiver is registered only once per instance.
     */
    private boolean listening;

    public static synchronized PrinterUsb initPrinter(Activity activity) {
        if (instance == null) {
            instance = new PrinterUsb();
        }
        // Overwritten on every call with the application context, so the instance does not keep
        // the activity passed in.
        instance.context = activity.getApplicationContext();
        instance.usbManager = (UsbManager) instance.context.getSystemService(Context.USB_SERVICE);
        return instance;
    }

    /**
     * 打印机的地址：厂商ID:产品ID，重新插拔后不变
     */
    public static String address(UsbDevice device) {
        // Vendor 1208 and product 514 give "1208:514". Two identical printers attached together
        // share one address, and write uses the first match.
        return device.getVendorId() + ":" + device.getProductId();
    }

    /**
     * 已连接的USB打印机
     */
    public List<UsbDevice> getPrinters() {
        List<UsbDevice> printers = new ArrayList<>();
        // Devices without any printer-class interface are filtered out.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (printerInterface(device) != null) {
                printers.add(device);
            }
        }
        return printers;
    }

    /**
     * 监听插拔：插入的打印机申请权限，拔出的关闭连接
     */
    public void listenUsbDevice() {
        if (listening) {
            return;
        }
        listening = true;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                    requestPermission(device);
                } else if (device.equals(connectedDevice)) {
                    close();
                }
            }
        }, filter);
    }

    public void requestPermission(UsbDevice device) {
        // Non-printers and devices already granted are skipped, so repeated calls do not show the
        // dialog again.
        if (printerInterface(device) != null && !usbManager.hasPermission(device)) {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            // Recent Android versions require an explicit mutability flag on PendingIntents. The
            // explicit package keeps the result broadcast inside this app.
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /**
     * 写入地址为address的打印机，成功返回true
     */
    public synchronized boolean write(String address, byte[] data) {
        for (UsbDevice device : getPrinters()) {
            if (!address(device).equals(address)) {
                continue;
            }
            // Without permission the call fails at once after requesting it; the caller has to
            // write again once access is granted.
            if (!usbManager.hasPermission(device)) {
                requestPermission(device);
                Log.w(TAG, "no permission for " + address);
                return false;
            }
            // An open connection to this same device is reused; otherwise open replaces whatever
            // was connected.
            if (!device.equals(connectedDevice) && !open(device)) {
                return false;
            }
            // bulkTransfer returns the byte count, or a negative value on error or after the 3000
            // ms timeout, so any non-negative count is success. All of data goes in one transfer.
            return connection.bulkTransfer(endpoint, data, data.length, 3000) >= 0;
        }
        Log.w(TAG, "printer not attached: " + address);
        return false;
    }

    private boolean open(UsbDevice device) {
        // Any earlier connection is closed first, so at most one device is held open.
        close();
        UsbInterface usbInterface = printerInterface(device);
        connection = usbManager.openDevice(device);
        // force=true lets the claim detach a kernel driver bound to the interface.
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            close();
            return false;
        }
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint candidate = usbInterface.getEndpoint(i);
            // The first bulk endpoint pointing from host to device is used. connectedDevice is set
            // only here, so it is non-null only while a usable endpoint exists.
            if (candidate.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && candidate.getDirection() == UsbConstants.USB_DIR_OUT) {
                endpoint = candidate;
                connectedDevice = device;
                return true;
            }
        }
        // A printer interface without a bulk OUT endpoint is treated as unusable, and its
        // connection is released.
        close();
        return false;
    }

    private void close() {
        if (connection != null) {
            connection.close();
        }
        connection = null;
        connectedDevice = null;
        endpoint = null;
    }

    private static UsbInterface printerInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            // Only the first printer-class interface is used, even if a device exposes several.
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return device.getInterface(i);
            }
        }
        return null;
    }
}
