/*
 * Each test gets a new server, empty PayApi order and balance maps, and RenneMexPay initialised
 * with that server's URL as its pay URL. The helpers open a Weex page on a channel and call
 * JfOpenPayModule, then read the latest bridge callback from the WXBridge log. Others pump the
 * main looper, pay an open order as the payer, build PayInfo intents, write files under
 * files/device and parse an activity's result.
 */
package com.rennemex.jfpalpay_v2_ex_ui.nocard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.next.pay.activity.WeexIndexActivity;
import com.next.pay.server.PayApi;
import com.next.pay.server.ReplacementServer;
import com.next.pay.util.Constants;
import com.next.pay.util.DifferenceUtil;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.rennemex.jfpalpay_v2_ui.RenneMexPay;
import com.rennemex.jfpalpay_v2_ui.RennemexEnvironment;
import com.taobao.weex.bridge.WXBridgeManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** server, pay URL, the page and helpers of the payment screen tests */
public abstract class PayTestBase {

    /**
     * Used as the PayInfo appType; NoCardActivityTest swaps its ymi suffix for dst.
     */
    protected static final String YMI = "com.rennemex.jfpalpay_v2_ex_ui.nocard.NoCardActivity-ymi";
    protected ReplacementServer server;
    protected WeexIndexActivity page;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        PayApi.ORDERS.clear(); // orders and balances of earlier tests
        PayApi.BALANCES.clear();
        RennemexEnvironment env = new RennemexEnvironment();
        // The pay URL is the server started just above, so init must come after start().
        env.setPayURL(server.url());
        RenneMexPay.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), env);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** a page on the given channel; its setOpenPayUrl call points the payment SDK at the server */
    protected void openPage(String channel) {
        Constants.channel = channel;
        DifferenceUtil.getInstance().setDelegate(DifferenceUtil.createDelegate());
        page = Robolectric.buildActivity(WeexIndexActivity.class, new Intent().putExtra("URL", (String) null)).setup().get();
        // The arguments are the server URL, an empty string and callback id cb0, and the reply
        // must be exactly code 0000.
        call("setOpenPayUrl", server.url(), "", "cb0");
        assertEquals("cb0 {\"code\":\"0000\"}", lastCallback());
    }

    /** the page's call of JfOpenPayModule */
    protected void call(String method, Object... args) {
        WXBridgeManager.getInstance().callModuleMethod(page.getInstance().getInstanceId(), "JfOpenPayModule", method, args);
    }

    protected static String lastCallback() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXBridge");
        // With no log entry yet this returns an empty string instead of failing on index -1.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    /** runs the main looper (and the clock by step ms) until done; HTTP runs on real threads */
    protected static void waitFor(long stepMs, BooleanSupplier done) throws InterruptedException {
        // Runs up to 300 rounds of a 20 ms real sleep, about six seconds. Each round advances the
        // looper clock by stepMs, so a step of 500 can move it 150 s, while 0 runs only tasks
        // already due.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    protected static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** the payer opens the payer URL of the open order */
    String pay(String bizCode) throws Exception {
        // Takes the first order with this bizCode and no paid entry; get() throws if there is
        // none, failing the test.
        JSONObject order = PayApi.ORDERS.values().stream().filter(o -> bizCode.equals(o.get("bizCode")) && o.get("paid") == null).findFirst().get();
        return get(server.url() + "/qr/payer?orderNo=" + order.get("orderNo"));
    }

    protected static Intent payIntent(String bizCode, String appType, String authCode) {
        PayInfo p = new PayInfo();
        p.setBizCode(bizCode);
        p.setAppType(appType);
        // The amount "1" is in hundredths and is reported back as "0.01".
        p.setAmount("1");
        p.setAuthCode(authCode);
        p.setSwiperList(new String[]{"MS", "MT", "MF"}); // as UserUmi sets it
        return new Intent().putExtra("com.rennemex.jfpalpay.payInfo", p);
    }

    /** fills a file of the device stand-ins (files/device/name) */
    protected static void deviceFile(String name, String... lines) throws Exception {
        java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "device");
        dir.mkdirs();
        // Lines are joined with \n and get no trailing newline, so a single empty line gives an
        // empty file.
        java.nio.file.Files.write(new java.io.File(dir, name).toPath(), String.join("\n", lines).getBytes("UTF-8"));
    }

    protected static JSONObject result(Activity a) {
        // Parses the JSON in the result intent's msg extra.
        return JSONObject.parseObject(shadowOf(a).getResultIntent().getStringExtra("com.rennemex.jfpalpay.msg"));
    }
}
