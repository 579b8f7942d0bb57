/*
 * Builds debug-setting dialogs that read a persisted value through SharedPreUtil, preselect it,
 * track the user's pick in a static field and write it back only when the positive button is
 * pressed. Each dialog reloads its field from storage when shown, so confirming without touching a
 * row rewrites the stored value unchanged. The caller's dismiss listener is attached to every
 * dialog. A separate pair of methods stores a validated DevTool IP and later turns it into Weex
 * remote-debug settings followed by an engine reload.
 */
package com.next.pay.test;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dd.engine.utils.LogUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;

import java.util.regex.Pattern;

public class TestLoadConfig
{
    /**
     * Holds the pending row index between showing the dialog and confirming it; it starts at -1
     * and is shared by every call, so only the most recently shown dialog's state is kept.
     */
    private static int runTarget = -1;

    private static int loadMetaType = -1;

    private static int backRefresh = -1;

    public static void showRunTargetDialog(Activity activity, final DialogInterface.OnDismissListener onDismissListener)
    {
        // The stored int is passed as the checked row; this works because RunTargetsEnum codes
        // equal row positions.
        runTarget = SharedPreUtil.getInt("run_target_flag");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请选择运行目标");
        builder.setSingleChoiceItems(RunTargetsEnum.getDescArr(), runTarget, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                runTarget = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only the positive button persists the value; cancelling leaves storage
                // untouched, though the static field keeps the unsaved pick until the next show.
                SharedPreUtil.putInt("run_target_flag", runTarget);
            }
        });

        builder.setOnDismissListener(onDismissListener);
        builder.show();
    }

    public static void showLoadMetaDialog(Activity activity, final DialogInterface.OnDismissListener onDismissListener)
    {
        loadMetaType = SharedPreUtil.getInt("load_new_meta_type");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请选择meta加载格式");
        builder.setSingleChoiceItems(LoadMetaEnum.getDescArr(), loadMetaType, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                loadMetaType = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Expands the row index into two flags; for example, row 1 writes
                // load_new_meta=true and check_resource_md5=true, while any unmatched value, such
                // as -1, is treated like row 0.
                switch (loadMetaType)
                {
                    case 0:
                        SharedPreUtil.putBoolean("load_new_meta", true);
                        SharedPreUtil.putBoolean("check_resource_md5", false);
                        break;
                    case 1:
                        SharedPreUtil.putBoolean("load_new_meta", true);
                        SharedPreUtil.putBoolean("check_resource_md5", true);
                        break;
                    case 2:
                        SharedPreUtil.putBoolean("load_new_meta", false);
                        SharedPreUtil.putBoolean("check_resource_md5", false);
                        break;
                    default:
                        SharedPreUtil.putBoolean("load_new_meta", true);
                        SharedPreUtil.putBoolean("check_resource_md5", false);
                        break;
                }

                // The raw index is stored as well, unchanged even when the default branch ran, so
                // the next show preselects it.
                SharedPreUtil.putInt("load_new_meta_type", loadMetaType);
            }
        });

        builder.setOnDismissListener(onDismissListener);
        builder.show();
    }

    public static void showBackRefreshDialog(Activity activity, final DialogInterface.OnDismissListener onDismissListener)
    {
        // Converts the stored boolean to a row position: true becomes 1, matching BACK_REFRESH_1
        // at ordinal 1.
        int defaultPos= SharedPreUtil.getBoolean("debug_back_refresh",false)?1:0;
        // start from the stored value so confirming without a new choice keeps it
        backRefresh = defaultPos;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("物理按钮返回是否刷新当前页面");
        builder.setSingleChoiceItems(BackRefreshEnum.getDescArr(), defaultPos, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                backRefresh = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Only row 1 stores true; row 0 or any other value stores false.
                if(backRefresh==1){
                    SharedPreUtil.putBoolean("debug_back_refresh", true);
                }else{
                    SharedPreUtil.putBoolean("debug_back_refresh", false);
                }
            }
        });

        builder.setOnDismissListener(onDismissListener);
        builder.show();
    }

    public static void showDevToolIpDialog(final Activity activity, final DialogInterface.OnDismissListener onDismissListener)
    {
        String ip = SharedPreUtil.getString("debug_devtool_ip");

        LinearLayout container = new LinearLayout(activity);
        final EditText editText = new EditText(activity);
        // Adding the EditText to a LinearLayout gives it LinearLayout params, which the cast below
        // depends on.
        container.addView(editText);

        //重新设置布局属性
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;// 宽度填满父布局
        // setMargins takes raw pixels, so the visible gap varies with screen density.
        params.setMargins(30, 5, 30, 5);// 设置该view的margin
        editText.setLayoutParams(params);

        // The hint shows only while the field is empty, and a previously saved IP replaces it.
        editText.setHint("172.0.0.1");
        if (!TextUtils.isEmpty(ip))
        {
            editText.setText(ip);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnDismissListener(onDismissListener);
        builder.setTitle("DevTool服务ip地址").setView(container);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                String inputIp = editText.getText().toString().trim();

                if (inputIp.length() == 0)
                {
                    // Clearing the field erases the saved IP, after which connectWeexDebug refuses
                    // to connect and shows a toast.
                    SharedPreUtil.putString("debug_devtool_ip", "");
                } else
                {
                    // Accepts exactly four dot-separated numbers from 0 to 255 without leading
                    // zeros; "01" fails, and the negative lookahead rejects a trailing dot, as in
                    // "10.0.0.1.".
                    Pattern p = Pattern.compile("^((25[0-5]|2[0-4]\\d|[1]{1}\\d{1}\\d{1}|[1-9]{1}\\d{1}|\\d{1})($|(?!\\.$)\\.)){4}$");
                    if (p.matcher(inputIp).matches())
                    {
                        SharedPreUtil.putString("debug_devtool_ip", inputIp);
                    } else
                    {
                        // Invalid input is not saved and the previous value stays stored; the
                        // dialog still closes after the toast.
                        Toast.makeText(activity, "ip error", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }).show();
    }

    /**
     * 连接devtool调试
     */
    public static void connectWeexDebug(Activity activity)
    {
        // Reads the IP saved by showDevToolIpDialog; the engine is changed only when that value is
        // non-empty.
        String weexDebugIp = SharedPreUtil.getString("debug_devtool_ip");

        if (TextUtils.isEmpty(weexDebugIp))
        {
            Toast.makeText(activity, "ip is empty", Toast.LENGTH_SHORT).show();
        } else
        {
            WXEnvironment.sDebugServerConnectable = true;
            WXEnvironment.sRemoteDebugMode = true;
            // The proxy URL is built from the ws scheme, the stored IP, fixed port 8088 and the
            // debugProxy/native path.
            WXEnvironment.sRemoteDebugProxyUrl = "ws://" + weexDebugIp + ":8088/debugProxy/native";
            LogUtil.log("weexDebugIp:" + weexDebugIp);
            LogUtil.log("sRemoteDebugProxyUrl:" + WXEnvironment.sRemoteDebugProxyUrl);
            // The flags and URL are assigned first so they are already set when the engine reload
            // runs.
            WXSDKEngine.reload();
        }
    }

    /**
     * 得到目录树文件的地址
     */
    public static String getTreeJsonUrl(){
        // Returns a fixed URL that does not depend on any stored setting.
        return "http://203.0.113.1:12306/tree.json";
    }
}
