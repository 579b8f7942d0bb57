/*
 * Follows a QR payment from a Weex page on the umi channel through NoCardActivity into
 * NoCardSwiperActivity, which lists devices from devices.txt, connects the picked one and writes
 * screen.txt. sendIntent() builds the first two steps and keeps NoCardActivity's intent and
 * instance in qr and qrScreen. resultToThePage() then hands results up both levels by hand, since
 * Robolectric does not deliver results between separately built activities. Each test ends by
 * checking what the page's callback cb1 received.
 */
package com.rennemex.jfpalpay_v2_ex_ui.nocard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.act.SuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NoCardSwiperActivityTest extends PayTestBase {

    static final String BOX = "MT-QRBox&00:11:22:33:44:55&MT20230001&87654321";
    File screen = new File(RuntimeEnvironment.getApplication().getFilesDir(), "device/screen.txt");

    Intent qr;
    NoCardActivity qrScreen;

    /** the page's qrCodePay on the umi channel opens NoCardActivity (ymi); "send" gives the swiper screen's intent */
    Intent sendIntent() throws Exception {
        openPage("umi");
        call("qrCodePay", "{\"amount\":\"1999\",\"bizCode\":\"WK_002\"}", "cb1");
        // The page starts NoCardActivity for a result, and qr keeps that intent so the result can
        // later be delivered against it.
        qr = shadowOf(page).getNextStartedActivityForResult().intent;
        NoCardActivity a = qrScreen = Robolectric.buildActivity(NoCardActivity.class, qr).setup().get();
        // Send is clicked only after the QR page has loaded a URL.
        waitFor(0, () -> shadowOf((WebView) a.findViewById(R.id.pay_sdk_qr_show)).getLastLoadedUrl() != null);
        a.findViewById(R.id.pay_sdk_qr_send).performClick();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** the swiper screen's chain ends in last: its result goes to NoCardActivity, whose result goes to the page */
    void resultToThePage(Intent intent, Activity last) {
        // Delivering last's result to NoCardActivity makes it finish; its own result is then
        // delivered to the page against qr.
        shadowOf(qrScreen).receiveResult(intent, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
        assertTrue(qrScreen.isFinishing());
        shadowOf(page).receiveResult(qr, shadowOf(qrScreen).getResultCode(), shadowOf(qrScreen).getResultIntent());
    }

    @Test
    public void pageQrGoesToThePickedDeviceAndThePaidSlipReachesThePage() throws Exception {
        deviceFile("devices.txt", BOX, "XY-Other&66:77:88:99:AA:BB&XY0002&12345678");
        // Removing any earlier screen.txt makes the later wait see only this run's write.
        screen.delete();
        Intent intent = sendIntent();
        ActivityController<NoCardSwiperActivity> first = Robolectric.buildActivity(NoCardSwiperActivity.class, intent).setup();
        NoCardSwiperActivity s = first.get();
        shadowOf(s).setCallingActivity(new ComponentName(s, NoCardActivity.class));
        ListView list = s.findViewById(R.id.pay_sdk_swipe_listView);
        waitFor(300, () -> list.getAdapter().getCount() > 0);
        // Two more clock seconds before counting make sure the XY- device is not added later; only
        // the MT- line is listed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        waitFor(300, screen::exists);
        // The screen.txt lines are the payer URL, the order id and the amount, here "1999" from
        // the page's call.
        List<String> shown = Files.readAllLines(screen.toPath());
        assertEquals("1999", shown.get(2));
        for (int i = 0; i < 10; i++) { // polls, OPQ84 meanwhile (NoCardActivity's queued one at 3 s)
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        // Twenty clock seconds pass while the order is unpaid, and neither screen may finish.
        assertFalse(s.isFinishing());
        assertFalse(qrScreen.isFinishing());
        // Opening the payer URL from the first line pays the order.
        assertEquals("支付成功", get(shown.get(0)));
        waitFor(300, s::isFinishing);

        Intent slip = shadowOf(s).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), slip.getComponent().getClassName());
        assertTrue((slip.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0); // its result goes to NoCardActivity
        SuccessActivity done = Robolectric.buildActivity(SuccessActivity.class, slip).setup().get();
        assertEquals(shown.get(1), ((TextView) done.findViewById(R.id.sdk_ui_success_tv_order_id)).getText().toString());
        // Back on the success screen closes it, and its result is then passed up to the page.
        done.findViewById(R.id.sdk_ui_title_left_tv).performClick();
        resultToThePage(intent, done);
        // The page gets cb1 with outer code "0000" and the success message.
        assertTrue(lastCallback(), lastCallback().startsWith("cb1 {\"code\":\"0000\",\"data\":{") && lastCallback().contains("交易成功"));

        // a second start, once the first screen is gone, reconnects the saved device by itself
        first.pause().stop().destroy();
        // Deleting screen.txt again means the wait below passes only once the new screen writes it
        // after reconnecting.
        screen.delete();
        Robolectric.buildActivity(NoCardSwiperActivity.class, intent).setup();
        waitFor(300, screen::exists);
    }

    @Test
    public void deviceGoneEndsWithConnectErrorAndThePageGetsTheCancel() throws Exception {
        deviceFile("devices.txt", BOX);
        Intent intent = sendIntent();
        ActivityController<NoCardSwiperActivity> c = Robolectric.buildActivity(NoCardSwiperActivity.class, intent).setup();
        NoCardSwiperActivity s = c.get();
        ListView list = s.findViewById(R.id.pay_sdk_swipe_listView);
        waitFor(300, () -> list.getAdapter().getCount() > 0);
        // The list was filled from the old file. Rewriting devices.txt before the click means the
        // picked device is gone when it connects.
        deviceFile("devices.txt", "MT-Other&00:00:00:00:00:01&MT9&11111111");
        shadowOf(list).performItemClick(0);
        waitFor(300, s::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        assertEquals("SDK02", shadowOf(s).getResultIntent().getStringExtra("com.rennemex.jfpalpay.code"));
        // The swiper activity is destroyed before its result is passed on.
        c.destroy();
        resultToThePage(intent, s);
        // The outer code stays "0000" while the data carries code "0002" for the failed
        // connection.
        assertTrue(lastCallback(), lastCallback().startsWith("cb1 {\"code\":\"0000\",\"data\":{") && lastCallback().contains("\"code\":\"0002\""));
    }
}
