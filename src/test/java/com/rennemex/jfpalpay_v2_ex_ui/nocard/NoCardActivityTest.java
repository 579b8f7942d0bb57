/*
 * Runs NoCardActivity for the QR biz codes against the server and orders set up by PayTestBase,
 * with pay() acting as the payer. Success ends with result code 102 and a JSON msg read by
 * result(). A cancel ends with RESULT_CANCELED and code SDK01.
 */
package com.rennemex.jfpalpay_v2_ex_ui.nocard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.rennemex.jfpalpay_v2_ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoCardActivityTest extends PayTestBase {

    @Test
    public void qrPageThenPollingUntilThePayerPays() throws Exception {
        // The appType suffix is switched from ymi to dst; with it the QR page is shown but the
        // send button is not.
        NoCardActivity a = Robolectric.buildActivity(NoCardActivity.class, payIntent("WK_002", YMI.replace("ymi", "dst"), null)).setup().get();
        WebView web = a.findViewById(R.id.pay_sdk_qr_show);
        // A step of 0 runs due tasks without moving the clock.
        waitFor(0, () -> shadowOf(web).getLastLoadedUrl() != null);
        assertFalse(a.findViewById(R.id.pay_sdk_qr_send).isShown());

        // 500 ms steps move the clock so the polling runs. While the order is unpaid it shows the
        // processing toast and the activity stays open.
        waitFor(500, () -> "交易处理中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("支付成功", pay("WK_002"));
        waitFor(500, a::isFinishing);
        assertEquals(102, shadowOf(a).getResultCode());
        assertEquals("0000", result(a).getString("code"));
        // The amount "1" from payIntent is reported as "0.01".
        assertEquals("0.01", result(a).getJSONObject("data").getString("amount"));
    }

    @Test
    public void unionQrPollsWithoutPage() throws Exception {
        NoCardActivity a = Robolectric.buildActivity(NoCardActivity.class, payIntent("WK_014", YMI, null)).setup().get();
        // WK_014 builds no QR WebView at all.
        assertNull(a.findViewById(R.id.pay_sdk_qr_show));
        waitFor(500, () -> "交易处理中".equals(ShadowToast.getTextOfLatestToast()));
        pay("WK_014");
        waitFor(500, a::isFinishing);
        assertEquals(102, shadowOf(a).getResultCode());
        assertEquals("银联二维码", result(a).getJSONObject("data").getString("transactionType"));
    }

    @Test
    public void authCodeOrderEndsAtOnce() throws Exception {
        // With an auth code the activity finishes without any clock movement or payer step.
        NoCardActivity a = Robolectric.buildActivity(NoCardActivity.class, payIntent("WK_003", YMI, "284712345678901234")).setup().get();
        waitFor(0, a::isFinishing);
        assertEquals(102, shadowOf(a).getResultCode());
        assertEquals("交易成功", result(a).getString("msg"));
    }

    @Test
    public void backCancelsWithSdk01() throws Exception {
        NoCardActivity a = Robolectric.buildActivity(NoCardActivity.class, payIntent("WK_004", YMI, null)).setup().get();
        // The title's left view acts as back.
        a.findViewById(R.id.sdk_ui_title_left_tv).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("SDK01", shadowOf(a).getResultIntent().getStringExtra("com.rennemex.jfpalpay.code"));
    }
}
