/*
 * Stand-in for the prompt dialog library me.leefeng.promptlibrary (not served by any registry
 * here): one dialog at a time for loading, success and error words, and an alert sheet of buttons.
 */
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private final Builder builder = new Builder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public static class Builder {
        boolean touchAble;
        float round;
        long loadingDuration = 1000;

        /** Whether a touch outside the dialog closes it. */
        public Builder touchAble(boolean touchAble) {
            this.touchAble = touchAble;
            return this;
        }

        /** Corner radius in dp. */
        public Builder round(float round) {
            this.round = round;
            return this;
        }

        /** How long a success or error word stays, in ms. */
        public Builder loadingDuration(long loadingDuration) {
            this.loadingDuration = loadingDuration;
            return this;
        }
    }

    public Builder getDefaultBuilder() {
        return builder;
    }

    public void showLoading(String text) {
        show(word("… " + text), false);
    }

    public void showSuccess(String text) {
        show(word("✓ " + text), true);
    }

    public void showError(String text) {
        show(word("✗ " + text), true);
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showAlertSheet(String title, boolean cancelable, PromptButton... buttons) {
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        if (title != null && !title.isEmpty()) {
            sheet.addView(word(title));
        }
        for (final PromptButton button : buttons) {
            TextView item = word(button.getText());
            item.setTextColor(button.getTextColor());
            item.setOnClickListener(v -> {
                dismiss();
                if (button.getListener() != null) {
                    button.getListener().onClick(button);
                }
            });
            sheet.addView(item);
        }
        show(sheet, false);
        dialog.setCancelable(cancelable);
    }

    private TextView word(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(48, 32, 48, 32);
        return view;
    }

    private void show(android.view.View content, boolean timed) {
        dismiss();
        dialog = new Dialog(activity);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(builder.round * activity.getResources().getDisplayMetrics().density);
        content.setBackground(background);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(builder.touchAble);
        dialog.show();
        if (timed) {
            handler.postDelayed(this::dismiss, builder.loadingDuration);
        }
    }
}
