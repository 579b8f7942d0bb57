/*
 * Stand-in for the camera screens of the card OCR and liveness SDKs (CloudWalk, SenseTime; camera SDKs,
 * not served). Its "camera" is a JSON file of the recognised fields in camera/ of the app's files dir:
 * the file's text comes back with RESULT_OK; no file is a cancel. result() makes the page's JSON.
 */
package cn.cloudwalk.libproject.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.File;
import java.util.Scanner;

public class OcrCaptureActivity extends Activity {

    static final String EXTRA_FILE = "file";
    static final String EXTRA_FIELDS = "fields";

    /**
     * Opens the capture for result; file names the JSON file in camera/.
     */
    public static void start(Context context, String file, int requestCode) {
        Intent intent = new Intent(context, OcrCaptureActivity.class).putExtra(EXTRA_FILE, file);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * {"code":"0000","data":{fields}}, or code 1111 when the capture brought no fields.
     */
    public static String result(int resultCode, Intent data) {
        try {
            String fields = data == null ? null : data.getStringExtra(EXTRA_FIELDS);
            JSONObject json = resultCode == RESULT_OK && fields != null ? new JSONObject(fields) : null;
            if (json != null && json.length() > 0) {
                return new JSONObject().put("code", "0000").put("data", json).toString();
            }
            return new JSONObject().put("code", "1111").put("data", "识别失败").toString();
        } catch (Exception e) {
            return "{\"code\":\"1111\",\"data\":\"识别失败\"}";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(new File(getFilesDir(), "camera"), getIntent().getStringExtra(EXTRA_FILE));
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            String fields = scanner.useDelimiter("\\A").next();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FIELDS, fields));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
