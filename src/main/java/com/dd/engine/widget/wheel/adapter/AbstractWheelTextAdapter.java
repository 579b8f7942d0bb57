/*
 * Base for wheel adapters whose rows are single text labels. Subclasses supply the item count and
 * the text for each index. getItem inflates or reuses the wheel_item layout and fills its
 * country_name TextView. The observer list lets a caller announce data changes. When a wheel is
 * given, each row's color is picked by comparing its index with the wheel's current item at the
 * moment getItem runs, so a row's color only changes when it is drawn again.
 */
package com.dd.engine.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dd.engine.R;
import com.dd.engine.widget.wheel.WheelView;

import java.util.ArrayList;

/**
 * 轮子适配器基类：每项是 wheel_item 布局里的一个文字（country_name）；
 * 给了 wheel 时当前项黑色，其余灰色
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private WheelView wheel;
    /**
     * Observers registered by the wheel; notifyDataChangedEvent calls them in registration order,
     * and duplicates are kept, so an observer added twice is called twice.
     */
    private ArrayList<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, WheelView wheel) {
        this.context = context;
        this.wheel = wheel;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * Inflation happens only when cachedView is null, so a passed-in cachedView must already
     * contain the country_name TextView.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.wheel_item, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.country_name);
        textView.setText(getItemText(index));
        // Without a wheel, as in the array adapter, the layout's own text color stays; with
        // current item 2, row 2 turns black and every other row gray.
        if (wheel != null) {
            textView.setTextColor(context.getResources().getColor(
                    index == wheel.getCurrentItem() ? R.color.app_black_333333 : R.color.app_gray_9b9b9b));
        }
        return view;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    //数据改变，通知轮子重绘
    public void notifyDataChangedEvent() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
