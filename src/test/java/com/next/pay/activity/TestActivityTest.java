/*
 * Robolectric tests of the debug activity: each test starts a ReplacementServer and a fresh
 * TestActivity, and stops the server afterwards. Helpers press buttons and answer the dialogs they
 * open, always taking the most recently shown dialog, then run the main looper so the saved choice
 * reaches the labels. Scanning is simulated in three steps: a QR image of the text is written as
 * the camera frame, the CaptureActivity that the scan button starts is run, and its result is fed
 * back to the activity.
 */
package com.next.pay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.engine.utils.FilePathUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.next.pay.R;
import com.next.pay.compat.UserDsNFC;
import com.next.pay.server.ReplacementServer;
import com.next.pay.util.Constants;
import com.next.pay.util.DifferenceUtil;
import com.taobao.weex.WXEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 调试页：配置对话框、清空资源、扫码、连接DevTool、加载页面 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private ReplacementServer server;
    private TestActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted, such as showing a dialog or updating a label.
        ShadowLooper.idleMainLooper();
    }

    /** 选中第 which 项（-1 不选）并确定 */
    private void choose(int button, int which) {
        click(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // For example, choose(R.id.setRunTarget, 2) clicks the third list row, while -1 confirms
        // the dialog's current selection unchanged.
        if (which >= 0) {
            ListView list = dialog.getListView();
            // performItemClick needs a view for the row, so one is built from the list's adapter.
            list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void typeIp(String ip) {
        click(R.id.setDevtoolIp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The address goes into the first EditText found in the dialog's view tree.
        EditText edit = findEdit(dialog.getWindow().getDecorView());
        edit.setText(ip);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A depth-first search that returns the first EditText, or null if the tree has none.
     */
    private static EditText findEdit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void settingDialogsSaveChoiceAndLabelsShowIt() {
        // These are the defaults before any choice is made; Constants.channel follows the run
        // target.
        assertEquals("meta加载格式: 新mete格式,不校验MD5", label(R.id.loadMetaText));
        assertEquals("运行目标: 新云钱包", label(R.id.runTargetText));
        assertEquals("返回刷新: 否", label(R.id.backRefreshText));
        assertEquals("构建时间: 201902190945", label(R.id.apkBuildTime));
        assertEquals("newjfb2TEST", Constants.channel);

        // Run target index 2 changes both the channel and the class of delegate that
        // DifferenceUtil creates.
        choose(R.id.setRunTarget, 2);
        assertEquals("运行目标: 易卡NFC", label(R.id.runTargetText));
        assertEquals("ds_nfcTEST", Constants.channel);
        assertTrue(DifferenceUtil.createDelegate() instanceof UserDsNFC);

        choose(R.id.setLoadMeta, 2);
        assertEquals("meta加载格式: 旧mete格式", label(R.id.loadMetaText));
        choose(R.id.setBackRefresh, 1);
        assertEquals("返回刷新: 是", label(R.id.backRefreshText));

        typeIp("127.0.0.1");
        assertEquals("DevTool ip: 127.0.0.1", label(R.id.devtoolIpText));
        // An octet of 300, outside 0 to 255, is refused with a toast, and the earlier address is
        // kept.
        typeIp("127.0.0.300");
        assertEquals("ip error", ShadowToast.getTextOfLatestToast());
        assertEquals("DevTool ip: 127.0.0.1", label(R.id.devtoolIpText));
        click(R.id.weexDebugBtn);
        // The debug button turns the stored address into a websocket proxy URL on port 8088.
        assertEquals("ws://127.0.0.1:8088/debugProxy/native", WXEnvironment.sRemoteDebugProxyUrl);

        // Once the address is cleared, the debug button answers with a toast instead of building a
        // URL.
        typeIp("");
        click(R.id.weexDebugBtn);
        assertEquals("ip is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearDeletesResources() throws Exception {
        File page = new File(FilePathUtil.getResourceDir(), "index.js");
        // createNewFile returns false if the file already exists, so this also checks that the
        // directory held no index.js.
        assertTrue(page.createNewFile());
        click(R.id.clearBtn);
        assertFalse(page.exists());
    }

    /** 扫码：摄像头画面为 camera/frame.png */
    private void scan(String text) throws Exception {
        int size = 240;
        // The matrix has one entry per pixel of a 240 by 240 image; set entries are painted opaque
        // black and the rest opaque white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                frame.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = new File(activity.getFilesDir(), "camera/frame.png");
        // mkdirs creates the camera folder under the files directory when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored and the pixels are kept
            // exactly.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(R.id.scanBtn);
        // The scan button's request is the started intent. CaptureActivity is built from it, and
        // its result code and intent are passed to receiveResult, which delivers them to
        // TestActivity's onActivityResult.
        Intent request = shadowOf(activity).getNextStartedActivity();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        shadowOf(activity).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void scannedCodeOpensPageSetsDevtoolOrFillsUrl() throws Exception {
        // A _wx_tpl parameter opens WeexIndexActivity on the parameter's value.
        scan("http://x/?_wx_tpl=" + server.url() + "/page.js");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeexIndexActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/page.js", page.getStringExtra("URL"));

        // A _wx_devtool parameter sets the remote debug proxy.
        scan("http://x/?_wx_devtool=ws://127.0.0.1:8088/debugProxy/native");
        assertEquals("ws://127.0.0.1:8088/debugProxy/native", WXEnvironment.sRemoteDebugProxyUrl);

        // Any other text, whether a plain URL or not, only fills the meta field and starts no
        // activity.
        scan("http://127.0.0.1/meta.json");
        assertEquals("http://127.0.0.1/meta.json", label(R.id.metaEditText));
        assertNull(shadowOf(activity).getNextStartedActivity());

        scan("mailto:pay@example.com");
        assertEquals("mailto:pay@example.com", label(R.id.metaEditText));
    }

    @Test
    public void loadWebOpensEntryPage() throws Exception {
        ((TextView) activity.findViewById(R.id.metaEditText)).setText(" ");
        click(R.id.loadWeb);
        assertEquals("url is empty", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.metaEditText)).setText(server.url() + "/api/tree");
        click(R.id.loadWeb);
        Intent page = null;
        // The entry page is fetched off the main thread, so this polls up to 500 times, 10 ms
        // apart, running the looper and checking each time for a started activity.
        for (int i = 0; i < 500 && page == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            page = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(WeexIndexActivity.class.getName(), page.getComponent().getClassName());
        // The started page is the downloaded index.js in the resource dir, given as a file: URL.
        assertEquals("file:" + new File(FilePathUtil.getResourceDir(), "index.js"), page.getStringExtra("URL"));
        // 下次打开时输入框为上次的地址
        TestActivity again = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(server.url() + "/api/tree", ((TextView) again.findViewById(R.id.metaEditText)).getText().toString());
    }
}
