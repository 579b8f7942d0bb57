/*
 * Shows the owner's list of device strings in a ListView. It reads the same List instance it was
 * given, so the owner's additions appear after notifyDataSetChanged.
 */
package com.rennemex.jfpalpay_v2_ex_ui.swipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_ui.R;

import java.util.List;

/**
 * 搜到的设备列表：每行显示设备名与地址
 */
public class DeviceListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<String> devices;

    public DeviceListAdapter(Activity activity, List<String> devices) {
        this.activity = activity;
        this.devices = devices;
    }

    public String getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; a reused row just has its
            // text replaced.
            convertView = activity.getLayoutInflater().inflate(R.layout.sdk_ex_ui_item_device, parent, false);
        }
        // Each entry is split on &, and the first two fields are shown joined by two spaces:
        // "POS-1&AA:BB" shows "POS-1  AA:BB", while an entry without & shows only its own text.
        String[] fields = getDevice(position).split("&");
        ((TextView) convertView.findViewById(R.id.sdk_ex_ui_device_name)).setText(fields[0] + "  " + (fields.length > 1 ? fields[1] : ""));
        return convertView;
    }
}
