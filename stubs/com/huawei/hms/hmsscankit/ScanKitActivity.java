/*
 * Stand-in for the device's scan kit (com.huawei.hms, not served here): the scanner screen. The
 * scanner is a device and is not rebuilt; this screen only says so and ends without a code.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ScanKitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("扫码（设备扫码器的替身）");
        setContentView(view);
        setResult(RESULT_CANCELED);
    }
}
