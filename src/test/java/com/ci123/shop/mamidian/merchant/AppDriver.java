package com.ci123.shop.mamidian.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ci123.shop.mamidian.merchant.util.JsBinder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Drives the app as a user and the page would: screens, dialogs, the web view and its bridge. */
public final class AppDriver {

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for work that another thread posts to the main thread. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    public static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle(20);
        return home;
    }

    /** The home screen after the user agreed to the privacy agreement on the first start. */
    public static HomeActivity agreedHome() {
        HomeActivity home = home(null);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        return home;
    }

    /** Taps a dialog button and lets its handler run. */
    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(10);
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The text shown in a dialog's own view. */
    public static TextView dialogText(AlertDialog dialog) {
        View view = shadowOf(dialog).getView();
        return (TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0));
    }

    /** Taps the link in the dialog's text that reads word. */
    public static void tapLink(AlertDialog dialog, String word) {
        TextView text = dialogText(dialog);
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(text);
                return;
            }
        }
        throw new AssertionError("no link " + word);
    }

    public static WebView web(HomeActivity home) {
        return (WebView) home.x5WebView.getView();
    }

    /** The bridge as the page finds it. */
    public static JsBinder bridge(HomeActivity home) {
        return (JsBinder) shadowOf(web(home)).getJavascriptInterface("sellerbusiness");
    }

    public static String lastJs(HomeActivity home) {
        return shadowOf(web(home)).getLastEvaluatedJavascript();
    }
}
