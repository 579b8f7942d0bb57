/*
 * Drives a card-reader swipe through SwiperSDKTask and routes the result into the payment screens.
 * The constructor creates the task; start stores the context, listener and payment model and
 * connects using the model's blInfo, and from then on the task reports through swiperListener.
 * onUpdate maps each device state to an action code and forwards it to the PayCallStateListener,
 * starting the swipe itself when no business code is set. onSwipCardSuccess fills the model and
 * opens PasswordActivity or HandSignActivity. swipeFinished is shared by both callbacks, so
 * updates arriving after a result are dropped.
 */
package com.rennemex.jfpalpay_v2_ui.swipe;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rennemex.jfpalpay_v2_dl.bean.DLBean;
import com.rennemex.jfpalpay_v2_dl.swipertask.CSwiperListener;
import com.rennemex.jfpalpay_v2_dl.swipertask.SwiperResultCodes;
import com.rennemex.jfpalpay_v2_dl.swipertask.SwiperSDKTask;
import com.rennemex.jfpalpay_v2_ui.PayCallStateListener;
import com.rennemex.jfpalpay_v2_ui.PayInfo;
import com.rennemex.jfpalpay_v2_ui.act.HandSignActivity;
import com.rennemex.jfpalpay_v2_ui.act.PasswordActivity;
import com.rennemex.jfpalpay_v2_ui.util.ByteUtil;
import com.rennemex.jfpalpay_v2_ui.util.LogUtil2;
import com.rennemex.jfpalpay_v2_ui.bean.SDKPayInfo2;
import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;

import java.util.List;

/**
 * 刷卡支付控制
 */
public final class SwipePayController {
    private SwiperSDKTask swiperTask;
    private Context context;
    private PayCallStateListener callStateListener = null;
    /**
     * Set in start from the PayInfo business code; when false, the controller sends the swipe
     * command itself on action 0x1A6.
     */
    private boolean hasBizCode = true;
    private SDKPayInfo2 payInfo;
    /**
     * Reset by start; once true, onUpdate ignores every update.
     */
    private boolean swipeFinished = false;

    public SwipePayController(Context context, List<DLBean> dlBeanList) {
        // The field is always null here, so every controller creates its own task; the context
        // argument is only passed to the task.
        if (swiperTask == null) {
            swiperTask = new SwiperSDKTask(context, dlBeanList);
        }
    }

    public void start(Context context, SDKPayInfo2 payInfo, PayInfo info, final PayCallStateListener callStateListener) {
        this.context = context;
        this.callStateListener = callStateListener;
        this.payInfo = payInfo;
        hasBizCode = !TextUtils.isEmpty(info.getBizCode());
        swipeFinished = false;
        // 填充终端号
        String[] vals = info.getBlInfo().split("&");
        // blInfo must have at least four '&'-separated fields. The fourth becomes the system
        // terminal code only when it is longer than seven characters, e.g. "a&b&c&12345678" sets
        // 12345678.
        if (!TextUtils.isEmpty(vals[3]) && vals[3].length() > 7) {
            info.setSysTerminalCode(vals[3]);
        }
        if (swiperTask != null) {
            swiperTask.connect(context, info.getBlInfo(), swiperListener);
        }
    }

    /**
     * 使用设备是否有键盘
     */
    public boolean hasKeyBoard() {
        if (swiperTask != null) {
            return swiperTask.isHasKeyBoard();
        }
        return false;
    }

    /**
     * 在设备上显示二维码
     */
    public boolean showQRCode(String url, String order, int money) {
        if (swiperTask != null) {
            return swiperTask.showQRcode(url, order, money);
        }
        return false;
    }

    /**
     * 停止刷卡
     */
    public void stopSwipe() {
        if (swiperTask != null) {
            swiperTask.stopSwipe();
        }
    }

    /**
     * 清除sdk所占用的资源
     */
    public void clearSwiper() {
        if (swiperTask != null) {
            swiperTask.clear();
        }
    }

    /*****************刷卡相关回调********************/
    private CSwiperListener swiperListener = new CSwiperListener(){
        @Override
        public void onSwipCardSuccess(String cardNo, String pinBlock, String posRandom) {
            swipeFinished = true;

            // Reports 0x1A2 with the device random before the model is updated.
            callStateListener.onStateCall("0x1A2", posRandom);

            payInfo.setCardNo(cardNo);
            // The device PIN block is kept only when the reader has a keyboard; otherwise the PIN
            // is empty and the user types it in PasswordActivity.
            pinBlock = hasKeyBoard() ? pinBlock : "";
            payInfo.setPin(pinBlock);
            Intent intent;
            // A PIN longer than eight characters counts as already entered on the device, so the
            // password screen is skipped.
            if (payInfo.getPin().length() > 8) {
                intent = new Intent(context, HandSignActivity.class);
            } else {
                intent = new Intent(context, PasswordActivity.class);
            }
            // NEW_TASK lets the screen start from a context that may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.rennemex.jfpalpay.payModel", payInfo);
            context.startActivity(intent);

            if (swiperTask != null) {
                swiperTask.clear();
            }
            clearSwiper();
            stopSwipe();
        }

        @Override
        public void onUpdate(String state, String msg, SwiperResultCodes rc) {
            if (swipeFinished) return;
            LogUtil2.log("upData Action = %s", state);
            // Device states are translated to action codes through the task's update table; a
            // state missing from the table gives null.
            String action = (String) swiperTask.getUpdateKV().get(state);
            if (!TextUtils.isEmpty(action) && action.equals("0x1A6")) {
                // 没有业务码时直接发起刷卡
                if (!hasBizCode) {
                    // Starts the swipe with the model's random, an empty order id and the work key
                    // bytes, and does not forward 0x1A6 to the listener; with a business code,
                    // 0x1A6 is forwarded instead.
                    sendSwipe(payInfo.getRandom(), "", ByteUtil.toBytes(payInfo.getWorkKey()));
                    return;
                }
            } else {
                if (swiperTask == null) {
                    return;
                }
                if ("0x1A1".equals(action)) {
                    // 0x1A1 clears the task but is still forwarded below.
                    swiperTask.clear();
                }
                if ("0x1A3".equals(action)) {
                    // Flips swipeFinished to true, since the check at the top guarantees it was
                    // false, so later updates are dropped; the error is reported only when a
                    // result code is present.
                    swipeFinished = !swipeFinished;
                    if (rc != null) {
                        callStateListener.onErrorStateCall(ResultCodes.SDK00.getSDKType(rc.getSdkType()));
                        stopSwipe();
                        clearSwiper();
                    }
                    return;
                } else if (action == null) {
                    return;
                }
            }
            // Every other non-null action reaches the listener together with its message.
            callStateListener.onStateCall(action, msg);
        }
    };

    /**
     * 开始刷卡
     */
    private void sendSwipe(String randomStr, String orderId, byte[] wk) {
        if (swiperTask != null) {
            swiperTask.swipeCard(randomStr, orderId, wk);
        }
    }
}
