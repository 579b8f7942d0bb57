/*
 * Robolectric tests that start SuccessActivity from one canned JSON payment response, passed both
 * parsed into an SDKPayInfo2 and raw as intent extras. They check the slip fields the screen shows
 * and that both title buttons finish the activity with result code 100. The left button also
 * returns the raw response, and the right button saves the slip image.
 */
package com.rennemex.jfpalpay_v2_ui.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.bean.SDKPayInfo2;
import com.rennemex.jfpalpay_v2_ui.request.builder.ResponseBuilder;
import com.rennemex.jfpalpay_v2_ui.request.parser.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SuccessActivityTest {

    /**
     * The empty cardNo is what makes the first test expect the card-number row to be hidden.
     */
    static final String RESPONSE = "{\"code\":\"0000\",\"msg\":\"交易成功\",\"data\":{\"orderId\":\"20240101120000\","
            + "\"merchantName\":\"NextPay\",\"terminalId\":\"87654321\",\"cardNo\":\"\",\"amount\":\"12.34\"}}";

    SuccessActivity start() {
        SDKPayInfo2 info = new SDKPayInfo2();
        // The same response string is parsed for the pay-model extra and passed unparsed as the
        // response extra, so both sources agree.
        info.setParsedInfo(new ResponseParser().parseQr(new ResponseBuilder(RESPONSE).getData()));
        Intent intent = new Intent().putExtra("com.rennemex.jfpalpay.payModel", info)
                .putExtra("com.rennemex.jfpalpay.response", RESPONSE);
        return Robolectric.buildActivity(SuccessActivity.class, intent).setup().visible().get();
    }

    static String text(SuccessActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void slipRowsThenCompleteEndsWithSdk00() {
        SuccessActivity a = start();
        assertEquals("87654321", text(a, R.id.sdk_ui_success_tv_terminal_id));
        assertEquals("￥ 12.34", text(a, R.id.sdk_ui_success_tv_amount));
        // The parent row is checked, not the TextView, because the whole card-number row is
        // expected to be GONE when cardNo is empty.
        assertEquals(View.GONE, ((View) a.findViewById(R.id.sdk_ui_success_tv_card_no).getParent()).getVisibility());
        a.findViewById(R.id.sdk_ui_title_left_tv).performClick();
        assertTrue(a.isFinishing());
        assertEquals(100, shadowOf(a).getResultCode());
        assertEquals(RESPONSE, shadowOf(a).getResultIntent().getStringExtra("com.rennemex.jfpalpay.msg"));
    }

    @Test
    public void saveWritesTheSlipImageAndTellsItsPath() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SuccessActivity a = start();
        // Runs tasks posted during setup before the save button is clicked.
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.sdk_ui_title_right_tv).performClick();
        // Gives the save up to about 2 s (100 rounds of 20 ms), draining the main looper each
        // round, and stops once the activity is finishing.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("请前往 相册 或 ") && toast.endsWith(".png查看签购单!"));
        // Cuts the 9-character prefix "请前往 相册 或 " and the 6-character suffix "查看签购单!", so the path
        // keeps its ".png".
        File slip = new File(toast.substring(9, toast.length() - 6));
        assertTrue(slip.length() > 0);
        assertEquals(100, shadowOf(a).getResultCode());
    }
}
