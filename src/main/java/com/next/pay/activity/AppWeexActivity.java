/*
 * Hosts one Weex page per activity: loadUri picks how to render from the URI scheme, registers the
 * activity with ActivityManager under that URI and, when the debug_back_refresh preference is on,
 * starts listening for refresh broadcasts. Render success, refresh success and render exceptions
 * all end in the onRenderFinished hook, and onPageStarted fires once the render is requested. For
 * debugging, setupDebugRefresh fetches a new route path, swaps it into uri and broadcasts
 * refreshAction. RefreshBroadcastReceiver then calls reload, which builds a new Weex instance and
 * runs loadUri again. Touches outside a focused EditText hide the keyboard, and the close and
 * error dialogs either delete the page file or end the whole app.
 */
package com.next.pay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dd.engine.activity.BaseWeexActivity;
import com.dd.engine.manager.ActivityManager;
import com.dd.engine.module.DDLoadResurceModule;
import com.dd.engine.utils.EngineUtil;
import com.dd.engine.utils.FilePathUtil;
import com.dd.engine.utils.FileUtil;
import com.dd.engine.utils.LoadingUtil;
import com.dd.engine.utils.LogUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.next.pay.R;
import com.next.pay.http.HttpUtil;
import com.next.pay.util.Constants;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXFileUtils;

import java.io.File;

public class AppWeexActivity extends BaseWeexActivity {

    /**
     * Tag for log lines, taken from the runtime class so that subclasses log under their own name.
     */
    protected final String logTag = getClass().getSimpleName().replace(".class", "");
    private Context context;
    private Activity activity;

    private RefreshBroadcastReceiver refreshReceiver;
    /**
     * Built from Constants.channel when the activity object is constructed, so a channel that
     * TestActivity.applyConfig sets later reaches only activities created after that.
     * registerRefreshReceiver appends the page key to this field, and both the receiver and
     * setupDebugRefresh read whatever value it holds at the time.
     */
    private String refreshAction = "action_" + Constants.channel + "_debug_refresh_";
    /**
     * Keeps the page URI from setupDebugRefresh until its asynchronous finish callback runs, so
     * the old query string can be carried onto the new path.
     */
    private Uri lastUri = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!"newjfb2".equals("newjfb2")){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        this.context = this;
        this.activity = this;
        // A non-null bundle means the system is recreating this activity. The package's launch
        // intent is started with FLAG_ACTIVITY_CLEAR_TOP, so if the launch activity is already in
        // the task, the activities above it are cleared. This activity is not finished here.
        if(savedInstanceState != null){
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // HttpUtil.cancelRequests is given the current Weex instance id. The null check covers a
        // pause that comes before any instance exists.
        if (getInstance() != null) {
            HttpUtil.cancelRequests(getInstance().getInstanceId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what loadUri set up: the refresh receiver and the ActivityManager entry keyed by
        // the same uri. It then dismisses and releases the LoadingUtil indicator.
        unregisterRefreshReceiver();
        ActivityManager.removeActivity(uri, this);
        LoadingUtil.dismiss();
        LoadingUtil.release();
    }


    /**
     * 注册刷新广播监听
     */
    private void registerRefreshReceiver(String key){
        // Runs from loadUri on each page load while debug refresh is on, and the page key is
        // appended to the field itself. Any existing receiver is unregistered first, so at most
        // one is registered per activity.
        this.refreshAction += key;
        if(refreshReceiver != null){
            unregisterRefreshReceiver();
        }
        refreshReceiver = new RefreshBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEBUG_INSTANCE_REFRESH");
        intentFilter.addAction("INSTANCE_RELOAD");
        // The receiver accepts the two fixed actions from any sender, plus the page-specific
        // action that setupDebugRefresh broadcasts.
        intentFilter.addAction(refreshAction);
        registerReceiver(refreshReceiver,intentFilter);
    }

    private void unregisterRefreshReceiver(){
        // The null check makes the call harmless when no receiver was registered, for example in
        // onDestroy when debug refresh was never on. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if(refreshReceiver != null){
            unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = null;
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        super.onViewCreated(instance, view);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        super.onRefreshSuccess(instance, width, height);
        // The success, refresh and exception callbacks all end in onRenderFinished, so a subclass
        // gets one signal whether rendering worked or failed.
        onRenderFinished();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        onRenderFinished();
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        super.onException(instance, errCode, msg);
        onRenderFinished();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Empty hooks for subclasses. loadUri calls onPageStarted after requesting the render, and the
     * three render callbacks above call onRenderFinished.
     */
    public void onPageStarted() { }
    public void onRenderFinished() { }

    public interface ActivityResultListener {
        void onActivityResultCallBack(int requestCode, int resultCode, Intent data);
    }

    /**
     * Only one listener is held, and a new one replaces the old. Once set, it receives every
     * result except request code 24, cancellations included.
     */
    public void setActivityResultListener(ActivityResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private ActivityResultListener resultListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.log(logTag,"activity --- onActivityResult requestCode："+requestCode+" resultCode:"+resultCode+"  getInstance:"+getInstance());

        // The branches are checked in order. Request 24 finishes this activity; otherwise a
        // registered listener takes the result. With no listener, cancelled results are dropped
        // and all others go to the Weex instance.
        if (requestCode == 24){
            //24系统分享回调
            finish();
        }else if(resultListener != null){
            resultListener.onActivityResultCallBack(requestCode, resultCode, data);
        }else if(resultCode == Activity.RESULT_CANCELED){//从子页面回退
        }else if(getInstance() != null){
            getInstance().onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * The current page URI. loadUri sets it, setupDebugRefresh's callback replaces it before the
     * refresh broadcast, and it is the key for ActivityManager.
     */
    protected Uri uri;
    public void loadUri(Uri uri){
        // The field is assigned before the null check, so a null argument also clears the stored
        // page, and RefreshBroadcastReceiver then skips reloads.
        this.uri = uri;
        if (this.uri == null) {
            toast(getResourcesString(R.string.engine_activity_text_uri_null));
            return ;
        }

        // http and https URIs render from the full URL string. file URIs have their content read
        // from the path (or from assets) and rendered with the URI string as the bundle URL. Any
        // other URI passes only its path: Uri.parse("/sdcard/app/index.js") has no scheme, so
        // /sdcard/app/index.js is rendered.
        if (TextUtils.equals("http", this.uri.getScheme())
                || TextUtils.equals("https", this.uri.getScheme())) {
            renderPageByURL(this.uri.toString());
        } else {
            if (TextUtils.equals("file", this.uri.getScheme())) {
                renderPage(WXFileUtils.loadFileOrAsset(this.uri.getPath(), context),
                        this.uri.toString());
            } else {
                renderPageByURL(this.uri.getPath());
            }
        }
        onPageStarted();
        // Registration happens only after a render was requested, so the early return for a null
        // URI leaves ActivityManager untouched.
        ActivityManager.addActivity(uri,this);
        // The key is the text after the last '/' of the path. For example, /res/pages/home.js
        // gives home.js, and the action then ends in _debug_refresh_home.js.
        if (SharedPreUtil.getBoolean("debug_back_refresh", false)){
            // 注册刷新本地页面的广播事件
            registerRefreshReceiver(this.uri.getPath().substring(this.uri.getPath().lastIndexOf("/") + 1, this.uri.getPath().length()));
        }
    }

    /**
     * 刷新页面
     */
    public void reload(){
        // A new Weex instance is created and told its activity exists before loadUri renders into
        // it. loadUri then registers the activity again and, with debug refresh on, sets up a
        // fresh receiver.
        createWeexInstance();
        getInstance().onActivityCreate();
        loadUri(uri);
    }

    /**
     * 关闭软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected. The event always goes on to super, so the touched view
        // still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {

        // Bounds come from the view's position in its window, and the comparisons are strict, so a
        // touch exactly on an edge counts as outside. For an EditText at (20,100) sized 200x50, a
        // touch at (10,120) fails 10 > 20 and returns true. A null or non-EditText focus returns
        // false, so the keyboard stays.
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showCloseDialog(String url) {
        final Uri pageUri = Uri.parse(url);
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResourcesString(R.string.engine_activity_text_hint))
                .setMessage(getResourcesString(R.string.engine_activity_text_close_page)+"\n")
                .setNegativeButton(getResourcesString(R.string.engine_activity_text_cancel),
                        new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getResourcesString(R.string.engine_activity_text_sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (pageUri != null && !TextUtils.isEmpty(pageUri.getPath())) {
                            FileUtil.deleteFile(new File(pageUri.getPath().replace("file:", "")));
                            finish();
                        } else {
                            ActivityManager.finishAllActivities();
                            finish();
                            System.exit(0);
                        }
                    }
                }).show();
    }

    /**
     * Offers the same choices as showCloseDialog, but the message also shows the error. For
     * example, code "500" and msg "timeout" append "code500msg:timeout" after the close-page
     * prompt.
     */
    public void showErrorDialog(String url,String code,String msg){
        final Uri pageUri = Uri.parse(url);
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResourcesString(R.string.engine_activity_text_hint))
                .setMessage(getResourcesString(R.string.engine_activity_text_close_page)+"\n"+"code"+code+"msg:"+msg)
                .setNegativeButton(getResourcesString(R.string.engine_activity_text_cancel),
                        new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getResourcesString(R.string.engine_activity_text_sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (pageUri != null && !TextUtils.isEmpty(pageUri.getPath())) {
                            FileUtil.deleteFile(new File(pageUri.getPath().replace("file:", "")));
                            finish();
                        } else {
                            ActivityManager.finishAllActivities();
                            finish();
                            System.exit(0);
                        }
                    }
                }).show();
    }

    /**
     * An inner, non-static class, so reload and the uri and refreshAction fields act on the
     * activity that registered it. The action is compared with refreshAction's value at delivery
     * time, and a null uri skips the reload.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.log("RefreshBroadcastReceiver action:" + (intent != null ? intent.getAction() : "null"));
            if ("INSTANCE_RELOAD".equals(intent.getAction())
                    || "DEBUG_INSTANCE_REFRESH".equals(intent.getAction())
                    || refreshAction.equals(intent.getAction())) {
                if (uri != null){
                    reload();
                }
            }
        }
    }

    /**
     * Requires uri to be set, because uri.toString() is called first. The resource directory is
     * deleted, then the route path for the page's file name is fetched asynchronously; errors are
     * shown in a toast and logged.
     */
    public void setupDebugRefresh(){
        LogUtil.log("uri:"+uri.toString());
        lastUri = uri;
        LogUtil.log("uri getQuery:"+uri.getEncodedQuery());
        String path = uri.getPath();
        LogUtil.log("path:"+path);
        FileUtil.deleteFile(new File(FilePathUtil.getResourceDir()));
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        LogUtil.log("fileName:"+fileName);
        DDLoadResurceModule.getRoutePathForDebugRefreshPage(EngineUtil.getRouteName(fileName), new DDLoadResurceModule.OnLoadResourceListener() {
            @Override
            public void error(String requestError) {
                Toast.makeText(AppWeexActivity.this,"刷新出错:"+requestError,Toast.LENGTH_LONG).show();
                LogUtil.log(logTag,"deleteAndRefresh error:"+requestError);
            }

            @Override
            public void finish(String path) {
                LogUtil.log(logTag,"deleteAndRefresh path:"+path);
                String query = "";
                if (lastUri != null){
                    query = lastUri.getEncodedQuery() == null ? "" : "?"+lastUri.getEncodedQuery();
                    lastUri = null;
                }
                uri = Uri.parse(path+query);

                // When debug refresh has registered a receiver, broadcasting refreshAction reaches
                // this activity's RefreshBroadcastReceiver, which calls reload and renders the new
                // uri.
                Intent intent = new Intent();
                intent.setAction(refreshAction);
                AppWeexActivity.this.sendBroadcast(intent);
            }
        });
    }

}
