/*
 * Sends raw bytes to a Bluetooth printer over an RFCOMM socket and lists paired devices to choose
 * from. One static socket is shared and tagged with the address it was opened for. write reuses it
 * while the same address is requested and the socket is still connected; otherwise it reconnects.
 * initPrinter has to run first, since every adapter lookup goes through the stored application
 * context.
 */
package com.ci123.shop.mamidian.merchant.printer.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙打印机：串口协议(SPP)连接并写入
 */
public class PrinterBlueTooth {
    private static final String TAG = "PrinterBlueTooth";
    /**
     * The standard Serial Port Profile service UUID, used to open the socket on the remote device.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static Context context;
    private static BluetoothSocket socket;
    /**
     * Address of the device the socket was opened for; null whenever socket is null.
     */
    private static String socketAddress;

    public static void initPrinter(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static BluetoothAdapter adapter() {
        // Null before initPrinter or on a device without Bluetooth, so callers see no adapter.
        BluetoothManager manager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * 已配对的蓝牙设备
     */
    public static List<BluetoothDevice> getPairedDevices() {
        BluetoothAdapter adapter = adapter();
        try {
            // Copied into a new list; a missing adapter or missing permission gives an empty list
            // rather than null.
            return adapter == null ? new ArrayList<>() : new ArrayList<>(adapter.getBondedDevices());
        } catch (SecurityException e) {
            Log.w(TAG, "no bluetooth permission");
            return new ArrayList<>();
        }
    }

    /**
     * 写入地址为address的打印机，成功返回true
     */
    public static synchronized boolean write(String address, byte[] data) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            Log.w(TAG, "no bluetooth");
            return false;
        }
        try {
            // A new socket is opened when none exists, when a different printer is requested, or
            // when the old one has dropped.
            if (socket == null || !address.equals(socketAddress) || !socket.isConnected()) {
                close();
                socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
                // Discovery is cancelled before connect because an ongoing scan slows or disturbs
                // the connection.
                adapter.cancelDiscovery();
                socket.connect();
                socketAddress = address;
            }
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            return true;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "write failed: " + e.getMessage());
            // After any failure the socket is discarded, so the next write starts with a fresh
            // connection.
            close();
            return false;
        }
    }

    private static void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close failed: " + e.getMessage());
        }
        socket = null;
        socketAddress = null;
    }
}
