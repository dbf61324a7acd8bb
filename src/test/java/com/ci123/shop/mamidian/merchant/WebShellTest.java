/*
 * Checks the WebView shell in HomeActivity: the first URL, the user agent, the name the bridge is
 * registered under, and how the chrome client feeds the title, the progress bar and full-screen
 * views. It also covers how shouldOverrideUrlLoading sends URLs to other activities, how the back
 * key and back button move through page history before leaving, and the home button. Each test
 * builds its own HomeActivity with no intent.
 */
package com.ci123.shop.mamidian.merchant;

import static com.ci123.shop.mamidian.merchant.AppDriver.home;
import static com.ci123.shop.mamidian.merchant.AppDriver.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ci123.shop.mamidian.merchant.util.JsBinder;
import com.ci123.shop.mamidian.merchant.util.UA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    @Test
    public void loadsThePageWithBridgeUserAgentTitleAndProgress() {
        HomeActivity home = home(null);
        WebView web = web(home);
        assertEquals("https://m.merchant.example/dist/#/", shadowOf(web).getLastLoadedUrl());
        // The app's user agent is the UA base string followed by a platform marker that pages can
        // read.
        assertEquals(UA.user_agent + "Platform mamidian.android.cashier", web.getSettings().getUserAgentString());
        // Page scripts reach JsBinder under the name "sellerbusiness".
        assertTrue(shadowOf(web).getJavascriptInterface("sellerbusiness") instanceof JsBinder);

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "订单管理");
        assertEquals("订单管理", ((TextView) home.findViewById(R.id.top_title)).getText().toString());
        ProgressBar progress = home.findViewById(R.id.progressBar);
        // Progress under 100 shows on the bar, and 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        View video = new View(home);
        // A full-screen view, such as a playing video, is attached to the window, and hiding the
        // custom view detaches it again.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> { });
        assertTrue(video.isAttachedToWindow());
        shadowOf(web).getWebChromeClient().onHideCustomView();
        assertEquals(null, video.getParent());
    }

    /**
     * Asserts whether the client claims the URL and returns the activity that claim started, or
     * null when none was started.
     */
    private static Intent route(HomeActivity home, String url, boolean handled) {
        WebViewClient client = shadowOf(web(home)).getWebViewClient();
        assertEquals(url, handled, client.shouldOverrideUrlLoading(web(home), url));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void routesPhoneNewPageUpdateAndOtherSchemes() {
        HomeActivity home = home(null);
        // tel: links open the dialer with the number filled in rather than placing the call.
        Intent dial = route(home, "tel:4001234567", true);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        // This page URL with action=edit opens in a new HomeActivity that carries it as the "url"
        // extra. The same page without the query stays in this WebView and starts nothing.
        Intent page = route(home, "https://m.merchant.example/dist/#/goods?action=edit", true);
        assertEquals(HomeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.merchant.example/dist/#/goods?action=edit", page.getStringExtra("url"));

        // A URL ending in #ciupdate is handed to a view intent as a download instead of being
        // loaded in the page.
        Intent update = route(home, "https://m.merchant.example/app.apk#ciupdate", true);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://m.merchant.example/app.apk#ciupdate", update.getDataString());

        // Non-web schemes go to whatever activity handles them, with the URL as the data.
        assertEquals("alipays://platformapi/startApp", route(home, "alipays://platformapi/startApp", true).getDataString());
        assertEquals(null, route(home, "https://m.merchant.example/dist/#/goods", false));
    }

    @Test
    public void backGoesBackInThePageElseWarnsThenExits() throws InterruptedException {
        HomeActivity home = home(null);
        WebView web = web(home);
        // While the page has history, both the back button and the back key go back in the page,
        // making two goBack calls.
        shadowOf(web).setCanGoBack(true);
        home.findViewById(R.id.goback_btn).performClick();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        // Waits long enough for any earlier back press to lapse. With no history, the first press
        // only warns with a toast and consumes the key, and a second press right after finishes
        // the activity.
        Thread.sleep(1600);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出妈咪店商户版", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());

        // The home button reloads the start URL in the same WebView.
        home.findViewById(R.id.gohome_btn).performClick();
        assertEquals("https://m.merchant.example/dist/#/", shadowOf(web).getLastLoadedUrl());
    }
}
