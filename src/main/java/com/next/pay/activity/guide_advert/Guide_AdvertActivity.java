/*
 * Runs the launch screen: once location is on, it loads engine metadata to get a start URL, may
 * fetch guide-page and advert config, downloads those images to local files, shows them, and then
 * opens WeexIndexActivity with that URL. Download results arrive as handler messages, and the
 * message codes also serve as image file-name prefixes. A 5-second guideTimer, started after the
 * metadata loads, is the fallback: unless a guide or advert message cancels it first, it hides the
 * views and moves on as the goto button would. The next page is opened only from finishAdvert, and
 * its launched flag lets just the first call do so.
 */
package com.next.pay.activity.guide_advert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.engine.module.DDLocationModule;
import com.dd.engine.sdk.EngineSdk;
import com.dd.engine.utils.BitmapUtil;
import com.dd.engine.utils.FilePathUtil;
import com.dd.engine.utils.LogUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.dd.http.HttpRequest;
import com.dd.http.callback.FileCallBack;
import com.dd.http.callback.HttpException;
import com.next.pay.R;
import com.next.pay.activity.WeexIndexActivity;
import com.next.pay.bean.GuideAdvertBean;
import com.next.pay.http.JfCallback;
import com.next.pay.http.JfMeteTreeCallback;
import com.next.pay.inside.Request;
import com.next.pay.util.Constants;
import com.next.pay.util.DifferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/**
 * 启动页、广告引导页面
 */

public class Guide_AdvertActivity extends Activity implements View.OnClickListener {

    /**
     * Handler message codes. The guide and advert codes also prefix the cached image names: 10 +
     * "1" + ".png" gives 101.png for guide page 1, and 20 + ".png" gives 20.png for the advert.
     */
    private final int MSG_GUIDE_LOADED = 10;
    private final int MSG_ADVERT_LOADED = 20;
    private final int MSG_GOTO = 30;
    private final int MSG_FINISH = 40;

    private FrameLayout container;
    private ImageView advertView;
    private TextView skipText;
    private ImageView launchView;
    private LinearLayout pointLayout;
    private Button gotoButton;

    private GuideAnimator guideAnimator;
    private PointDrawable pointDrawable;
    private CountDownTimer skipTimer;
    /**
     * advertCountDown is the advert display time in seconds, and fetchGuideConfig may overwrite it
     * with the server countDown. guideCountDown is read only when guideTimer is built during field
     * initialization, so it fixes that timer at 5000 ms.
     */
    private int advertCountDown = 5;
    private int guideCountDown = 5;

    /**
     * pageCount is the number of guide images expected and loadedCount is how many have reported.
     * A pageCount of zero means no new guide this launch, and it also turns off the last-page
     * branch in onScrolled.
     */
    private int pageCount = 0;
    private int loadedCount = 0;
    private List<View> pointViews = new ArrayList<>();

    /**
     * loadStarted limits loadData to one run. launched limits openWeexPage to one call.
     * advertDownloaded records that an advert image is ready to show after the last guide page.
     */
    private boolean loadStarted = false;
    private boolean launched = false;
    /**
     * Set by the engine load's onSuccess; openWeexPage does nothing while it is null or empty.
     */
    private String targetUrl = "";
    private Boolean advertDownloaded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleActivity(this) is true, onCreate returns before setContentView, so no view, timer
        // start or load below runs.
        if (DifferenceUtil.getInstance().handleActivity(this)) {
            return;
        }
        // setDefaultFlags runs before the layout is inflated. The views are looked up and
        // guideAnimator is built before loadWeb, because the load callbacks, guideTimer and the
        // handler all use them.
        DifferenceUtil.getInstance().setDefaultFlags();
        setContentView(R.layout.activity_guide_advert);
        if (isLocationEnabled()) {
            if (checkNfc()) {
                initViews();
                loadWeb();
                DDLocationModule.startLocation(this, false);
            }
        } else {
            // The dialog cannot be cancelled. Its button opens the system location settings with
            // request code 29, and onActivityResult repeats these checks when the user returns.
            new AlertDialog.Builder(this).setMessage("请开启本应用的定位服务！").setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 29);
                }
            }).create().show();
        }
    }

    /**
     * Looks up the views, builds guideAnimator, and installs the page listener that shows the goto
     * button on the last page and moves the highlighted point. This must run before any load
     * callback touches these fields.
     */
    public void initViews() {
        skipText = (TextView) findViewById(R.id.guide_advert_jump);
        launchView = (ImageView) findViewById(R.id.guide_advert_launch);
        pointLayout = (LinearLayout) findViewById(R.id.guide_advert_point);
        gotoButton = (Button) findViewById(R.id.guide_advert_goto);
        advertView = (ImageView) findViewById(R.id.guide_advert_advert_container);
        container = (FrameLayout) findViewById(R.id.guide_advert_container);

        guideAnimator = new GuideAnimator(this);
        guideAnimator.setDefaultStyle(true);
        guideAnimator.setScrollListener(new GuideAnimator.IScrollListener() {
            @Override
            public void onScrolled(int index) {
                // index counts from 1 here, so index equal to pageCount means the last page. For
                // example, with pageCount 3, index 3 shows the button and after 3000 ms either
                // shows the advert or finishes.
                if (pageCount != 0 && pageCount == index) {
                    gotoButton.setVisibility(View.VISIBLE);
                    if (advertDownloaded) {
                        handler.sendEmptyMessageDelayed(MSG_ADVERT_LOADED, 3000);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_FINISH, 3000);
                    }
                } else {
                    // Leaving the last page withdraws a pending MSG_FINISH or MSG_ADVERT_LOADED and
                    // hides the button again.
                    handler.removeMessages(MSG_FINISH);
                    handler.removeMessages(MSG_ADVERT_LOADED);
                    gotoButton.setVisibility(View.INVISIBLE);
                }
                GradientDrawable drawable;
                for (int i = 0; i < pointViews.size(); i++) {
                    // Maps the page index to a point: index 2 highlights point 1, and index 0 or 1
                    // highlights point 0. pointDrawable exists only after initPoints, which
                    // showGuidePages calls before the pages are attached.
                    int currIndex = index - 1;
                    if (currIndex <= 0) {
                        currIndex = 0;
                    }
                    if (i == currIndex) {
                        drawable = pointDrawable.getSelectedDrawable();
                    } else {
                        drawable = pointDrawable.getNormalDrawable();
                    }
                    // setBackground needs API 16; older versions use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        pointViews.get(i).setBackground(drawable);
                    } else {
                        pointViews.get(i).setBackgroundDrawable(drawable);
                    }
                }
            }
        });

        skipText.setOnClickListener(this);
        gotoButton.setOnClickListener(this);

        // Stores "0" or "1" for NFC support only when the stored value is the empty string. A null
        // result leaves it unset.
        String flag = SharedPreUtil.getString("is_support_nfc");
        if (flag != null && "".equals(flag)) {
            SharedPreUtil.putString("is_support_nfc", NfcAdapter.getDefaultAdapter(this) == null ? "0" : "1");
        }
    }

    /**
     * Returns false after showing a non-cancelable dialog whose button finishes the activity and
     * ends the process with System.exit(0); otherwise returns true.
     */
    public boolean checkNfc() {
        if ("newjfb2".equals("ds_nfc") && NfcAdapter.getDefaultAdapter(this) == null) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.is_support_nfc)
                    .setPositiveButton(R.string.home_page_login_out_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                            System.exit(0);
                        }
                    }).show();
            return false;
        }
        return true;
    }

    /**
     * loadStarted makes a second call a no-op, for example when onActivityResult runs the setup
     * again.
     */
    private void loadWeb() {
        if (!loadStarted) {
            loadStarted = !loadStarted;
            loadData();
        }
    }

    /**
     * The stored meta_from_post flag chooses between posting for the meta tree and letting
     * EngineSdk fetch it from Constants.getMetaUrl(). Both paths end in the same onSuccess steps.
     */
    private void loadData() {
        if (SharedPreUtil.getBoolean("meta_from_post", false)) {
            loadMeteTree();
        } else {
            loadEngineSdk();
        }
    }

    private void loadMeteTree() {
        Request.getMetaTree(this, new JfMeteTreeCallback() {
            @Override
            public void onJfSuccess(Call call, Object o) {
                handleMeteTree(call, (String) o);
            }

            //拿到元数据逻辑处理
            public void handleMeteTree(Call call, String metaTree) {
                LogUtil.log("appMateTree", "onJfSuccess--" + metaTree);
                // On success the returned URL becomes targetUrl, the guide/advert config is
                // fetched only when DifferenceUtil supports it, and guideTimer starts as the
                // fallback navigation.
                EngineSdk.getInstance().loadMetaTree(metaTree, new EngineSdk.OnLoadEngineSdkListener() {
                    @Override
                    public void onFailure(String msg) {
                        Toast.makeText(Guide_AdvertActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String url) {
                        targetUrl = url;
                        if (DifferenceUtil.getInstance().isSupported()) {
                            fetchGuideConfig();
                        }
                        guideTimer.start();
                    }
                });
            }

            @Override
            public void onJfFailure(Call call, String code, final String msg) {
                super.onJfFailure(call, code, msg);
                LogUtil.log("appMateTree", "onJfFailure--" + msg);
                // The toast is posted with runOnUiThread. On this failure path guideTimer is never
                // started, so nothing navigates onward.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Guide_AdvertActivity.this, "请检测网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void loadEngineSdk() {
        EngineSdk.getInstance().setMetaUrl(Constants.getMetaUrl());
        EngineSdk.getInstance().request(new EngineSdk.OnLoadEngineSdkListener() {
            @Override
            public void onFailure(String msg) {
                Toast.makeText(Guide_AdvertActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String url) {
                targetUrl = url;
                // The meta URL is set again after success, as in loadEngineSdk's first line,
                // before the guide config is requested.
                EngineSdk.getInstance().setMetaUrl(Constants.getMetaUrl());
                if (DifferenceUtil.getInstance().isSupported()) {
                    fetchGuideConfig();
                }
                guideTimer.start();
            }
        });
    }


    /**
     * Fallback that runs 5000 ms after a successful engine load. onTick does nothing. onFinish
     * hides the guide and advert views and calls onClick(gotoButton), which queues
     * MSG_ADVERT_LOADED when an advert is ready and MSG_FINISH otherwise.
     */
    CountDownTimer guideTimer = new CountDownTimer(guideCountDown * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            container.setVisibility(View.GONE);
            pointLayout.setVisibility(View.GONE);
            advertView.setVisibility(View.GONE);
            skipText.setVisibility(View.GONE);
            onClick(gotoButton);
            cancel();
        }
    };


    /**
     * Created while the activity is being constructed on the main thread, so Looper.myLooper() is
     * the main looper and every message below is handled on the UI thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity is finishing, late downloads and timers change nothing.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_GUIDE_LOADED:
                    // Each finished guide download adds one. The pages are shown, and the splash
                    // timeout stopped, only when all pageCount downloads have reported. A failed
                    // download sends nothing, so the timeout then moves on.
                    loadedCount++;
                    if (pageCount == loadedCount) {
                        if (guideTimer != null) {
                            guideTimer.cancel();
                        }
                        showGuidePages();
                    }
                    break;
                case MSG_ADVERT_LOADED:
                    // An advert or goto message stops the splash timeout, so the timeout and the
                    // content do not both navigate.
                    if (guideTimer != null) {
                        guideTimer.cancel();
                    }
                    showAdvert();
                    break;
                case MSG_GOTO:
                    if (guideTimer != null) {
                        guideTimer.cancel();
                    }
                    onClick(gotoButton);
                    break;
                case MSG_FINISH:
                    finishAdvert();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Decodes each guide file from the cache directory, builds one full-screen ImageView per page,
     * and hands them to guideAnimator. Only the last page gets a click listener, which goes to the
     * advert or finishes just like the goto button.
     */
    private void showGuidePages() {
        if (pageCount != 0) {
            ImageView[] views = new ImageView[pageCount];
            ImageView image;
            String path;
            Bitmap bitmap;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < pageCount; i++) {
                // Builds names such as 101.png, 102.png for i = 0, 1. These match downloadFile's
                // names only when the config index keys are "1" to pageCount.
                path = FilePathUtil.getFilePath() + File.separator + MSG_GUIDE_LOADED + (i + 1) + ".png";
                bitmap = BitmapUtil.decodeFile(new File(path));
                image = new ImageView(Guide_AdvertActivity.this);
                image.setImageBitmap(bitmap);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setLayoutParams(layoutParams);
                views[i] = image;

                if (i == pageCount - 1) {
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (advertDownloaded) {
                                handler.sendEmptyMessage(MSG_ADVERT_LOADED);
                            } else {
                                handler.sendEmptyMessage(MSG_FINISH);
                            }
                        }
                    });
                }
            }
            // The launch image is hidden, but stays in the layout, once the guide pages take over.
            launchView.setVisibility(View.INVISIBLE);
            initPoints();
            guideAnimator.setImageViews(views);
            container.addView(guideAnimator.getView());
        }
    }

    /**
     * Shows the cached 20.png and starts a skip countdown that ends in finishAdvert. If the file
     * cannot be decoded, nothing is shown and no timer starts.
     */
    private void showAdvert() {
        String filePath = FilePathUtil.getFilePath() + File.separator + MSG_ADVERT_LOADED + ".png";
        Bitmap bitmap = BitmapUtil.decodeFile(new File(filePath));
        if (bitmap != null) {
            launchView.setVisibility(View.INVISIBLE);
            skipText.setVisibility(View.VISIBLE);
            advertView.setVisibility(View.VISIBLE);
            advertView.setImageBitmap(bitmap);
            skipTimer = new CountDownTimer(advertCountDown * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished / 1000 uses integer division, so 4999 ms displays 4. The
                    // span starts at offset 4, after two characters and two spaces, so only the
                    // number is red.
                    SpannableString spannableString = new SpannableString("跳过  " + millisUntilFinished / 1000);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                    spannableString.setSpan(foregroundColorSpan, 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    skipText.setText(spannableString);
                }

                @Override
                public void onFinish() {
                    finishAdvert();
                    cancel();
                }
            };
            skipTimer.start();
        }
    }

    /**
     * Handles both the goto button and the skip text. The goto case is also reached from
     * guideTimer and MSG_GOTO by passing gotoButton directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_advert_goto:
                if (advertDownloaded) {
                    handler.sendEmptyMessage(MSG_ADVERT_LOADED);
                } else {
                    handler.sendEmptyMessage(MSG_FINISH);
                }
                break;
            case R.id.guide_advert_jump:
                // The skip text acts only after showAdvert has created skipTimer. The timer is
                // cancelled first so its onFinish does not call finishAdvert a second time.
                if (skipTimer != null) {
                    skipTimer.cancel();
                    finishAdvert();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes any queued MSG_FINISH and sets the update-alert flag. launched is set before
     * openWeexPage, so later calls from timers or clicks do nothing, even if that first call
     * returned early on an empty targetUrl.
     */
    private void finishAdvert() {
        handler.removeMessages(MSG_FINISH);
        if (!launched) {
            SharedPreUtil.putBoolean("is_show_app_update_alert", true);
            launched = !launched;
            openWeexPage();
        }
    }

    /**
     * Adds one 20x20 point view per guide page, with 10 px margins on each side, all starting with
     * the normal drawable. onScrolled later swaps in the selected drawable.
     */
    private void initPoints() {
        int width = 20, margin = 10;
        pointDrawable = new PointDrawable();

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(width, width);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        View view;
        for (int i = 0; i < pageCount; i++) {
            view = new View(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(pointDrawable.getNormalDrawable());
            } else {
                view.setBackgroundDrawable(pointDrawable.getNormalDrawable());
            }
            pointLayout.addView(view, layoutParams);
            pointViews.add(view);
        }
    }


    /**
     * Starts WeexIndexActivity with the URL under the extra "URL" and finishes this activity, so
     * back does not return to the splash.
     */
    private void openWeexPage() {
        if (targetUrl == null || targetUrl.length() <= 0) {
            return;
        } else {
            Intent intent = new Intent(Guide_AdvertActivity.this, WeexIndexActivity.class);
            intent.putExtra("URL", targetUrl);
            startActivity(intent);
            finish();
        }
    }

    private void fetchGuideConfig() {
        Request.getGuideAdvert(this, new JfCallback<GuideAdvertBean>() {
            @Override
            public void onSuccess(Call call, GuideAdvertBean bean) {
                String oldVersion = SharedPreUtil.getString("is_load_guide");
                //引导
                String version = bean.getGuide().getVersion();
                // The guide is fetched only when the server version is non-empty and differs from
                // the stored one. The new version is saved before the downloads finish, and a
                // failed download clears it.
                if (!"".equals(version) && !TextUtils.isEmpty(version) && !oldVersion.equals(version)) {
                    // Only pages whose URL starts with "http" are kept, keyed by index. A repeated
                    // index overwrites the earlier entry, so entries with indices "1", "2", "2"
                    // give pageCount 2.
                    ArrayList<GuideAdvertBean.GuideBean.Platform.DataBean> map = bean.getGuide().getPlatform().getConfig();
                    if ("1".equals(bean.getGuide().getStyle())) {
                        guideAnimator.setDefaultStyle(false);
                    }
                    Map<String, String> pageUrlmap = new HashMap<>();
                    for (int i = 0; i < map.size(); i++) {
                        String url = map.get(i).getPage();
                        String key = map.get(i).getIndex();
                        if (url.startsWith("http")) {
                            pageUrlmap.put(key, url);
                        }
                    }

                    pageCount = pageUrlmap.size();
                    // pageCount is set before any download starts, so the handler's
                    // MSG_GUIDE_LOADED count has its target from the first result on.
                    SharedPreUtil.putString("is_load_guide", bean.getGuide().getVersion());
                    Set<Map.Entry<String, String>> entrySet = pageUrlmap.entrySet();
                    for (final Map.Entry<String, String> entry : entrySet) {
                        downloadFile(MSG_GUIDE_LOADED, entry.getKey(), entry.getValue());
                    }
                }

                //广告
                String oldAdvertVersion = SharedPreUtil.getString("is_load_advert");
                String advertVersion = bean.getAdvert().getVersion();
                // && binds tighter than ||, so this passes when a guide version was already
                // stored, when no guide is loading, or when the advert version is non-empty.
                if (!"".equals(oldVersion) || pageCount == 0
                        || !"".equals(advertVersion) && !TextUtils.isEmpty(advertVersion)) {
                    if (!oldAdvertVersion.equals(advertVersion)) {
                        SharedPreUtil.putString("is_load_advert", bean.getAdvert().getVersion());
                        String adverUrl = bean.getAdvert().getPlatform().getPage();
                        String countDown = bean.getAdvert().getCountDown();
                        if (!"".equals(adverUrl)) {
                            if (!"".equals(countDown)) {
                                // A countDown that does not parse leaves advertCountDown at its
                                // previous value, 5 unless changed earlier.
                                try {
                                    advertCountDown = Integer.parseInt(countDown);
                                } catch (Exception e) {
                                }
                            }
                            downloadFile(MSG_ADVERT_LOADED, "", adverUrl);
                        }
                    } else {
                        String filePath = FilePathUtil.getFilePath() + File.separator + MSG_ADVERT_LOADED + ".png";
                        Bitmap bitmap = BitmapUtil.decodeFile(new File(filePath));
                        // While new guide pages load, a cached advert only sets the flag and follows
                        // the last guide page. Otherwise a cached advert is shown after 3000 ms,
                        // and without one MSG_GOTO moves on immediately.
                        if (pageCount != 0) {
                            advertDownloaded = bitmap != null;
                        } else if (bitmap != null) {
                            handler.sendEmptyMessageDelayed(MSG_ADVERT_LOADED, 3000);
                        } else {
                            handler.sendEmptyMessage(MSG_GOTO);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, String code, String msg) {
                super.onFailure(call, code, msg);
                LogUtil.log("获取广告引导图资源失败", "onFailure");
            }
        });
    }

    /**
     * Saves the image into FilePathUtil.getFilePath() as what + key + ".png", for example 101.png
     * for guide key "1" or 20.png for the advert with key "". The request is tagged with this
     * activity.
     */
    private void downloadFile(final int what, final String key, final String url) {
        LogUtil.log("downLoadFile:", what + key + ".png");
        HttpRequest.getInstance()
                .url(url).tag(this)
                .build()
                .execute(new FileCallBack(FilePathUtil.getFilePath(), what + key + ".png") {
                    @Override
                    public void onResponseSuccess(Call call, Object o) {
                        onFileDownloaded(call, (File) o);
                    }

                    @Override
                    public void onResponseFailure(Call call, HttpException e) {
                        LogUtil.log("下载图片失败", "onResponseFailure");
                        // Clearing the stored guide version makes the next launch fetch the guide
                        // again. No message is sent, so loadedCount never reaches pageCount and
                        // guideTimer moves on instead.
                        if (what == MSG_GUIDE_LOADED) {
                            SharedPreUtil.putString("is_load_guide", "");
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                    }

                    public void onFileDownloaded(Call call, File file) {
                        // While guide pages are pending, a finished advert only sets
                        // advertDownloaded and is shown after the last guide page. Otherwise the
                        // code itself is sent, so MSG_ADVERT_LOADED shows the advert now and
                        // MSG_GUIDE_LOADED counts a page.
                        if (what == MSG_ADVERT_LOADED && pageCount != 0) {
                            advertDownloaded = true;
                        } else {
                            handler.sendEmptyMessage(what);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every queued message and stops both timers, so nothing navigates or updates views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        if (guideTimer != null) {
            guideTimer.cancel();
        }
    }

    /**
     * @return true ：定位服务开启，可以定位；false：定位服务关闭，不能定位
     */
    public boolean isLocationEnabled() {
        // From API 19, LOCATION_MODE is read, and a missing setting leaves the default off value,
        // so the result is false. Older versions count location as on when the allowed-providers
        // string is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 29 is the request code used by both location dialogs. On return this repeats onCreate's
        // checks, and the dialog reappears until location is enabled.
        if (requestCode == 29) {
            if (isLocationEnabled()) {
                if (checkNfc()) {
                    initViews();
                    loadWeb();
                    DDLocationModule.startLocation(this, false);
                }
            } else {
                new AlertDialog.Builder(this).setMessage("请开启本应用的定位服务！").setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 29);
                    }
                }).create().show();
            }
        }
    }
}
