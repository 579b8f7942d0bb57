/*
 * Turns an inclusive integer range into wheel rows, mapping each index to minValue plus that
 * index.
 */
package com.dd.engine.widget.wheel.adapter;

import android.content.Context;

import com.dd.engine.widget.wheel.WheelView;

/**
 * 数字范围适配器（minValue..maxValue），format 为空时直接显示数字
 */
public class YearNumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;
    private String format;

    public YearNumericWheelAdapter(Context context, int minValue, int maxValue, String format, WheelView wheel) {
        super(context, wheel);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Inclusive on both ends: minValue 2000 and maxValue 2025 give 26 rows.
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // With format "%02d" and minValue 1, index 4 gives value 5 and shows "05".
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
