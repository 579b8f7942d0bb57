/*
 * Reuses the numeric range adapter unchanged; callers bound the days by passing minValue and
 * maxValue, for example 1 and 30.
 */
package com.dd.engine.widget.wheel.adapter;

import android.content.Context;

import com.dd.engine.widget.wheel.WheelView;

/**
 * 日数字适配器（1..当月天数），与年适配器相同
 */
public class DayNumericWheelAdapter extends YearNumericWheelAdapter {

    public DayNumericWheelAdapter(Context context, int minValue, int maxValue, String format, WheelView wheel) {
        super(context, minValue, maxValue, format, wheel);
    }
}
