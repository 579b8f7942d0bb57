/*
 * Stand-in for the Weex SDK (renderer and JavaScript engine, not served): one page. Rendering shows the page's
 * text in a plain view and reports onViewCreated and onRenderSuccess (onException when there is no text); it
 * keeps the page's module instances, which activity results and destroy reach.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXFileUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike Weex, where render runs the template as a JavaScript bundle, render here only wraps the
 * text in a ScrollView, and it does nothing when no render listener is registered. getModule
 * throws IllegalArgumentException for a module name that was never registered. onActivityDestroy
 * clears the modules and removes the instance from WXBridgeManager, so callModuleMethod fails for
 * this id afterwards.
 */
public class WXSDKInstance {

    private static final AtomicInteger ids = new AtomicInteger();
    private static final OkHttpClient client = new OkHttpClient();

    private final Context mContext;
    private final String mInstanceId = String.valueOf(ids.incrementAndGet());
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IWXRenderListener mRenderListener;

    public WXSDKInstance(Context context) {
        mContext = context;
        WXBridgeManager.getInstance().addInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /** renders the page's text */
    public void render(String template) {
        if (mRenderListener == null) {
            return;
        }
        if (TextUtils.isEmpty(template)) {
            mRenderListener.onException(this, "-1", "template is empty");
            return;
        }
        TextView text = new TextView(mContext);
        text.setText(template);
        ScrollView view = new ScrollView(mContext);
        view.addView(text);
        mRenderListener.onViewCreated(this, view);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mRenderListener.onRenderSuccess(this, metrics.widthPixels, metrics.heightPixels);
    }

    /** http(s): downloads the page, then renders it on the main thread; else reads it as a file or asset */
    public void renderByUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            render(WXFileUtils.loadFileOrAsset(url, mContext));
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                exception("-1", String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    exception(String.valueOf(response.code()), body);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        render(body);
                    }
                });
            }
        });
    }

    private void exception(final String code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mRenderListener != null) {
                    mRenderListener.onException(WXSDKInstance.this, code, msg);
                }
            }
        });
    }

    /** the page's instance of a registered module, made on first use */
    public WXModule getModule(String moduleName) {
        WXModule module = modules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(moduleName);
            if (clazz == null) {
                throw new IllegalArgumentException("module not registered: " + moduleName);
            }
            try {
                module = clazz.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            module.mWXSDKInstance = this;
            modules.put(moduleName, module);
        }
        return module;
    }

    public void onActivityCreate() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : modules.values()) {
            module.onActivityDestroy();
        }
        modules.clear();
        mRenderListener = null;
        WXBridgeManager.getInstance().removeInstance(this);
    }
}
