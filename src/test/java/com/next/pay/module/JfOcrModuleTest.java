/*
 * Calls JfOcrModule's scan methods on the page that DDPhotoModuleTest.openPage opens, runs
 * OcrCaptureActivity on the intent the module started, hands its result back, and reads the
 * callback with DDPhotoModuleTest.callback. Before each scan the test writes the card JSON into
 * files/camera, and the callback data must equal it. The camera permission decides whether any
 * capture starts.
 */
package com.next.pay.module;

import static com.next.pay.module.DDPhotoModuleTest.call;
import static com.next.pay.module.DDPhotoModuleTest.callback;
import static com.next.pay.module.DDPhotoModuleTest.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.next.pay.activity.WeexIndexActivity;

import cn.cloudwalk.libproject.util.OcrCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JfOcrModuleTest {

    private Application app;
    private WeexIndexActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = DDPhotoModuleTest.openPage(app);
    }

    /** runs the capture the module started and hands its result back to the page's activity */
    private IntentForResult capture() {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The capture activity is only created, not resumed, and its result is read right after,
        // so the helper relies on the result being set during create.
        Activity camera = Robolectric.buildActivity(OcrCaptureActivity.class, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return started;
    }

    @Test
    public void scansEndInCallbacksWithTheCardFields() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        File dir = new File(app.getFilesDir(), "camera");
        // Each row holds the module method, the request code it must use, the file written under
        // camera, and that file's JSON.
        String[][] scans = {
                {"scanIdFront", "30", "idcard_front.json", "{\"name\":\"张三\",\"idNo\":\"110101199001011234\"}"},
                {"cardIdSideFront", "19", "idcard_front.json", "{\"name\":\"张三\",\"idNo\":\"110101199001011234\"}"},
                {"scanIdBack", "31", "idcard_back.json", "{\"authority\":\"北京\",\"validDate\":\"20200101-20300101\"}"},
                {"scanBankCard", "20", "bankcard.json", "{\"cardNo\":\"6222020200112233445\"}"},
                {"scanBankCardInfo", "20", "bankcard.json", "{\"cardNo\":\"6222020200112233445\"}"},
                {"scanLiveness", "21", "liveness.json", "{\"score\":\"0.98\"}"},
        };
        for (String[] scan : scans) {
            write(new File(dir, scan[2]), scan[3].getBytes("UTF-8"));
            String id = "ocr-" + scan[0];
            // The two bank card methods take an options argument, here "{}", before the callback
            // id.
            if (scan[0].startsWith("scanBankCard")) {
                call(activity, "JfOcrModule", scan[0], "{}", id);
            } else {
                call(activity, "JfOcrModule", scan[0], id);
            }
            assertEquals(Integer.parseInt(scan[1]), capture().requestCode);
            JSONObject res = callback(id, true);
            assertEquals(scan[0], "0000", res.getString("code"));
            // The JSON is compared as parsed objects, so key order and spacing in the returned
            // JSON do not matter.
            assertEquals(JSON.parseObject(scan[3]), res.getJSONObject("data"));
        }
    }

    @Test
    public void noPermissionToastsAndCancelledCaptureCallsNothing() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With the camera permission denied, the module shows a toast and starts no activity.
        call(activity, "JfOcrModule", "scanLiveness", "ocr-1");
        assertEquals("请开启相机权限！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call(activity, "JfOcrModule", "scanIdFront", "ocr-2");
        // This test writes no card file; after the capture the module shows no dialog, and a
        // single look finds no callback.
        assertEquals(30, capture().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(callback("ocr-2", false));
    }

    @Test
    public void sensetimeCallsStartTheirCaptureWithTheGivenCodes() {
        // These two methods are checked only for the request code of the activity they start;
        // startLiveness also takes an options argument.
        call(activity, "JfOcrModule", "cardIdSideBack", "st-2");
        assertEquals(19, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        call(activity, "JfOcrModule", "startLiveness", "{}", "st-3");
        assertEquals(21, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
