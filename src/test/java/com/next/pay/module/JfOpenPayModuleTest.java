/*
 * Runs JfOpenPayModule's flows one screen at a time from the page that PayTestBase opens. Each
 * activity is built from the intent its predecessor started. The last screen's result is handed to
 * the page against the intent the page itself started. The swipe flow passes through the device
 * list, the PIN keyboard, the hand signature and the slip, and the scan flow through the capture
 * screen and NoCardActivity. Tests end by checking the text lastCallback returns, which starts
 * with the callback id.
 */
package com.next.pay.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.next.pay.activity.WeexIndexActivity;
import com.next.pay.server.PayApi;
import com.rennemex.jfpalpay_v2_ex_ui.nocard.NoCardActivity;
import com.rennemex.jfpalpay_v2_ex_ui.nocard.PayTestBase;
import com.rennemex.jfpalpay_v2_ex_ui.swipe.SwipeCardActivity;
import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.act.HandSignActivity;
import com.rennemex.jfpalpay_v2_ui.act.PasswordActivity;
import com.rennemex.jfpalpay_v2_ui.act.SuccessActivity;
import com.rennemex.jfpalpay_v2_ui.bean.SDKPayInfo2;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** QR, scan and swipe payments and the queries, through the page's calls of JfOpenPayModule */
@RunWith(RobolectricTestRunner.class)
public class JfOpenPayModuleTest extends PayTestBase {

    static final String CARD = "6222021234567890123&2512&123456";
    /**
     * The intent the page started for the swipe screen, kept because the chain's final result has
     * to go back under that request.
     */
    Intent swipe;

    @Before
    public void setUpPage() {
        openPage("newjfb2"); // the default channel; its swiper list has "MS"
    }

    /** the next screen of the chain, whose result goes on to the page */
    <T extends Activity> T next(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the screen up to resume; the page is then set as its calling activity, as
        // it is when a result is forwarded to it.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(a).setCallingActivity(new ComponentName(page, WeexIndexActivity.class));
        return a;
    }

    /** the screen the page started gives its result (or that of its chain's end) to the page */
    void result(Intent started, Activity last) {
        // Passing the intent the page started matches the result to the page's pending request;
        // last may be a later screen in the chain.
        shadowOf(page).receiveResult(started, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
    }

    Intent swipeUntilNextScreen(String device) throws Exception {
        // The device line is "&"-separated; in the first test its fourth field, 87654321, is the
        // same value the queries later pass as sysTerminalCode.
        deviceFile("devices.txt", device);
        deviceFile("card.txt", CARD);
        // The amount 12345 appears on the slip as 123.45, so it is given in hundredths.
        call("pay", "{\"payType\":\"1\",\"amount\":\"12345\"}", "cb1");
        swipe = shadowOf(page).getNextStartedActivityForResult().intent;
        SwipeCardActivity s = next(SwipeCardActivity.class, swipe);
        ListView list = s.findViewById(R.id.pay_sdk_swipe_listView);
        waitFor(300, () -> list.getAdapter().getCount() > 0);
        // Choosing the first device makes the swipe screen finish and start the next one.
        shadowOf(list).performItemClick(0);
        waitFor(100, s::isFinishing);
        Intent intent = shadowOf(s).getNextStartedActivity();
        // the result goes on to the page, and not into a new task (which would cancel it)
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, intent.getFlags() & (Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_NEW_TASK));
        return intent;
    }

    @Test
    public void swipePinSignatureSlipAndThePageGetsTheTrade() throws Exception {
        Intent pwd = swipeUntilNextScreen("MS-Swiper&00:11:22:33:44:55&MS0001&87654321");
        PasswordActivity p = next(PasswordActivity.class, pwd);
        SDKPayInfo2 model = (SDKPayInfo2) pwd.getSerializableExtra("com.rennemex.jfpalpay.payModel");
        View keyboard = ((ViewGroup) p.findViewById(R.id.pay_sdk_keyboard_keyboard_layout)).getChildAt(0);
        StringBuilder pin = new StringBuilder();
        // For each digit of 123456, the expected PIN takes the digit's index in the model's
        // keyboardData plus the matching keyOffsets entry, joined by "&"; for example, digit 1 at
        // index 4 with offset 7 gives the field 11.
        for (int i = 0; i < 6; i++) {
            int digit = "123456".charAt(i) - '0';
            // The keys are found by a view id equal to the digit.
            keyboard.findViewById(digit).performClick();
            pin.append(i > 0 ? "&" : "").append(model.getKeyboardData().indexOf("" + digit) + Integer.parseInt(model.getKeyOffsets()[i]));
        }
        Intent sign = shadowOf(p).getNextStartedActivity();
        assertEquals(pin.toString(), ((SDKPayInfo2) sign.getSerializableExtra("com.rennemex.jfpalpay.payModel")).getPin());

        HandSignActivity h = next(HandSignActivity.class, sign);
        View pad = ((ViewGroup) h.findViewById(R.id.sdk_ui_hand_sign_pad)).getChildAt(0);
        // One down event and one move event draw a stroke on the pad before the right title button
        // confirms the signature.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 60, 40, 0));
        h.findViewById(R.id.sdk_ui_title_right_tv).performClick();
        waitFor(100, h::isFinishing);
        SuccessActivity slip = next(SuccessActivity.class, shadowOf(h).getNextStartedActivity());
        // The slip keeps the first six and last four digits of CARD's first field and masks the
        // rest.
        assertEquals("622202******0123", ((TextView) slip.findViewById(R.id.sdk_ui_success_tv_card_no)).getText().toString());
        assertEquals("￥ 123.45", ((TextView) slip.findViewById(R.id.sdk_ui_success_tv_amount)).getText().toString());
        // The left title button closes the slip, whose result then goes to the page under the
        // swipe request.
        slip.findViewById(R.id.sdk_ui_title_left_tv).performClick();
        result(swipe, slip);
        assertTrue(lastCallback(), lastCallback().startsWith("cb1 {\"code\":\"0000\",\"data\":{") && lastCallback().contains("交易成功"));

        // the terminal's balance and a withdrawal come back to the page
        call("queryBalance", "{\"sysTerminalCode\":\"87654321\"}", "cb2");
        waitFor(100, () -> lastCallback().startsWith("cb2"));
        assertTrue(lastCallback(), lastCallback().startsWith("cb2 {\"code\":\"0000\",\"data\":{"));
        call("drawMoney", "{\"sysTerminalCode\":\"87654321\",\"amount\":\"10000\"}", "cb3");
        waitFor(100, () -> lastCallback().startsWith("cb3"));
        assertTrue(lastCallback(), lastCallback().startsWith("cb3 {\"code\":\"0000\",\"data\":{"));
    }

    @Test
    public void pinScreenWithoutItsModelEndsWithSdk11() {
        // Built without an intent, so the pay model extra is missing; the screen finishes at once
        // with SDK11 in its result.
        PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertTrue(p.isFinishing());
        assertEquals("SDK11", shadowOf(p).getResultIntent().getStringExtra("com.rennemex.jfpalpay.code"));
    }

    @Test
    public void keyboardDeviceSkipsThePinScreenAndBackCancels() throws Exception {
        // A fifth device field of 1 makes the swipe screen skip the PIN screen and go straight to
        // the signature, with a 16-character PIN already in the model.
        Intent sign = swipeUntilNextScreen("MS-Keypad&00:11:22:33:44:56&MS0002&87654322&1");
        assertEquals(HandSignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(16, ((SDKPayInfo2) sign.getSerializableExtra("com.rennemex.jfpalpay.payModel")).getPin().length());
        HandSignActivity h = next(HandSignActivity.class, sign);
        // The left title button backs out; the callback still has code 0000 at its top level, with
        // code 0002 and the asserted text inside its data.
        h.findViewById(R.id.sdk_ui_title_left_tv).performClick();
        result(swipe, h);
        assertTrue(lastCallback(), lastCallback().startsWith("cb1 {\"code\":\"0000\",\"data\":{") && lastCallback().contains("\"code\":\"0002\"")
                && lastCallback().contains("支付取消"));
    }

    @Test
    public void scannedCustomerCodePaysByAuthCode() throws Exception {
        int size = 200;
        // The code is drawn as a 200 by 200 QR image, opaque black for set modules and opaque
        // white otherwise. It is saved as camera/frame.png under the page's files dir before the
        // capture screen is set up.
        BitMatrix m = new QRCodeWriter().encode("283456789012345678", BarcodeFormat.QR_CODE, size, size);
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = new File(page.getFilesDir(), "camera/frame.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        call("pay", "{\"payType\":\"5\",\"amount\":\"500\",\"bizCode\":\"WK_002\"}", "cb5");
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The capture screen's result goes to the page, which then starts NoCardActivity for the
        // payment.
        result(scan, camera);
        Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
        NoCardActivity a = Robolectric.buildActivity(NoCardActivity.class, pay).setup().get();
        waitFor(100, a::isFinishing);
        result(pay, a);
        assertTrue(lastCallback(), lastCallback().startsWith("cb5 {\"code\":\"0000\",\"data\":{") && lastCallback().contains("交易成功"));
    }

    @Test
    public void qrCodePayOpensTheQrScreenAndPayGeneralAnswersTheQuery() throws Exception {
        // qrCodePay is checked only for the screen it starts; payGeneral takes an empty first
        // argument, the request JSON and an organisation JSON before the callback id.
        call("qrCodePay", "{\"amount\":\"100\",\"bizCode\":\"WK_002\"}", "cb6");
        assertEquals(NoCardActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        call("payGeneral", "", "{\"mobileNo\":\"13800000000\",\"merchantCode\":\"M01\",\"amount\":\"100\",\"secondToFlag\":\"1\"}",
                "{\"orgCode\":\"ORG1\",\"bizCode\":\"OP_01\"}", "cb7");
        waitFor(100, () -> lastCallback().startsWith("cb7"));
        assertTrue(lastCallback(), lastCallback().startsWith("cb7 {\"code\":\"0000\",\"data\":{"));
    }
}
