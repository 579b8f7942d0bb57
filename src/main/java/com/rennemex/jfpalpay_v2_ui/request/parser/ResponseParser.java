/*
 * Turns reply data into a SalesSlipInfo; the QR variant delegates to the no-card one, so both give
 * identical slips.
 */
package com.rennemex.jfpalpay_v2_ui.request.parser;

import com.alibaba.fastjson.JSONObject;
import com.rennemex.jfpalpay_v2_ui.bean.SalesSlipInfo;

/**
 * 应答数据转签购单
 */
public class ResponseParser {

    public SalesSlipInfo parseNoCard(JSONObject data) {
        return new SalesSlipInfo(data);
    }

    public SalesSlipInfo parseQr(JSONObject data) {
        return parseNoCard(data);
    }
}
