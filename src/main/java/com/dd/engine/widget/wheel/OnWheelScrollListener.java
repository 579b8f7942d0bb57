/*
 * Notified when a WheelView drag begins and when its settle animation ends.
 */
package com.dd.engine.widget.wheel;

/**
 * 拖动/惯性滚动开始和结束的回调
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
