/*
 * Wraps a server reply string parsed with fastjson and exposes its code, a success test and its
 * data object.
 */
package com.rennemex.jfpalpay_v2_ui.request.builder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 服务器应答 {"code", "msg", "data"}
 */
public class ResponseBuilder {

    private final String response;
    private final JSONObject json;

    public ResponseBuilder(String response) {
        this.response = response;
        JSONObject parsed;
        try {
            parsed = JSON.parseObject(response);
        } catch (Exception e) {
            parsed = null;
        }
        // A parse failure or a null result leaves an empty object, so getCode returns null and
        // isSuccess is false instead of throwing.
        this.json = parsed != null ? parsed : new JSONObject();
    }

    public String getCode() {
        return json.getString("code");
    }

    public boolean isSuccess() {
        // Only the exact string "0000" counts as success.
        return "0000".equals(getCode());
    }

    public JSONObject getData() {
        JSONObject data = json.getJSONObject("data");
        // Never null, so callers can read fields directly.
        return data != null ? data : new JSONObject();
    }

    public String getResponse() {
        return response;
    }
}
