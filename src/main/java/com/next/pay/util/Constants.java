/*
 * Holds the build's channel name, which selects per-channel behaviour elsewhere, and builds the
 * metadata request URL with the engine SDK's version inserted as the version query parameter.
 */
package com.next.pay.util;

import com.dd.engine.sdk.EngineSdk;
import com.dd.engine.utils.LogUtil;

public class Constants {


    public static String channel = "newjfb2";

    /**
     * 获取 meta 配置地址
     */
    public static String getMetaUrl() {

        String engineVersion = EngineSdk.getInstance().getVersion();
        String format = String.format("https://meta-api.example/api/tree?appid=YOUR_APP_ID&platform=android&version=%s&engine=0.0.1", engineVersion);
        LogUtil.log("metaUrl:" + format);
        return  format;
    }
}
