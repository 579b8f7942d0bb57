/*
 * Keeps a static registry of open Activities keyed by Uri, in insertion order, so every registered
 * page can be finished at once.
 */
package com.dd.engine.manager;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 页面管理：按 uri 记录打开的页面
 */
public class ActivityManager {

    private static final Map<Uri, Activity> activities = new LinkedHashMap<>();

    public static void addActivity(Uri uri, Activity activity) {
        activities.put(uri, activity);
    }

    public static void removeActivity(Uri uri, Activity activity) {
        // Removes the entry only when it still maps to this exact Activity, so a later page
        // registered under the same Uri is not dropped.
        if (activities.get(uri) == activity) {
            activities.remove(uri);
        }
    }

    public static void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities.values())) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
