/*
 * Makes filled oval drawables for guide page dots, grey #BBBBBB for normal and orange #FF6600 for
 * selected; each call returns a new drawable, so dots never share state.
 */
package com.next.pay.activity.guide_advert;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * 引导页指示圆点
 */
public class PointDrawable {

    public GradientDrawable getNormalDrawable() {
        return oval(Color.parseColor("#BBBBBB"));
    }

    public GradientDrawable getSelectedDrawable() {
        return oval(Color.parseColor("#FF6600"));
    }

    private GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
