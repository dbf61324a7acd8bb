/*
 * Drives HomeActivity's page bridge, JsBinder, against a local MerchantBackend, checking the
 * values it answers, the screen changes it makes, the settings screen it opens, the home
 * navigation and the update check. The backend starts once for the class. publish posts a release
 * to it, which lets the update check find a newer package. The update test republishes version 30
 * / 2.5.2 when it ends, so the other tests still see the installed build as the latest one.
 */
package com.ci123.shop.mamidian.merchant;

import static com.ci123.shop.mamidian.merchant.AppDriver.agreedHome;
import static com.ci123.shop.mamidian.merchant.AppDriver.bridge;
import static com.ci123.shop.mamidian.merchant.AppDriver.click;
import static com.ci123.shop.mamidian.merchant.AppDriver.dialog;
import static com.ci123.shop.mamidian.merchant.AppDriver.home;
import static com.ci123.shop.mamidian.merchant.AppDriver.lastJs;
import static com.ci123.shop.mamidian.merchant.AppDriver.waitFor;
import static com.ci123.shop.mamidian.merchant.AppDriver.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ci123.shop.mamidian.merchant.util.JsBinder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.MerchantBackend;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Runs once before any test, so publish and checkAppUpdate have a server to reach.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        MerchantBackend.start();
    }

    /** Publishes a release on the backend as the merchant's release process would. */
    static void publish(int versionCode, String versionName, String message) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(MerchantBackend.BASE_URL + "app/version/").openConnection();
        // Asking for an output stream makes HttpURLConnection send a POST with the form below as
        // its body.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // versionName goes in unencoded and also builds the package URL: publish(31, "2.6.0",
            // …) gives BASE_URL + "files/merchant-2.6.0.apk", the address the update test later
            // expects to be opened.
            out.write(("versionCode=" + versionCode + "&versionName=" + versionName + "&updateMessage="
                    + URLEncoder.encode(message, "UTF-8") + "&url=" + URLEncoder.encode(MerchantBackend.BASE_URL + "files/merchant-" + versionName + ".apk", "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request, and a refused release fails the caller at
        // once.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void infoCallsAnswerThePage() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission and device id are set before the home screen is built, so getDeviceId can
        // read the id from TelephonyManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        HomeActivity home = agreedHome();
        JsBinder bridge = bridge(home);
        // These match the release republished at the end of the update test, the build the backend
        // treats as current.
        assertEquals(30, bridge.getVersionCode());
        assertEquals("2.5.2", bridge.getVersionName());
        assertEquals("android", bridge.getPlatName());
        assertTrue(bridge.isFirstBot());
        ((MainApplication) app).onCreate();
        // After the application's onCreate runs once more, isFirstBot turns from true to false.
        assertFalse(bridge.isFirstBot());
        assertEquals("860000000000001", bridge.getDeviceId());

        bridge.setWebTitle("商品管理");
        assertEquals("商品管理", ((TextView) home.findViewById(R.id.top_title)).getText().toString());
        bridge.alert("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // editPasteboard returns the text it copied, and getPasteboard reads the same text back
        // from the clipboard.
        assertEquals("订单号 123", bridge.editPasteboard("订单号 123"));
        assertEquals("订单号 123", bridge.getPasteboard());

        // With notifications off, openSetting("notifyState") opens the app's notification settings
        // and reports "close" to the page function named notifyState.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        bridge.openSetting("notifyState");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals("javascript:notifyState(\"close\")", lastJs(home));

        bridge.goHome();
        assertEquals("https://m.merchant.example/dist/#/", shadowOf(web(home)).getLastLoadedUrl());
    }

    @Test
    public void updateCheckSaysUpToDateOrOffersTheNewerPackage() throws Exception {
        HomeActivity home = home(null);
        bridge(home).checkAppUpdate();
        // The update check answers asynchronously, so the test polls until a toast appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // Keeps the dialog shown now, so the wait below can tell when the update offer replaces
        // it.
        AlertDialog agreement = dialog();
        // Version 31 is above the installed 30, so the next check offers a package instead of the
        // up-to-date toast.
        publish(31, "2.6.0", "修复小票打印");
        try {
            bridge(home).checkAppUpdate();
            waitFor(() -> dialog() != agreement);
            AlertDialog offer = dialog();
            assertEquals("修复小票打印", shadowOf(offer).getMessage().toString());
            // The positive button starts a view intent for the package URL from the application
            // context, so it is read from the application's shadow.
            click(offer, AlertDialog.BUTTON_POSITIVE);
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(MerchantBackend.BASE_URL + "files/merchant-2.6.0.apk", download.getDataString());
        } finally {
            // Restores the 30 / 2.5.2 release even when an assertion failed, so later checks again
            // say the build is current.
            publish(30, "2.5.2", "");
        }
    }
}
