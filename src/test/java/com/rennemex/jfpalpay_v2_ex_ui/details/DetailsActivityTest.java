/*
 * Checks DetailsActivity, which shows the PayInfo's order id, goods and amount and adds one button
 * per listed pay type to pay_sdk_details_container. Each button's view id is its pay type number.
 * A button starts another payment activity for a result, and the result that comes back becomes
 * DetailsActivity's own result before it finishes.
 */
package com.rennemex.jfpalpay_v2_ex_ui.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_ex_ui.nocard.NoCardActivity;
import com.rennemex.jfpalpay_v2_ex_ui.nocard.PayTestBase;
import com.rennemex.jfpalpay_v2_ex_ui.swipe.SwipeCardActivity;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.rennemex.jfpalpay_v2_ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** order details: order, amount, pay type buttons, the chosen screen's result */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest extends PayTestBase {

    static String text(DetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderLaunchesTheChosenScreenAndRelaysItsResult() {
        Intent intent = payIntent(null, YMI, null);
        PayInfo p = (PayInfo) intent.getSerializableExtra("com.rennemex.jfpalpay.payInfo");
        p.setMerchantOrderId("M20240001");
        p.setGoodsDesc("咖啡");
        p.setAmount("12345");
        p.setPayType("0,1");
        DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("M20240001", text(a, R.id.pay_sdk_details_order_id));
        assertEquals("咖啡", text(a, R.id.pay_sdk_details_goods_name));
        // The amount is in hundredths: "12345" is shown as ￥123.45.
        assertEquals("￥123.45", text(a, R.id.pay_sdk_details_money));

        FrameLayout types = a.findViewById(R.id.pay_sdk_details_container);
        assertEquals("微信支付", ((TextView) types.findViewById(0)).getText().toString());
        // payType "0,1" yields only view ids 0 and 1, so id 2 finds nothing.
        assertNull(types.findViewById(2));
        types.findViewById(1).performClick();
        // Pay type 1 starts SwipeCardActivity.
        assertEquals(SwipeCardActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        types.findViewById(0).performClick();
        ShadowActivity.IntentForResult qr = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NoCardActivity.class.getName(), qr.intent.getComponent().getClassName());
        // Pay type 0 starts NoCardActivity with biz code WK_002 and request code 99.
        assertEquals("WK_002", ((PayInfo) qr.intent.getSerializableExtra("com.rennemex.jfpalpay.payInfo")).getBizCode());
        assertEquals(99, qr.requestCode);

        Intent data = new Intent().putExtra("com.rennemex.jfpalpay.msg", "{\"code\":\"0000\"}");
        // Result code 102 and the data are passed on unchanged; assertSame checks that the very
        // same Intent object is relayed.
        shadowOf(a).receiveResult(qr.intent, 102, data);
        assertTrue(a.isFinishing());
        assertEquals(102, shadowOf(a).getResultCode());
        assertSame(data, shadowOf(a).getResultIntent());
    }

    @Test
    public void noPayInfoShowsNothingAndOddPayTypesStillGiveButtons() {
        // Built without an intent, so there is no PayInfo and the container stays empty.
        DetailsActivity none = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        assertEquals(0, ((FrameLayout) none.findViewById(R.id.pay_sdk_details_container)).getChildCount());

        Intent intent = payIntent(null, YMI, null);
        PayInfo p = (PayInfo) intent.getSerializableExtra("com.rennemex.jfpalpay.payInfo");
        // A space after the comma still gives a button with view id 3.
        p.setPayType("0, 3");
        DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("支付宝支付", text(a, 3));
        // With an empty payType the swipe button with view id 1 is still added.
        p.setPayType("");
        a = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("刷卡支付", text(a, 1));
    }
}
