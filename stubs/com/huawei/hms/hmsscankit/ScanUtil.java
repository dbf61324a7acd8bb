/*
 * Stand-in for the device's scan kit (com.huawei.hms, not served here): starts the scanner screen
 * for result; the scanned HmsScan comes back under RESULT.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    public static final String RESULT = "SCAN_RESULT";
    public static final String SCAN_TYPES = "SCAN_TYPES";

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class);
        intent.putExtra(SCAN_TYPES, options.mode);
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }
}
