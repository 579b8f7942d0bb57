/*
 * Web view for the QR page, with scrollbars hidden and drag scrolling blocked.
 */
package com.rennemex.jfpalpay_v2_ui.wid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 不可滑动的网页（二维码页面）
 */
public class BanSlipWebView extends WebView {

    public BanSlipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events are claimed without reaching WebView, so the page never scrolls; taps and
        // other events still go to super.
        return event.getAction() == MotionEvent.ACTION_MOVE || super.onTouchEvent(event);
    }
}
