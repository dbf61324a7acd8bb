/*
 * Runs once per process start. It records first-launch timestamps, starts push and stores a device
 * ID only after the privacy agreement is accepted, and counts started activities so isInBackground
 * can tell whether any screen is visible. The two timestamp keys advance one step per launch:
 * launch one writes first_start_time with the current time, launch two copies that value into
 * mamidian_first_run_time, and from launch three on neither branch runs. The lifecycle callback is
 * registered here, before any activity starts, so the counter begins at zero.
 */
package com.ci123.shop.mamidian.merchant;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ci123.shop.mamidian.merchant.util.DeviceUtils;
import com.ci123.shop.mamidian.merchant.util.MyPreferences;
import com.ci123.shop.mamidian.merchant.util.PushHelper;
import com.ci123.shop.mamidian.merchant.util.SPUtils;

/**
 * 应用入口：同意隐私协议后的启动初始化推送、记录设备号；记录首次运行；跟踪前后台
 */
public class MainApplication extends Application {
    /**
     * Number of activities between onStart and onStop, changed only by the callback registered in
     * onCreate.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // 首次运行期间mamidian_first_run_time为空，下次启动时才写入首次运行的时间
        String firstStart = SPUtils.getString(this, "first_start_time", "");
        // The branches exclude each other, so the copy never happens in the same launch that first
        // stores the time.
        if (firstStart.isEmpty()) {
            SPUtils.putString(this, "first_start_time", String.valueOf(System.currentTimeMillis()));
        } else if (SPUtils.getString(this, "mamidian_first_run_time", "").isEmpty()) {
            SPUtils.putString(this, "mamidian_first_run_time", firstStart);
        }
        // Push setup and the device lookup are both skipped while the agreement flag is unset.
        if (MyPreferences.getInstance(this).hasAgreePrivacyAgreement()) {
            PushHelper.init(this);
            try {
                // Only the first element of the returned array is kept; a null value leaves any
                // earlier stored deviceId as it was.
                String deviceId = DeviceUtils.getDeviceInfo(this)[0];
                if (deviceId != null) {
                    SPUtils.putString(this, "deviceId", deviceId);
                }
            } catch (SecurityException e) {
                // 未授予电话权限时不记录
            }
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // An activity counts from start until stop, so moving from one screen to another
                // goes 1 → 2 → 1 and never reaches zero.
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 应用的界面都不可见时为后台
     */
    public boolean isInBackground() {
        // Also true before the first activity has started.
        return startedActivities == 0;
    }
}
