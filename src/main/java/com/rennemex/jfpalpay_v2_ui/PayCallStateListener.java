/*
 * Callback base for SDK operations: only onSuccessCall has to be implemented, and the state and
 * error hooks do nothing unless overridden.
 */
package com.rennemex.jfpalpay_v2_ui;

import com.rennemex.jfpalpay_v2_ui.request.ResultCodes;

/**
 * 交易状态回调：成功必须处理，状态与错误可选
 */
public abstract class PayCallStateListener {

    public abstract void onSuccessCall(String responseStr, Object... args);

    public void onStateCall(String status, String msg) {
    }

    public void onErrorStateCall(ResultCodes resultCodes) {
    }
}
