/*
 * Keeps at most one non-cancellable progress dialog in a static field. show replaces any current
 * dialog, and release dismisses it and forgets it.
 */
package com.dd.engine.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载框
 */
public class LoadingUtil {

    private static ProgressDialog dialog;

    public static void show(Activity activity, String msg) {
        release();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void release() {
        dismiss();
        dialog = null;
    }
}
