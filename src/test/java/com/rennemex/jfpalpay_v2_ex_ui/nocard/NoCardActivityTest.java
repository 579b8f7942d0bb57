package com.rennemex.jfpalpay_v2_ex_ui.nocard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.next.pay.server.PayApi;
import com.next.pay.server.ReplacementServer;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.RenneMexPay;
import com.rennemex.jfpalpay_v2_ui.RennemexEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NoCardActivityTest {

    static final String YMI = "com.rennemex.jfpalpay_v2_ex_ui.nocard.NoCardActivity-ymi";
    ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        RennemexEnvironment env = new RennemexEnvironment();
        env.setPayURL(server.url());
        RenneMexPay.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), env);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** runs the main looper (and the clock by step ms) until done; HTTP runs on real threads */
    static void waitFor(long stepMs, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static Intent payIntent(String bizCode, String appType, String authCode) {
        PayInfo p = new PayInfo();
        p.setBizCode(bizCode);
        p.setAppType(appType);
        p.setAmount("1");
        p.setPayType("0");
        p.setAuthCode(authCode);
        p.setSwiperList(new String[]{"MS", "MT", "MF"});
        return new Intent().putExtra("com.rennemex.jfpalpay.payInfo", p);
    }

    static JSONObject result(Activity a) {
        return JSONObject.parseObject(shadowOf(a).getResultIntent().getStringExtra("com.rennemex.jfpalpay.msg"));
    }

    @Test
    public void qrPageThenPollingUntilThePayerPays() throws Exception {
        NoCardActivity a = Robolectric.buildActivity(NoCardActivity.class,
                payIntent("WK_002", "com.rennemex.jfpalpay_v2_ex_ui.nocard.NoCardActivity-dst", null)).setup().get();
        WebView web = a.findViewById(R.id.pay_sdk_qr_show);
        waitFor(0, () -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(get(page).contains("微信支付 ￥0.01"));
        assertFalse(a.findViewById(R.id.pay_sdk_qr_send).isShown());

        // the payer scans the page's QR image
        BufferedImage img = ImageIO.read(new URL(page.replace("/qr/page", "/qr/image")));
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        String payer = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();

        waitFor(500, () -> "交易处理中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("支付成功", get(payer));
        waitFor(500, a::isFinishing);
        assertEquals(102, shadowOf(a).getResultCode());
        assertEquals("0000", result(a).getString("code"));
        assertEquals("0.01", result(a).getJSONObject("data").getString("amount"));
    }

    @Test
    public void unionQrPollsWithoutPage() throws Exception {
        NoCardActivity a = Robolectric.buildActivity(NoCardActivity.class, payIntent("WK_014", YMI, null)).setup().get();
        assertNull(a.findViewById(R.id.pay_sdk_qr_show));
        waitFor(500, () -> "交易处理中".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = PayApi.ORDERS.values().stream().filter(o -> "WK_014".equals(o.get("bizCode"))).findFirst().get();
        get(server.url() + "/qr/payer?orderNo=" + order.get("orderNo"));
        waitFor(500, a::isFinishing);
        assertEquals(102, shadowOf(a).getResultCode());
        assertEquals("银联二维码", result(a).getJSONObject("data").getString("transactionType"));
    }

    @Test
    public void authCodeOrderEndsAtOnce() throws Exception {
        NoCardActivity a = Robolectric.buildActivity(NoCardActivity.class, payIntent("WK_003", YMI, "284712345678901234")).setup().get();
        waitFor(0, a::isFinishing);
        assertEquals(102, shadowOf(a).getResultCode());
        assertEquals("交易成功", result(a).getString("msg"));
    }

    @Test
    public void backCancelsWithSdk01() throws Exception {
        NoCardActivity a = Robolectric.buildActivity(NoCardActivity.class, payIntent("WK_004", YMI, null)).setup().get();
        a.findViewById(R.id.sdk_ui_title_left_tv).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("SDK01", shadowOf(a).getResultIntent().getStringExtra("com.rennemex.jfpalpay.code"));
    }
}
