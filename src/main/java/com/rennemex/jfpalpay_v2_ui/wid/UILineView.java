/*
 * Grey divider view; setLineWidth gives it a width in pixels and the full height of its parent.
 */
package com.rennemex.jfpalpay_v2_ui.wid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 竖分隔线
 */
public class UILineView extends View {

    public UILineView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#FFBDBDBD"));
    }

    public UILineView setLineWidth(int width) {
        // Uses LinearLayout parameters, so the parent should be a LinearLayout; returns this for
        // chaining.
        setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }
}
