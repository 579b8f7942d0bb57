/*
 * Notified by WheelView after its current item changes, with the old and new indexes.
 */
package com.dd.engine.widget.wheel;

/**
 * 当前项改变的回调
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
