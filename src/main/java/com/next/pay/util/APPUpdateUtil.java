/*
 * Checks a server-reported version against the installed version code and, when the remote one is
 * newer, shows an update dialog that can open the download link in a browser. The network callback
 * does not build any UI itself; it posts messages to the handler field, which shows the dialog or
 * a toast. The context passed to requestVersion is kept in a field and later used by the handler,
 * the dialog and the download step, so it must be set before any message arrives. Whether the
 * dialog can be dismissed travels as the string "true" or "false" inside the message payload.
 */
package com.next.pay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dd.engine.manager.ActivityManager;
import com.dd.engine.utils.AppUtils;
import com.dd.engine.utils.LogUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.next.pay.R;
import com.next.pay.bean.AppVersionBean;
import com.next.pay.http.JfCallback;
import com.next.pay.inside.Request;

import okhttp3.Call;

public final class APPUpdateUtil {
    private Context context;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    /**
     * Message codes read by the handler's switch: 1 shows the dialog, 2 opens a URL and closes the
     * app, and 3 shows the already-latest toast.
     */
    private final int showDialogWhat = 1;
    private final int openUrlWhat = 2;
    private final int latestVersionWhat = 3;

    /**
     * Silent check: when no newer version exists, the user sees nothing.
     */
    public void checkUpdate(Context context) {
        requestVersion(context, false);
    }

    /**
     * latestVersionTips decides whether an up-to-date result also gives the user a toast.
     */
    public void requestVersion(Context context, final boolean latestVersionTips) {
        this.context = context;
        Request.getAppVersion(this.context, new JfCallback<AppVersionBean>() {
            @Override
            public void onSuccess(Call call, AppVersionBean response) {
                try {
                    String versionId = response.getVersionId();
                    int localCode = AppUtils.getVersionCode(APPUpdateUtil.this.context);
                    // versionId must be a decimal integer string. A null or non-numeric value
                    // throws, is logged by the catch below and ends the check with no dialog. For
                    // example, remote "105" against local 104 goes on to the dialog, while "104"
                    // against 104 stops here.
                    int remoteCode = Integer.valueOf(versionId);
                    LogUtil.log("remoteCode: " + remoteCode + "  localCode:" + localCode);
                    if (remoteCode <= localCode) {
                        if (latestVersionTips) {
                            handler.obtainMessage(latestVersionWhat)
                                    .sendToTarget();
                        }
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Exception", "e:" + e.getMessage());
                    return;
                }
                String currentVersionStatus = response.getCurrentVersionStatus();
                String upgradeType = response.getUpgradeType();
                String isShowTips = response.getUpgradePoint();
                String url = response.getApkUrl();

                // Only status "1" together with type "1" counts as an optional update, and it is
                // shown only when upgradePoint is "1". Every other combination, including null
                // fields, takes the non-cancellable branch.
                if ("1".equals(currentVersionStatus) && "1".equals(upgradeType)) {
                    if ("1".equals(isShowTips)) {
                        // The payload order is fixed: message text, then download URL, then the
                        // force flag as a string. It must match the indexes read in handleMessage.
                        handler.obtainMessage(showDialogWhat, new String[]{response.getUpgradePointContent(), url, "false"})
                                .sendToTarget();
                    }
                } else {
                    //强制更新
                    SharedPreUtil.putBoolean("is_show_app_update_alert", false);
                    handler.obtainMessage(showDialogWhat, new String[]{response.getUpgradePointContent(), url, "true"})
                            .sendToTarget();
                }
            }

            @Override
            public void onFailure(Call call, String response, String onErrorResponse) {
                super.onFailure(call, response, onErrorResponse);
            }
        });
    }

    /**
     * The handler is bound to the looper of the thread that constructs this object, so every
     * handleMessage call, including dialog creation, runs on that thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case showDialogWhat:
                    final String[] info = (String[]) msg.obj;
                    // Any value other than exactly "true" makes the dialog optional.
                    final boolean isForceAbandon = TextUtils.equals(info[2], "true");
                    showUpdateDialog(context,
                            isForceAbandon,
                            context.getString(R.string.app_update_util_text_hint),
                            info[0],
                            context.getString(R.string.app_update_util_text_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SharedPreUtil.putBoolean("is_show_app_update_alert", false);
                                }
                            },
                            context.getString(R.string.app_update_util_text_to_update),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SharedPreUtil.putBoolean("is_show_app_update_alert", false);
                                    // The force flag is passed on. Choosing to update from a
                                    // forced dialog therefore also finishes all activities and
                                    // exits the process once the browser has been started.
                                    openDownloadUrl(info[1], isForceAbandon);
                                }
                            });
                    break;
                case openUrlWhat:
                    // Expects msg.obj to be the URL string and always closes the app afterwards.
                    openDownloadUrl((String) msg.obj, true);
                    break;
                case latestVersionWhat:
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    public void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * 显示弹框
     *
     * @param context            上下文
     * @param forceNeedUpdate    强制还是不强制更新
     * @param title              标题
     * @param message            消息文本
     * @param sure               确定按钮
     * @param onSureClickListener 确定按钮事件
     * @param cancel             取消按钮
     * @param onClickListener    取消按钮事件
     */
    private void showUpdateDialog(Context context, boolean forceNeedUpdate, String title,
                                  CharSequence message, String cancel,
                                  DialogInterface.OnClickListener onClickListener, String sure,
                                  DialogInterface.OnClickListener onSureClickListener) {
        // The builder is created once and reused, so the title, message and both buttons are reset
        // on each call. The negative button is cleared explicitly for forced updates so that a
        // cancel button from an earlier call is not carried over.
        if (builder == null) {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(sure, onSureClickListener);
        if (!forceNeedUpdate) { // 不强制更新时提供取消按钮
            builder.setNegativeButton(cancel, onClickListener);
        } else {
            builder.setNegativeButton(null, null);
        }
        builder.create();
        // show() builds and displays a new dialog; the instance is kept so that dismissDialog can
        // cancel it.
        dialog = builder.show();
        if (forceNeedUpdate) {
            // A forced dialog cannot be closed by the back key or by outside touches, which leaves
            // the update button as the only way out. An optional dialog closes on the back key but
            // still ignores outside touches.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

        }
    }

    /**
     * 跳转请求下载地址
     */

    private void openDownloadUrl(String downloadUrl,
                                 boolean forceReopenApp) {
        // downloadUrl must not be null. Only strings starting with "http", which also covers
        // "https", are opened; anything else, including an empty string, only shows the error
        // toast.
        if (downloadUrl.length() > 0 && downloadUrl.startsWith("http")) {
            try {
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                if (forceReopenApp) {
                    // This runs right after startActivity returns, so the browser has been asked
                    // to open before every activity is finished and the process ends.
                    ActivityManager.finishAllActivities();
                    System.exit(0);
                }
            } catch (Exception e) {
                Toast.makeText(context, "更新地址有误", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "更新地址有误", Toast.LENGTH_SHORT).show();

        }
    }



}
