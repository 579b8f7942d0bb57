/*
 * Screen helpers: dp-to-pixel conversion based on display density, screen size, view height,
 * setting a background and opening Bluetooth settings.
 */
package com.rennemex.jfpalpay_v2_ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenUtil {

    public static float dp(Context context, float dp) {
        // Multiplies by density, e.g. 16 dp at density 3.0 is 48.0 px; dpToPx then rounds to the
        // nearest pixel.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp(context, dp));
    }

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** {宽, 高, 间距}（像素；间距为宽的 1/27） */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The third value uses integer division, e.g. a screen 1080 px wide gives 40.
        return new int[]{dm.widthPixels, dm.heightPixels, dm.widthPixels / 27};
    }

    public static float getViewHeight(View view) {
        // Before layout the height is 0, so the measured height is used instead.
        return view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
    }

    /** 打开系统蓝牙设置进行配对 */
    public static void showPairingGuide(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
