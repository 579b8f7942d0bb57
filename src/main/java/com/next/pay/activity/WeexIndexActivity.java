/*
 * Opens a Weex page whose address comes in the intent extra "URL", and shows an error dialog with
 * that address when rendering fails.
 */
package com.next.pay.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;

/**
 * 页面入口：加载 extra "URL"
 */
public class WeexIndexActivity extends AppWeexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        // TextUtils.isEmpty covers both null and "", so Uri.parse is never given an empty string;
        // in that case null is passed on.
        loadUri(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        super.onException(instance, errCode, msg);
        // String.valueOf turns a null uri into "null" instead of throwing.
        showErrorDialog(String.valueOf(uri), errCode, msg);
    }
}
