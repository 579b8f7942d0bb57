/*
 * Feeds a wheel from a KVBean list, one row per bean labeled with its name; the list is held by
 * reference, so later changes to it show after notifyDataChangedEvent.
 */
package com.dd.engine.widget.wheel.adapter;

import android.content.Context;

import com.dd.engine.bean.KVBean;
import com.dd.engine.widget.wheel.WheelView;

import java.util.ArrayList;

/**
 * KVBean 列表适配器，显示 name
 */
public class AppAdapter extends AbstractWheelTextAdapter {

    private ArrayList<KVBean> list;

    public AppAdapter(Context context, ArrayList<KVBean> list, WheelView wheel) {
        super(context, wheel);
        this.list = list;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return list.get(index).getName();
    }
}
