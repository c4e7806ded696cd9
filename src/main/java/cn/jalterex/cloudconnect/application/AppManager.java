/*
 * Keeps a static list of the activities that callers add, and finishes one or all of them on
 * request.
 */
package cn.jalterex.cloudconnect.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities.
 */
public class AppManager {
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void finishAllActivity() {
        // Loops over a copy so the list is not changed while it is being read, and skips
        // activities that are already finishing.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
