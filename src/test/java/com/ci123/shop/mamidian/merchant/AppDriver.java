package com.ci123.shop.mamidian.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ci123.shop.mamidian.merchant.http.HttpUtilsTest;
import com.ci123.shop.mamidian.merchant.http.entity.BaseModel;
import com.ci123.shop.mamidian.merchant.util.JsBinder;
import com.ci123.shop.mamidian.merchant.util.UA;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import retrofit2.Response;

/** Drives the app as a user and the page would: screens, dialogs, the web view and its bridge. */
public final class AppDriver {

    public static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for work that another thread posts to the main thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms sleep plus 10 ms idle, about 5 s of waiting. It returns
        // without error on timeout, so the caller's next assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    public static HomeActivity home(Intent intent) {
        // setup runs create, start and resume. The 20 ms idle lets work posted during startup run.
        // A null intent is accepted.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle(20);
        return home;
    }

    /** The home screen after the user agreed to the privacy agreement on the first start. */
    public static HomeActivity agreedHome() {
        HomeActivity home = home(null);
        // Assumes the agreement dialog is the latest one shown.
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
        // A dialog's view is either the TextView itself or a group whose first child is the text.
        return (TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0));
    }

    /** Taps the link in the dialog's text that reads word. */
    public static void tapLink(AlertDialog dialog, String word) {
        TextView text = dialogText(dialog);
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // A match needs the span to cover exactly word, including brackets.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(text);
                return;
            }
        }
        throw new AssertionError("no link " + word);
    }

    /** The words a dialog shows, in order. */
    public static String shownText(Dialog dialog) {
        StringBuilder words = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), words);
        return words.toString();
    }

    /**
     * Walks depth-first in child order and adds '|' after every text, e.g. "Title|Body|".
     */
    private static void collect(View view, StringBuilder words) {
        if (view instanceof TextView) {
            words.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }

    /** Taps the view that shows word. */
    public static void tapText(Dialog dialog, String word) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Taps only the first match; throws IndexOutOfBoundsException when nothing shows word.
        found.get(0).performClick();
    }

    /** Stores a file on the backend stand-in as the app's upload does, and gives its url. */
    public static String stored(String name, byte[] data) throws Exception {
        File file = new File(Files.createTempDirectory("up").toFile(), name);
        Files.write(file.toPath(), data);
        // The upload sends the user agent as a header. It is set only when absent, so a value
        // saved earlier is kept.
        if (UA.user_agent == null) {
            UA.user_agent = "TestWebView/1.0";
        }
        Response<?> response = (Response<?>) HttpUtilsTest.upload(Collections.singletonList(file), null);
        return ((BaseModel) response.body()).url;
    }

    public static WebView web(HomeActivity home) {
        return (WebView) home.x5WebView.getView();
    }

    /** The bridge as the page finds it. */
    public static JsBinder bridge(HomeActivity home) {
        // "sellerbusiness" is the name under which the page reaches the bridge.
        return (JsBinder) shadowOf(web(home)).getJavascriptInterface("sellerbusiness");
    }

    public static String lastJs(HomeActivity home) {
        // Null until some script has been evaluated in this web view.
        return shadowOf(web(home)).getLastEvaluatedJavascript();
    }
}
