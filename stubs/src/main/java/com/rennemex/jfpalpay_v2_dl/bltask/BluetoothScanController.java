/*
 * Stand-in for the card-reader SDK's Bluetooth scanner (the real SDK and radio can't be had). The devices in
 * range are the lines of files/device/devices.txt under the app's files dir ("name&mac&sn&terminal[&1]", the
 * last field 1 for a device with a keyboard), which a run or test fills.
 */
package com.rennemex.jfpalpay_v2_dl.bltask;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Each startScanDevice call first cancels any pending reports, then posts one leScan per matching
 * line of devices.txt on the main thread, 300 ms apart (300, 600, ...). A line matches when it has
 * at least four fields and either its name starts with a swiperList prefix or its SN equals the
 * part before "&" of an snList entry.
 */
public class BluetoothScanController {

    private final Context context;
    private final String[] swiperList;
    private final String[] snList;
    private final ScanListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BluetoothScanController(Activity activity, String[] swiperList, String[] snList, ScanListener listener) {
        this.context = activity.getApplicationContext();
        this.swiperList = swiperList;
        this.snList = snList;
        this.listener = listener;
    }

    /** 设备目录文件的各行（无文件为空） */
    public static List<String> deviceFile(Context context, String name) {
        try {
            return Files.readAllLines(new File(new File(context.getFilesDir(), "device"), name).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public void startScanDevice() {
        stopScanDevice();
        int delay = 0;
        for (final String device : deviceFile(context, "devices.txt")) {
            if (matches(device.split("&"))) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.leScan(device, false);
                    }
                }, delay += 300);
            }
        }
    }

    private boolean matches(String[] fields) {
        if (fields.length < 4) {
            return false;
        }
        if (swiperList != null) {
            for (String prefix : swiperList) {
                if (fields[0].startsWith(prefix)) {
                    return true;
                }
            }
        }
        if (snList != null) {
            for (String sn : snList) {
                if (sn.split("&")[0].equals(fields[2])) {
                    return true;
                }
            }
        }
        return false;
    }

    public void stopScanDevice() {
        handler.removeCallbacksAndMessages(null);
    }
}
