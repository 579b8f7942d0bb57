/*
 * Stand-in for the card-reader SDK's device task (the real SDK and device can't be had). The device named by
 * the device string connects when it is listed in files/device/devices.txt; what it shows on its screen goes
 * to files/device/screen.txt. A device whose line ends in "&1" has a keyboard. The swiped card is files/device/card.txt
 * ("cardNo&expiry&pin"); the PIN is typed on the device's keyboard, which gives it as a PIN block (ISO format 0 field
 * XOR the work key). States come on the main thread under raw names that getUpdateKV maps.
 */
package com.rennemex.jfpalpay_v2_dl.swipertask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rennemex.jfpalpay_v2_dl.bean.DLBean;
import com.rennemex.jfpalpay_v2_dl.bltask.BluetoothScanController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwiperSDKTask {

    private static final Map<String, String> UPDATE_KV = new HashMap<>();

    static {
        UPDATE_KV.put("DETECTED", "0x1A2");   // 找到设备
        UPDATE_KV.put("CONNECTED", "0x1A6");  // 已连接，msg = "SN: " + 设备SN
        UPDATE_KV.put("FAILED", "0x1A3");     // 出错
        UPDATE_KV.put("QR_SHOWN", "0x2A3");   // 二维码已显示，等待付款
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CSwiperListener listener;
    private String[] device;

    public SwiperSDKTask(Context context, List<DLBean> dlBeans) {
        this.context = context.getApplicationContext();
    }

    public Map getUpdateKV() {
        return UPDATE_KV;
    }

    public void connect(Context context, String blInfo, CSwiperListener listener) {
        this.listener = listener;
        device = null;
        for (String line : BluetoothScanController.deviceFile(this.context, "devices.txt")) {
            if (line.equals(blInfo)) {
                device = line.split("&");
            }
        }
        if (device == null) {
            update("FAILED", "设备连接失败", SwiperResultCodes.CONNECT_FAIL);
        } else {
            update("DETECTED", device[0], null);
            update("CONNECTED", "SN: " + device[2], null);
        }
    }

    /** 在设备屏幕上显示二维码 */
    public boolean showQRcode(String url, String order, int money) {
        if (device == null) {
            update("FAILED", "设备未连接", SwiperResultCodes.NOT_CONNECTED);
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(new File(context.getFilesDir(), "device"), "screen.txt"))) {
            out.write((url + "\n" + order + "\n" + money + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            update("FAILED", String.valueOf(e), SwiperResultCodes.NOT_CONNECTED);
            return false;
        }
        update("QR_SHOWN", order, null);
        return true;
    }

    public boolean isHasKeyBoard() {
        return device != null && device.length > 4 && "1".equals(device[4]);
    }

    /** 刷卡：读卡文件，有键盘时附密码块 */
    public void swipeCard(final String random, String orderId, byte[] workKey) {
        List<String> card = BluetoothScanController.deviceFile(context, "card.txt");
        if (device == null || card.isEmpty() || card.get(0).split("&")[0].isEmpty()) {
            update("FAILED", "读卡失败", device == null ? SwiperResultCodes.NOT_CONNECTED : SwiperResultCodes.READ_FAIL);
            return;
        }
        final String[] fields = card.get(0).split("&");
        final String pinBlock = isHasKeyBoard() && fields.length > 2 ? pinBlock(fields[2], workKey) : "";
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSwipCardSuccess(fields[0], pinBlock, random);
                }
            }
        });
    }

    private static String pinBlock(String pin, byte[] workKey) {
        String field = ("0" + pin.length() + pin + "FFFFFFFFFFFFFFFF").substring(0, 16);
        StringBuilder block = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            int b = Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16);
            if (workKey != null && workKey.length > 0) {
                b ^= workKey[i % workKey.length] & 0xFF;
            }
            block.append(String.format("%02X", b));
        }
        return block.toString();
    }

    public void stopSwipe() {
        handler.removeCallbacksAndMessages(null);
    }

    public void clear() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        device = null;
    }

    private void update(final String state, final String msg, final SwiperResultCodes rc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdate(state, msg, rc);
                }
            }
        });
    }
}
