/*
 * Sets the static Constants.channel, builds a new DifferenceUtil and checks its per-channel rules.
 * These cover whether buildRequestParams passes the params through or URL-encodes req and adds ts
 * and sign, and which flags setDefaultFlags stores in SharedPreUtil.
 */
package com.next.pay.util;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dd.engine.utils.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** 渠道规则：buildRequestParams 按渠道签名，setDefaultFlags 按渠道写默认开关 */
@RunWith(RobolectricTestRunner.class)
public class DifferenceUtilTest {

    private static Map<String, String> req(String json) {
        Map<String, String> params = new HashMap<>();
        params.put("req", json);
        return params;
    }

    /**
     * The static channel is set before the new DifferenceUtil is built, and it stays set for
     * whatever runs next.
     */
    private static DifferenceUtil channel(String name) {
        Constants.channel = name;
        return new DifferenceUtil();
    }

    @Test
    public void testChannelPassesParamsThrough() {
        Map<String, String> in = req("{\"a\":1}");
        Map<String, String> out = channel("jf_weex_app_test").buildRequestParams(in);
        // The test channel returns the very same map instance, with no ts or sign added.
        assertSame(in, out);
        assertFalse(out.containsKey("sign"));
    }

    @Test
    public void dtbEncryptsPasswordsBeforeSigning() throws Exception {
        // The input mixes both password fields with an empty value and a plain field; name must
        // come back unchanged.
        String json = "{\"password\":\"123456\",\"new_password\":\"654321\",\"empty\":\"\",\"name\":\"n\"}";
        Map<String, String> out = channel("dtb_mpos").buildRequestParams(req(json));
        String sent = URLDecoder.decode(out.get("req"), "UTF-8");
        // The sign covers the req as sent (encrypted, then URL-decoded here) followed by ts.
        assertEquals(SignUtil.sign(sent + out.get("ts")), out.get("sign"));
        JSONObject obj = JSON.parseObject(sent);
        assertEquals("n", obj.getString("name"));
        for (String key : new String[]{"password", "new_password"}) {
            // RSA 1024 位公钥：密文 128 字节，每次随机填充
            assertEquals(128, Base64.decode(obj.getString(key), Base64.DEFAULT).length);
        }
        String again = URLDecoder.decode(channel("dtb_mpos").buildRequestParams(req(json)).get("req"), "UTF-8");
        assertNotEquals(obj.getString("password"), JSON.parseObject(again).getString("password"));

        // 非 JSON 的 req 原样签名
        Map<String, String> plain = channel("dtb_mpos").buildRequestParams(req("a=1"));
        // The = of a=1 is URL-encoded to %3D, while the sign still uses the unencoded text.
        assertEquals("a%3D1", plain.get("req"));
        assertEquals(SignUtil.sign("a=1" + plain.get("ts")), plain.get("sign"));
    }

    @Test
    public void initWritesChannelFlags() {
        channel("dtb_mposTEST").setDefaultFlags();
        // The default passed is true, so reading false proves the flag was written as false rather
        // than left unset.
        assertFalse(SharedPreUtil.getBoolean("meta_from_post", true));
        assertFalse(SharedPreUtil.getBoolean("load_new_meta", true));
        channel("umiTEST").setDefaultFlags();
        // Here the default is false, so reading true proves the umi channel wrote it as true.
        assertTrue(SharedPreUtil.getBoolean("meta_from_post", false));
        assertTrue(SharedPreUtil.getBoolean("check_resource_md5", false));
    }
}
