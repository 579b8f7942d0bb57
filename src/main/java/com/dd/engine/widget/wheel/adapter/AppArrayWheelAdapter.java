/*
 * Shows an array of any type on a wheel, labeling each row with String.valueOf of its element, so
 * a null element reads "null"; no wheel is passed, so rows get no current-item coloring.
 */
package com.dd.engine.widget.wheel.adapter;

import android.content.Context;

/**
 * 数组适配器
 */
public class AppArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public AppArrayWheelAdapter(Context context, T[] items) {
        super(context, null);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
