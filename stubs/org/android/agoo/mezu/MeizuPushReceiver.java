/*
 * Stand-in for the Meizu vendor push channel (org.android.agoo.mezu, not served here): a plain
 * receiver; the vendor channel itself is not rebuilt.
 */
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MeizuPushReceiver", "vendor push: " + intent.getAction());
    }
}
