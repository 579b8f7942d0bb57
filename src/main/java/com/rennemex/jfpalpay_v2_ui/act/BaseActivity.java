/*
 * Base screen for the payment flow. It returns results to the launching screen as an Intent
 * carrying a code string and a message, forwards a pending result along chains of same-package
 * screens, and shows long toasts.
 */
package com.rennemex.jfpalpay_v2_ui.act;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * 支付界面基类：结果回传与提示
 */
public class BaseActivity extends Activity {

    private static final String EXTRA_CODE = "com.rennemex.jfpalpay.code";
    private static final String EXTRA_MSG = "com.rennemex.jfpalpay.msg";

    /**
     * 本屏等结果时，不等结果打开的下一屏（密码、签名、签购单）接过结果对象，链尾的结果直达页面启动的界面。
     * 结果不能转到新任务（系统会立即回传取消），从 Activity 打开也不需要 NEW_TASK，所以去掉它。
     */
    @Override
    public void startActivity(Intent intent) {
        // Applies only when this screen was started for a result and the target is an explicit
        // component in this package; implicit intents such as system settings pass through
        // unchanged.
        if (getCallingActivity() != null && intent.getComponent() != null
                && getPackageName().equals(intent.getComponent().getPackageName())) {
            // Precedence makes this (flags & ~NEW_TASK) | FORWARD_RESULT, so the caller's other
            // flags survive.
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        super.startActivity(intent);
    }

    public void finishWithResult(int resultCode, String msg) {
        // The code extra is the number as text, e.g. 100 becomes "100".
        finishWith(resultCode, String.valueOf(resultCode), msg);
    }

    protected void finishWith(int resultCode, String code, String msg) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CODE, code);
        data.putExtra(EXTRA_MSG, msg);
        setResult(resultCode, data);
        finish();
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
