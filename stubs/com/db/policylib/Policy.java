/*
 * Stand-in for the policy library com.db.policylib (not served by any registry here): the
 * agreement dialog with its two links, remembered once agreed, and the permission check.
 */
package com.db.policylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class Policy {
    private static final String PREFERENCES = "policy_lib";
    private static final String AGREED = "agreed";
    private static final Policy INSTANCE = new Policy();

    public interface RuleListener {
        void rule(boolean agree);

        void oneClick();

        void twoClick();
    }

    public interface PolicyClick {
        void policyCancelClick(int requestCode);
    }

    public static Policy getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Shows the agreement once; after the user agreed, answers rule(true) at once. */
    public void showRuleDialog(final Activity activity, String title, String text, int linkColor, final RuleListener listener) {
        final SharedPreferences sp = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (sp.getBoolean(AGREED, false)) {
            listener.rule(true);
            return;
        }
        int color = ContextCompat.getColor(activity, linkColor);
        SpannableString spannable = new SpannableString(text);
        link(spannable, text, "《用户协议》", color, listener::oneClick);
        link(spannable, text, "《隐私政策》", color, listener::twoClick);
        TextView message = new TextView(activity);
        message.setPadding(48, 24, 48, 0);
        message.setText(spannable);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(message)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    sp.edit().putBoolean(AGREED, true).apply();
                    listener.rule(true);
                })
                .setNegativeButton("不同意", (dialog, which) -> listener.rule(false))
                .show();
    }

    private static void link(SpannableString spannable, String text, String word, final int color, final Runnable onClick) {
        for (int at = text.indexOf(word); at >= 0; at = text.indexOf(word, at + word.length())) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClick.run();
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(color);
                }
            }, at, at + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
