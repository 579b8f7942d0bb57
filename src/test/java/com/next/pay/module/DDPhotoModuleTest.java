/*
 * Exercises DDPhotoModule the way a page's JavaScript would. Each test calls a module method
 * through WXBridgeManager with a callback id, plays back the result of the camera, album, crop or
 * picker activity the module started, and reads the callback's JSON from log lines tagged
 * "WXBridge". Pictures are small solid JPEGs whose width tells which one came back. openPage,
 * call, callback and write are static so JfOcrModuleTest can reuse them, and tearDown puts back
 * the DifferenceUtil delegate that one test replaces with UserDtb.
 */
package com.next.pay.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.next.pay.activity.WeexIndexActivity;
import com.next.pay.compat.UserDtb;
import com.next.pay.util.DifferenceUtil;
import com.scrat.app.selectorlibrary.ImageSelectorActivity;
import com.taobao.weex.bridge.WXBridgeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DDPhotoModuleTest {

    private Application app;
    private WeexIndexActivity activity;

    /** a page that calls the module, as its JavaScript would */
    static WeexIndexActivity openPage(Application app) throws Exception {
        // The log is shared across tests, so it is cleared to keep a line with the same callback
        // id from an earlier page from matching.
        ShadowLog.clear();
        File page = new File(app.getFilesDir(), "page.js");
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("page".getBytes("UTF-8"));
        }
        // The page is a file whose URI goes in the URL extra; setup() takes the activity through
        // create, start and resume.
        Intent intent = new Intent(app, WeexIndexActivity.class).putExtra("URL", Uri.fromFile(page).toString());
        return Robolectric.buildActivity(WeexIndexActivity.class, intent).setup().get();
    }

    static void call(WeexIndexActivity page, String module, String method, Object... args) {
        // Arguments are positional, as the page passes them; in every call made here the callback
        // id goes last.
        WXBridgeManager.getInstance().callModuleMethod(page.getInstance().getInstanceId(), module, method, args);
    }

    /** the data the page's callback got, or null */
    static JSONObject callback(String id, boolean wait) throws InterruptedException {
        // With wait there are up to 200 rounds 50 ms apart, about 10 s; without it there is a
        // single idle and look. A match is a message that starts with the id and a space, so "cb1
        // {...}" yields the JSON from index 4.
        for (int i = 0; i < (wait ? 200 : 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXBridge")) {
                if (item.msg.startsWith(id + " ")) {
                    return JSON.parseObject(item.msg.substring(id.length() + 1));
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static File output(Intent intent) {
        // The path comes from the EXTRA_OUTPUT URI the module gave the camera, which is where the
        // test then writes the picture a camera would have saved.
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private static Bitmap image(JSONObject data) {
        byte[] bytes = Base64.decode(data.getString("imageBase64"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = openPage(app);
    }

    @After
    public void tearDown() {
        // Put back after each test because cameraPhotoComesBackCompressedSignedAndSaved installs a
        // UserDtb delegate.
        DifferenceUtil.getInstance().setDelegate(DifferenceUtil.createDelegate());
    }

    @Test
    public void cameraPhotoComesBackCompressedSignedAndSaved() throws Exception {
        DifferenceUtil.getInstance().setDelegate(new UserDtb());
        // The false argument is the crop flag; cropResultIsWhatComesBack passes true.
        call(activity, "DDPhotoModule", "capturePhoto", false, "cb1");
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(12, camera.requestCode);
        File photo = write(output(camera.intent), jpeg(40, 30));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        JSONObject res = callback("cb1", true);
        assertEquals("0000", res.getString("code"));
        JSONObject data = res.getJSONObject("data");
        assertEquals(40, image(data).getWidth());
        byte[] sent = Base64.decode(data.getString("imageBase64"), Base64.DEFAULT);
        // %032x keeps leading zeros, so a digest that starts with a zero byte still gives 32
        // lowercase hex digits.
        assertEquals(String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(sent))),
                data.getString("imageSign")); // the sign is of the image that is sent
        // The saved copy at urlImage must have content, while the camera's file is deleted and the
        // pending callback id is cleared.
        assertTrue(new File(data.getString("urlImage")).length() > 0);
        assertFalse(photo.exists());
        assertNull(DDPhotoModule.capturePhotoCallbackId);
    }

    @Test
    public void cropResultIsWhatComesBack() throws Exception {
        call(activity, "DDPhotoModule", "capturePhoto", true, "cb2");
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        write(output(camera.intent), jpeg(40, 30));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // With crop asked for, the camera result starts the crop activity instead of calling back,
        // so a single look finds no callback yet.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(14, crop.requestCode);
        assertNull(callback("cb2", false));
        write(output(crop.intent), jpeg(20, 20));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // A width of 20 shows that the crop output came back rather than the 40-wide camera
        // picture, and the crop flag is reset afterwards.
        assertEquals(20, image(callback("cb2", true).getJSONObject("data")).getWidth());
        assertFalse(DDPhotoModule.cropImage);
    }

    @Test
    public void albumContentUriWorksAndNoPickToasts() throws Exception {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers the JPEG bytes as the content of the media URI so the module can read the
        // picked image through the resolver.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg(30, 30)));
        call(activity, "DDPhotoModule", "choosePhoto", false, "cb3");
        IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(13, album.requestCode);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
        JSONObject res = callback("cb3", true);
        assertEquals("0000", res.getString("code"));
        assertEquals(30, image(res.getJSONObject("data")).getWidth());

        call(activity, "DDPhotoModule", "choosePhoto", false, "cb4");
        album = shadowOf(activity).getNextStartedActivityForResult();
        // A result intent without data carries no image, so the module shows the asserted toast
        // and never calls cb4.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent());
        assertEquals("图片文件无效", ShadowToast.getTextOfLatestToast());
        assertNull(callback("cb4", false));
    }

    @Test
    public void cancelledCameraReleasesAndCallsNothing() throws Exception {
        call(activity, "DDPhotoModule", "capturePhoto", false, "cb5");
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        File photo = write(output(camera.intent), jpeg(10, 10));
        // A cancelled camera result still deletes the file at the output path and leaves cb5
        // uncalled.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(photo.exists());
        assertNull(callback("cb5", false));
    }

    @Test
    public void twoPickedImagesGiveListOfTwoRotatedByExif() throws Exception {
        // Both files are 40 by 30 JPEGs; b.jpg gets an EXIF orientation of 90 degrees, so its
        // returned image is 30 wide while a.jpg stays 40.
        File gallery = new File(app.getFilesDir(), "gallery");
        write(new File(gallery, "a.jpg"), jpeg(40, 30));
        File turned = write(new File(gallery, "b.jpg"), jpeg(40, 30));
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        call(activity, "DDPhotoModule", "chooseImages", 9, "cb6");
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(15, pick.requestCode);
        // The picker is only created, which is enough for it to set a result; its result code and
        // intent are handed to the page.
        Activity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pick.intent).create().get();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // No waiting is needed, because a single idle after receiveResult already finds the
        // callback.
        JSONObject res = callback("cb6", false);
        assertEquals("0000", res.getString("code"));
        JSONArray list = res.getJSONArray("data");
        // The list keeps the two files in order, with a.jpg first.
        assertEquals(2, list.size());
        assertEquals(40, image(list.getJSONObject(0)).getWidth());
        assertEquals(30, image(list.getJSONObject(1)).getWidth());
        assertTrue(list.getJSONObject(1).getString("imageSign").matches("[0-9a-f]{32}"));
    }
}
