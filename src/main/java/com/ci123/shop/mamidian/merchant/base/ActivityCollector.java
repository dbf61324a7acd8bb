/*
 * Keeps a static list of activities so other code can ask whether an instance of a given class is
 * still alive. Entries are added and removed by the activities themselves through BaseActivity.
 */
package com.ci123.shop.mamidian.merchant.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理存活的Activity
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 判断某个类的Activity是否存活
     */
    public static boolean isActivityExist(Class<?> clazz) {
        for (Activity activity : activities) {
            // Compares exact classes, so a subclass instance does not match; an activity that is
            // finishing but not yet destroyed counts as gone.
            if (activity.getClass().equals(clazz) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
