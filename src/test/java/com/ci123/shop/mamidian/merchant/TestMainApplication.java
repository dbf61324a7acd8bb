package com.ci123.shop.mamidian.merchant;

import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The app's start class as Robolectric runs it in tests (it takes Test + the manifest's class).
 * Umeng's push channel service is another program that does not run here: binding to it fails,
 * as it would with the channel down. The app binds no service of its own.
 */
public class TestMainApplication extends MainApplication {

    /**
     * Every bind fails, so the push channel takes its channel-down path instead of waiting on a
     * service that never starts.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return false;
    }
}
