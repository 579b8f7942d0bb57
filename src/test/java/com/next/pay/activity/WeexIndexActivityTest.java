package com.next.pay.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.engine.module.DDBaseModule;
import com.dd.engine.sdk.EngineSdk;
import com.dd.engine.utils.FilePathUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.dd.http.HttpRequest;
import com.dd.http.callback.HttpException;
import com.dd.http.callback.StringCallBack;
import com.next.pay.server.ReplacementServer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModuleAnno;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class WeexIndexActivityTest {

    private ReplacementServer server;

    /** a page's module */
    public static class PageModule extends DDBaseModule {
        static final List<Integer> results = new ArrayList<>();

        @WXModuleAnno(runOnUIThread = false)
        public void echo(Map<String, String> params, String id) {
            callBackObject("0000", params, id);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(requestCode);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        WXSDKEngine.registerModule("page", PageModule.class);
        PageModule.results.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static WeexIndexActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeexIndexActivity.class);
        intent.putExtra("URL", url);
        return Robolectric.buildActivity(WeexIndexActivity.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static String pageText(Activity activity) {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return view == null ? null : ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
    }

    private static String page(String name) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(ReplacementServer.DATA, "pages/" + name).toPath()), "UTF-8");
    }

    @Test
    public void savedPageRendersAndDebugRefreshReloadsIt() throws Exception {
        SharedPreUtil.putBoolean("debug_back_refresh", true);
        final String[] path = new String[1];
        EngineSdk.getInstance().setMetaUrl(server.url() + "/api/tree");
        EngineSdk.getInstance().request(new EngineSdk.OnLoadEngineSdkListener() {
            public void onFailure(String msg) { fail(msg); }
            public void onSuccess(String url) { path[0] = url; }
        });
        waitFor(() -> path[0] != null);
        assertTrue(path[0].startsWith("file:"));
        final WeexIndexActivity activity = start(path[0]);
        assertEquals(page("index.js"), pageText(activity));

        String first = activity.getInstance().getInstanceId();
        activity.sendBroadcast(new Intent("DEBUG_INSTANCE_REFRESH"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(first, activity.getInstance().getInstanceId());
        assertEquals(page("index.js"), pageText(activity));

        File saved = new File(activity.uri.getPath());
        final String second = activity.getInstance().getInstanceId();
        activity.setupDebugRefresh();
        assertFalse(saved.exists());
        waitFor(() -> !second.equals(activity.getInstance().getInstanceId()));
        assertTrue(saved.exists());
        assertEquals(page("index.js"), pageText(activity));
    }

    @Test
    public void httpPageRendersAndErrorsShow() throws Exception {
        final WeexIndexActivity activity = start(server.url() + "/pages/detail.js");
        waitFor(() -> pageText(activity) != null);
        assertEquals(page("detail.js"), pageText(activity));

        start(null);
        assertEquals("页面地址为空(uri null)", ShadowToast.getTextOfLatestToast());

        WeexIndexActivity missing = start(server.url() + "/pages/missing.js");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("code404"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void closeDialogDeletesThePage() throws Exception {
        File file = new File(FilePathUtil.getResourceDir(), "close.js");
        try (FileWriter w = new FileWriter(file)) {
            w.write("close");
        }
        WeexIndexActivity activity = start("file:" + file.getPath());
        assertEquals("close", pageText(activity));
        activity.showCloseDialog("file:" + file.getPath());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modulesGetCallsAndResults() throws Exception {
        WeexIndexActivity activity = start(null);
        String id = activity.getInstance().getInstanceId();
        WXBridgeManager.getInstance().callModuleMethod(id, "page", "echo", "{\"a\":\"1\"}", "cb1");
        ShadowLog.LogItem last = ShadowLog.getLogsForTag("WXBridge").get(ShadowLog.getLogsForTag("WXBridge").size() - 1);
        assertEquals("cb1 {\"code\":\"0000\",\"data\":{\"a\":\"1\"}}", last.msg);

        activity.onActivityResult(5, Activity.RESULT_OK, null);
        activity.onActivityResult(6, Activity.RESULT_CANCELED, null);
        final List<Integer> heard = new ArrayList<>();
        activity.setActivityResultListener((requestCode, resultCode, data) -> heard.add(requestCode));
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals("[5]", PageModule.results.toString());
        assertEquals("[7]", heard.toString());
        activity.onActivityResult(24, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchOutsideAnEditTextHidesTheKeyboard() {
        WeexIndexActivity activity = start(null);
        EditText edit = new EditText(activity);
        activity.setContentView(edit, new ViewGroup.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).setCurrentFocus(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void pauseCancelsThePageRequests() throws Exception {
        server.route("/slow", ex -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            ReplacementServer.send(ex, 200, "late");
        });
        ActivityController<WeexIndexActivity> controller = Robolectric.buildActivity(WeexIndexActivity.class).setup();
        final String[] result = new String[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            HttpRequest.getInstance().url(server.url() + "/slow")
                    .tag(i == 0 ? controller.get().getInstance().getInstanceId() : "other").build()
                    .execute(new StringCallBack() {
                        public void onResponseSuccess(Call call, Object response) { result[n] = "ok"; }
                        public void onResponseFailure(Call call, HttpException e) { result[n] = "failed"; }
                    });
            Thread.sleep(100);
        }
        controller.pause();
        waitFor(() -> result[1] != null);
        assertEquals("[null, ok]", java.util.Arrays.toString(result));
    }
}
