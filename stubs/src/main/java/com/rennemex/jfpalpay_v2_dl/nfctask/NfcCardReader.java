/*
 * Stand-in for the card-reader SDK's NFC card reading (the real SDK and a card in the field can't be had). The
 * tapped card is the file files/device/card.txt under the app's files dir ("cardNo&expiry&pin"), which a run or
 * test fills; the tag in the intent only says that a card was tapped.
 */
package com.rennemex.jfpalpay_v2_dl.nfctask;

import android.content.Context;
import android.content.Intent;

import com.rennemex.jfpalpay_v2_dl.bltask.BluetoothScanController;

import java.util.List;

public class NfcCardReader {

    /** 卡号与有效期，读不到卡为 null */
    public static String[] read(Context context, Intent intent) {
        List<String> lines = BluetoothScanController.deviceFile(context, "card.txt");
        if (lines.isEmpty() || lines.get(0).split("&")[0].isEmpty()) {
            return null;
        }
        return lines.get(0).split("&");
    }
}
