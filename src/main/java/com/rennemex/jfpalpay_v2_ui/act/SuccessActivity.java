/*
 * Shows the sales slip for a completed payment and lets the user save it as an image or close the
 * flow. onCreate reads the SDKPayInfo2 extra and, only when it is present, wires the title buttons
 * and fills the slip through showSlip and setFieldText. The save button checks the storage
 * permission, then saveImage captures the scroll view on the main thread and writes the file on a
 * worker thread. handler receives the path back on the main thread, triggers a media scan and
 * finishes with SDK00. The saved flag is shared by these steps, so a second tap does not start
 * another save.
 */
package com.rennemex.jfpalpay_v2_ui.act;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_ui.R;
import com.rennemex.jfpalpay_v2_ui.util.BitmapUtil2;
import com.rennemex.jfpalpay_v2_ui.bean.SDKPayInfo2;
import com.rennemex.jfpalpay_v2_ui.bean.SalesSlipInfo;
import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;

import java.io.File;

/**
 * 支付完成界面
 */
public final class SuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView leftTitle, rightTitle;
    private ImageView leftImage, signatureImage;
    private LinearLayout contentLayout;
    private ScrollView scrollLayout;
    /**
     * Text for a failed save, plus the prefix and suffix placed around the saved file path in the
     * success hint.
     */
    private String saveErrorText = "签购单保存失败!", hintPrefix = "请前往 相册 或 ", hintSuffix = "查看签购单!";
    /**
     * Set before the save runs and reset only when the capture throws; while it is true, the save
     * button only shows savedPath.
     */
    private boolean saved = false;
    private String savedPath = "";
    private SDKPayInfo2 payInfo = null;
    /**
     * Returns false without calling super, so the default Activity key-down handling is not run
     * for any key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sdk_ui_title_left_tv) {
            // The complete button returns SDK00 with the response extra received in the starting
            // Intent.
            finishWithResult(ResultCodes.SDK00.getCode(), getIntent().getStringExtra("com.rennemex.jfpalpay.response"));
        } else if (view.getId() == R.id.sdk_ui_title_right_tv) {
            if (!saved) {
                // On Android 6.0 and later, the write permission is requested at runtime with
                // request code 1, and onRequestPermissionsResult continues the save once it is
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1); // 先获取相关权限, 再保存图片
                } else {
                    saveImage();
                }
            } else {
                // After a save starts, the button only repeats the hint; savedPath stays empty
                // until handler has received the path.
                if (savedPath.length() > 0) {
                    showMessage(savedPath);
                }
            }
        }
    }

    private void saveImage() {
        if (saved) {
            return;
        }
        // XOR with true flips the guard from false to true, marking the save as started before the
        // capture runs.
        saved ^= true;

        try {
            // The capture runs on the calling main thread, passing the content layout's measured
            // height and white as arguments; only the file write moves to a worker thread.
            final Bitmap bitmap = BitmapUtil2.captureView(scrollLayout, null, Color.WHITE, contentLayout.getMeasuredHeight());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file name base is the current time in milliseconds. The path goes to
                    // handler as message 10 so the UI is touched only on the main thread.
                    String path = BitmapUtil2.saveBitmap(bitmap, System.currentTimeMillis() + "");
                    handler.obtainMessage(10, path).sendToTarget();
                }
            }).start();
        } catch (Exception e) {
            // Only a failure in the capture or the thread start lands here; the flag is reset so
            // the user can try again.
            e.printStackTrace();
            saved = false;
            showMessage(saveErrorText);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdk_ui_act_success);
        // The extra may be absent; the layout is then shown without slip data or button handlers.
        payInfo = (SDKPayInfo2) getIntent().getSerializableExtra("com.rennemex.jfpalpay.payModel");

        leftTitle = (TextView) findViewById(R.id.sdk_ui_title_left_tv);
        TextView titleText = (TextView) findViewById(R.id.sdk_ui_title_tip_tv);
        titleText.setText(R.string.sdk_ui_success_title);
        rightTitle = (TextView) findViewById(R.id.sdk_ui_title_right_tv);
        leftImage = (ImageView) findViewById(R.id.sdk_ui_success_left_img);
        contentLayout = (LinearLayout) findViewById(R.id.sdk_ui_success_content);
        signatureImage = (ImageView) findViewById(R.id.sdk_ui_success_img_signature);
        scrollLayout = (ScrollView) findViewById(R.id.sdk_ui_success_layout);

        if (payInfo != null) {
            SalesSlipInfo info = payInfo.getSalesSlip();
            // The image width is only known after layout, so the margins are set in a posted
            // Runnable; contentLayout gets left and right margins equal to that width, e.g. 40 px
            // each for a 40 px wide image.
            leftImage.post(new Runnable() {
                @Override
                public void run() {
                    int imageWidth = leftImage.getWidth();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                    params.leftMargin = imageWidth;
                    params.rightMargin = imageWidth;
                    contentLayout.setLayoutParams(params);
                }
            });

            // Removes the left title's drawables so it shows only the complete text.
            leftTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            leftTitle.setText(R.string.sdk_ui_success_complete);
            leftTitle.setOnClickListener(this);
            rightTitle.setVisibility(View.VISIBLE);
            rightTitle.setText(R.string.sdk_ui_success_save);
            rightTitle.setOnClickListener(this);

            showSlip(info);
        }
    }

    private void showSlip(SalesSlipInfo info) {
        if (info == null) {
            return;
        }
        setFieldText(R.id.sdk_ui_success_tv_terminal_id, info.getTerminalId());
        setFieldText(R.id.sdk_ui_success_tv_merchant_no, info.getMerchantNo());
        setFieldText(R.id.sdk_ui_success_tv_merchant_name, info.getMerchantName());
        setFieldText(R.id.sdk_ui_success_tv_order_id, info.getOrderId());
        setFieldText(R.id.sdk_ui_success_tv_issuing_bank, info.getIssuingBank());
        setFieldText(R.id.sdk_ui_success_tv_acquiring_bank, info.getAcquiringBank());
        setFieldText(R.id.sdk_ui_success_tv_card_no, info.getCardNo());
        setFieldText(R.id.sdk_ui_success_tv_transaction_type, info.getTransactionType());
        setFieldText(R.id.sdk_ui_success_tv_expiry, info.getExpiry());
        setFieldText(R.id.sdk_ui_success_tv_bank_card_association, info.getBankCardAssociation());
        setFieldText(R.id.sdk_ui_success_tv_select_id, info.getSelectId());
        setFieldText(R.id.sdk_ui_success_tv_date_time, info.getDateTime());
        // The amount gets a currency prefix, e.g. 12.00 becomes "￥ 12.00"; because the prefix is
        // added first, this value is never empty and the row is never hidden.
        setFieldText(R.id.sdk_ui_success_tv_amount, "￥ " + info.getAmount());

        // With a signature, the image is decoded into a bitmap in a Runnable posted to the
        // signature view; without one, the signature text view is hidden.
        if (payInfo.getSignature() != null) {
            signatureImage.setScaleType(ImageView.ScaleType.FIT_XY);
            signatureImage.post(new Runnable() {
                @Override
                public void run() {
                    signatureImage.setImageBitmap(BitmapUtil2.toBitmap(payInfo.getSignature()));
                }
            });
        } else {
            findViewById(R.id.sdk_ui_success_text_signature).setVisibility(View.GONE);
        }
    }

    private void setFieldText(int vid, String text) {
        try {
            TextView textView = (TextView) findViewById(vid);
            // An empty or null value hides the whole row by hiding the TextView's FrameLayout
            // parent; a missing view or a different parent type throws and is only logged.
            if (TextUtils.isEmpty(text)) {
                ((FrameLayout) textView.getParent()).setVisibility(View.GONE);
            } else {
                textView.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during the activity's construction on the main thread, so messages from the save
     * thread are handled on the main looper.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                String path = (String) msg.obj;
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                showMessage(hintPrefix + path + hintSuffix);
                savedPath = hintPrefix + path + hintSuffix;
                // A successful save also ends the screen with SDK00, the same result the complete
                // button gives.
                finishWithResult(ResultCodes.SDK00.getCode(), getIntent().getStringExtra("com.rennemex.jfpalpay.response"));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request code 1 resumes the save; a denial leaves saved false, so the
        // button can ask again.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImage();
        }
    }
}
