/*
 * Stand-in for the scrat image-selector library's ImageSelector (gallery multi-picker, not served here):
 * show opens ImageSelectorActivity for result, a reads the picked paths from the result intent.
 */
package com.scrat.app.selectorlibrary;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ImageSelector {

    static final String EXTRA_MAX = "max";
    static final String EXTRA_PATHS = "paths";

    public static void show(Activity activity, int requestCode, int max) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX, max);
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<String> a(Intent data) {
        List<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_PATHS);
        return paths == null ? new ArrayList<String>() : paths;
    }
}
