/*
 * Launches NfcActivity with NFC declared and the default adapter switched on or off, carrying a
 * PayInfo of pay type "2" and amount "2000". A tap is a new ACTION_TECH_DISCOVERED intent holding
 * a mock tag. After it, tap() runs the looper until the activity finishes. Each tap test first
 * writes card.txt with deviceFile.
 */
package com.rennemex.jfpalpay_v2_ex_ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.rennemex.jfpalpay_v2_ex_ui.nocard.PayTestBase;
import com.rennemex.jfpalpay_v2_ui.PayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

/** NFC payment: NFC off, a tapped card's trade and result, an unreadable card */
@RunWith(RobolectricTestRunner.class)
public class NfcActivityTest extends PayTestBase {

    ActivityController<NfcActivity> start(boolean nfcOn) {
        // The NFC feature must be declared for NfcAdapter.getDefaultAdapter to return an adapter
        // whose enabled state can then be set.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(nfcOn);
        PayInfo p = new PayInfo();
        p.setPayType("2");
        p.setAmount("2000");
        p.setSysTerminalCode("11112222");
        return Robolectric.buildActivity(NfcActivity.class, new Intent().putExtra("com.rennemex.jfpalpay.payInfo", p)).setup();
    }

    NfcActivity tap(ActivityController<NfcActivity> c) throws Exception {
        c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        // Each round advances the clock by 100 ms, for up to 300 rounds, until the activity is
        // finishing.
        waitFor(100, c.get()::isFinishing);
        return c.get();
    }

    @Test
    public void nfcOffAsksToTurnItOnOrCancels() {
        NfcActivity a = start(false).get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the negative button opens the NFC settings, while the positive button
        // cancels the payment.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("SDK01", shadowOf(a).getResultIntent().getStringExtra("com.rennemex.jfpalpay.code"));
    }

    @Test
    public void cardTapTradesAndEndsWith101() throws Exception {
        // The line holds the card number, the expiry and a third field, separated by &.
        deviceFile("card.txt", "6222021234567890123&2512&123456");
        NfcActivity a = tap(start(true));
        assertEquals(101, shadowOf(a).getResultCode());
        JSONObject data = result(a).getJSONObject("data");
        // The 19-digit number keeps its first six and last four digits with six asterisks between
        // them.
        assertEquals("622202******0123", data.getString("cardNo"));
        assertEquals("2512", data.getString("expiry"));
        // The amount "2000" set in start() comes back as "20.00", so amounts are given in
        // hundredths.
        assertEquals("20.00", data.getString("amount"));
    }

    @Test
    public void unreadableCardEndsWithReadError() throws Exception {
        // An empty card.txt ends with RESULT_CANCELED and code SDK13 instead of a trade.
        deviceFile("card.txt", "");
        NfcActivity a = tap(start(true));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("SDK13", shadowOf(a).getResultIntent().getStringExtra("com.rennemex.jfpalpay.code"));
    }
}
