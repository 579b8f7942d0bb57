/*
 * Drives JfServiceModule through the Weex bridge from a WeexIndexActivity whose page is loaded
 * from a ReplacementServer started before each test and stopped after it. Methods that answer at
 * once are checked through call(), which reads the reply from the last WXBridge log entry. The
 * update check is checked differently: waitFor() pumps the main looper until a dialog or toast
 * appears. Some tests change the static AppApi.version before starting that check.
 */
package com.next.pay.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.next.pay.activity.WeexIndexActivity;
import com.next.pay.server.AppApi;
import com.next.pay.server.ReplacementServer;
import com.next.pay.util.SignUtil;
import com.next.pay.util.Constants;
import com.next.pay.util.DifferenceUtil;
import com.taobao.weex.bridge.WXBridgeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

/** signing, device data, app info and the update check: a page calls JfServiceModule (registered by PayApplication) through the Weex bridge. */
@RunWith(RobolectricTestRunner.class)
public class JfServiceModuleTest {
    private ReplacementServer server;
    private WeexIndexActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        Constants.channel = "newjfb2"; // the default channel (other tests change it)
        // The delegate is rebuilt after the channel is set, which is the same order openPage in
        // PayTestBase follows.
        DifferenceUtil.getInstance().setDelegate(DifferenceUtil.createDelegate());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeexIndexActivity.class);
        intent.putExtra("URL", server.url() + "/pages/index.js");
        activity = Robolectric.buildActivity(WeexIndexActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** the page's call; returns the {code, data} handed back to callback "cb" */
    private JSONObject call(String method, Object... args) {
        WXBridgeManager.getInstance().callModuleMethod(activity.getInstance().getInstanceId(), "JfServiceModule", method, args);
        // Only the last WXBridge log entry is read. The method must therefore have answered before
        // callModuleMethod returns; otherwise an older entry would be parsed.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXBridge");
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg, msg.startsWith("cb "));
        // The entry is "cb " followed by the JSON reply, and substring(3) drops that
        // three-character prefix, so "cb {"code":"0000"}" yields {code: "0000"}.
        return JSON.parseObject(msg.substring(3));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs at most 200 rounds of a 25 ms sleep, about five seconds, and runs the main looper's
        // pending tasks after each sleep. The final assertion fails the test if the condition
        // never became true.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void md5SignsTheReqWithTsForTheChannel() throws Exception {
        // The argument is JSON whose "req" value is itself the JSON text {"a":1}, hence the double
        // escaping.
        JSONObject data = call("md5", "{\"req\":\"{\\\"a\\\":1}\"}", "cb").getJSONObject("data");
        String ts = data.getString("ts");
        // The sign covers the unencoded req followed by the returned ts, while the req handed back
        // is URL-encoded in UTF-8.
        assertEquals(SignUtil.sign("{\"a\":1}" + ts), data.getString("sign"));
        assertEquals(URLEncoder.encode("{\"a\":1}", "UTF-8"), data.getString("req"));
    }

    @Test
    public void md5WithConfigFollowsFormatSaltAndOutput() {
        // Each row is {format, salt, output, expected}. Format "16" returns the 16 hex digits
        // after the first 8 of the 32-digit result, as in 3CD24FB0D6963F7D inside
        // 900150983cd24fb0d6963f7d28e17f72. An empty format returns all 32 digits.
        String[][] cases = {
                {"16", "", "toUpperCase", "3CD24FB0D6963F7D"},
                {"16", "x", "toLowerCase", "d233609029cc0b18"},
                {"", "x", "toUpperCase", "B1A85930D233609029CC0B18A97B2D5D"},
                {"32", "", "toLowerCase", "900150983cd24fb0d6963f7d28e17f72"},
        };
        for (String[] c : cases) {
            String config = new JSONObject().fluentPut("data", "abc").fluentPut("salt", c[1])
                    .fluentPut("format", c[0]).fluentPut("output", c[2]).toJSONString();
            JSONObject result = call("md5WithConfig", config, "cb");
            assertEquals("0000", result.getString("code"));
            assertEquals(c[3], result.getString("data"));
        }
        // Config text that does not parse as JSON answers with code "1111" instead of "0000".
        assertEquals("1111", call("md5WithConfig", "not json", "cb").getString("code"));
    }

    @Test
    public void parameterCountsTransLogNoUpAndAppInfoGivesTheVersion() {
        JSONObject first = call("getParameter", "cb").getJSONObject("data");
        JSONObject second = call("getParameter", "cb").getJSONObject("data");
        assertEquals(first.getIntValue("transLogNo") + 1, second.getIntValue("transLogNo"));

        JSONObject info = call("getAppInfo", "cb").getJSONObject("data");
        assertEquals("1", info.getString("versionId"));
        assertEquals("1.0.0", info.getString("versionName"));
    }

    /**
     * isUpdate gets no callback argument, and its outcome shows only as a dialog or toast.
     */
    private AlertDialog updateDialog() throws Exception {
        WXBridgeManager.getInstance().callModuleMethod(activity.getInstance().getInstanceId(), "JfServiceModule", "isUpdate");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOffersUpdateThatOpensTheApk() throws Exception {
        AlertDialog dialog = updateDialog();
        // The message must equal the upgradePointContent held in AppApi.version.
        assertEquals(AppApi.version.getString("upgradePointContent"), shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Clicking update and idling the looper must start an ACTION_VIEW intent whose data is the
        // apkUrl from AppApi.version.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(AppApi.version.getString("apkUrl"), opened.getDataString());
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        // With upgradeType "2" the cancel button is hidden and the dialog cannot be dismissed.
        AppApi.version.put("upgradeType", "2");
        AlertDialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void sameVersionSaysLatest() throws Exception {
        // A versionId of "1" matches the app's own versionId from the app info test, so only the
        // toast appears.
        AppApi.version.put("versionId", "1");
        WXBridgeManager.getInstance().callModuleMethod(activity.getInstance().getInstanceId(), "JfServiceModule", "isUpdate");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
