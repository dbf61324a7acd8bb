/*
 * Stand-in for the easypermissions that com.db.policylib brings (the served easypermissions lacks
 * its overloads): the dialog that sends the user to the app's system settings, whose cancel calls
 * policyCancelClick.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.db.policylib.PermissionPolicy;
import com.db.policylib.Policy;

import java.util.List;

public class AppSettingsDialog {
    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }

    /** Lists the policies still missing; "去设置" opens the settings for result under requestCode. */
    public void show(final int requestCode, List<PermissionPolicy> policies, final Policy.PolicyClick click) {
        StringBuilder message = new StringBuilder("请在设置中开启以下权限：");
        if (policies != null) {
            for (PermissionPolicy policy : policies) {
                message.append("\n• ").append(policy.getTitle());
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("需要权限")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)), requestCode))
                .setNegativeButton("取消", (dialog, which) -> click.policyCancelClick(requestCode))
                .show();
    }
}
