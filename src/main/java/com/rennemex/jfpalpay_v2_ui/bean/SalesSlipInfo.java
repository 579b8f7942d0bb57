/*
 * Sales slip built from a reply's data map: every non-null value is copied as a string into one
 * map. Each getter reads a fixed key from that map and returns null when the reply lacked the key
 * or had it null.
 */
package com.rennemex.jfpalpay_v2_ui.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 签购单：应答数据中的各栏（缺的栏为 null）
 */
public class SalesSlipInfo implements Serializable {

    /**
     * A HashMap of Strings is Serializable, so the slip can travel inside SDKPayInfo2 between
     * screens.
     */
    private final HashMap<String, String> fields = new HashMap<>();

    public SalesSlipInfo(Map<String, Object> data) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (e.getValue() != null) {
                // String.valueOf turns numbers and nested objects into text, e.g. an amount of
                // 12.5 becomes "12.5"; skipped null values make the matching getters return null.
                fields.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    public String getTerminalId() {
        return fields.get("terminalId");
    }

    public String getMerchantNo() {
        return fields.get("merchantNo");
    }

    public String getMerchantName() {
        return fields.get("merchantName");
    }

    public String getOrderId() {
        return fields.get("orderId");
    }

    public String getIssuingBank() {
        return fields.get("issuingBank");
    }

    public String getAcquiringBank() {
        return fields.get("acquiringBank");
    }

    public String getCardNo() {
        return fields.get("cardNo");
    }

    public String getTransactionType() {
        return fields.get("transactionType");
    }

    public String getExpiry() {
        return fields.get("expiry");
    }

    public String getBankCardAssociation() {
        return fields.get("bankCardAssociation");
    }

    public String getSelectId() {
        return fields.get("selectId");
    }

    public String getDateTime() {
        return fields.get("dateTime");
    }

    public String getAmount() {
        return fields.get("amount");
    }
}
