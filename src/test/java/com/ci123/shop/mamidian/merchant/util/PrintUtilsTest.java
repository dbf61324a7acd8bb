/*
 * Checks that PrintUtils commands reach the printer chosen on the printer screen. A fake USB
 * printer is added to the shadow USB manager and picked by name in PrinterActivity. The bytes
 * PrintUtils sends are then read back from the shadow connection. Each test starts from a bare
 * activity with the Bluetooth connect permission granted and initPrinter run on it. Without a
 * chosen printer, a command must log and send nothing.
 */
package com.ci123.shop.mamidian.merchant.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.widget.ListView;

import com.ci123.shop.mamidian.merchant.R;
import com.ci123.shop.mamidian.merchant.printer.PrinterActivity;
import com.ci123.shop.mamidian.merchant.printer.util.PrinterUsb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrintUtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PrintUtils().initPrinter(activity);
    }

    /** A USB receipt printer: one printer interface with a bulk OUT endpoint. */
    static UsbDevice usbPrinter() {
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // Endpoint 0x81 has the direction bit set and is the IN endpoint; 0x02 is the bulk OUT
        // endpoint commands can go through, both with 64-byte packets.
        printer.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printer});
        // The product name given here is what choose looks for on the printer screen.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, "maker", "Receipt58", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /** Chooses the row of the printer screen that names the printer. */
    static void choose(String name) {
        // The click must store the choice, since later commands run on new PrintUtils objects
        // after this screen is no longer used.
        PrinterActivity screen = Robolectric.buildActivity(PrinterActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.printer_list);
        // Matches by substring of each row's toString, so the first row containing the name wins;
        // a missing printer fails the test rather than choosing nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Builds ticket lines keyed from 1, e.g. ticket("a", "b") gives ("1", "a") and ("2", "b").
     */
    static List<Map.Entry<String, String>> ticket(String... lines) {
        List<Map.Entry<String, String>> entries = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            entries.add(new AbstractMap.SimpleEntry<>(String.valueOf(i + 1), lines[i]));
        }
        return entries;
    }

    @Test
    public void cashDrawerPulseReachesTheChosenUsbPrinterByBulkTransfer() throws Exception {
        UsbManager usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // true grants access to the device, so the app can open it without a permission request.
        shadowOf(usb).addOrUpdateUsbDevice(usbPrinter(), true);
        choose("Receipt58");

        new PrintUtils().execCmd("openCashBox", new ArrayList<>());
        // Reads the connection held by the instance PrinterUsb.initPrinter returns, which the test
        // treats as the one that sent the command.
        UsbDeviceConnection connection = ReflectionHelpers.getField(PrinterUsb.initPrinter(activity), "connection");
        byte[] pulse = new byte[5];
        // Reads the first five bytes sent out and compares them with the expected drawer pulse
        // command.
        shadowOf(connection).readOutgoingData(pulse);
        assertArrayEquals(new byte[]{0x1B, 0x70, 0x00, 0x19, (byte) 0xFA}, pulse);
    }

    @Test
    public void withoutDefaultPrinterNothingIsSent() {
        new PrintUtils().execCmd("printTicket", ticket("a"));
        // The first PrintUtils log entry must mention the missing default printer, and the
        // Bluetooth printer class must log nothing, showing no send was tried.
        assertTrue(ShadowLog.getLogsForTag("PrintUtils").get(0).msg.contains("no default printer"));
        assertEquals(Arrays.asList(), ShadowLog.getLogsForTag("PrinterBlueTooth"));
    }
}
