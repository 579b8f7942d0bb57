/*
 * Replacement server part: the app API behind Request (launch and update check). Each call is a POST form with the channel's
 * signed "req"; the answer is {"code":"0000","msg":"成功","data":...}. The meta tree is MetaApi's new-format meta. Guide and advert images are served from
 * data/app, their versions are the md5s of the files. The published app version comes from data/app/version.json and is
 * kept in memory while the server runs (versionId, currentVersionStatus, upgradeType "1" optional or else forced,
 * upgradePoint, upgradePointContent, apkUrl).
 */
package com.next.pay.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppApi {

    static final File APP = new File(ReplacementServer.DATA, "app");

    /** the published app version, as /api/app/version answers it */
    public static JSONObject version;

    interface Answer {
        /** the data of a successful answer */
        Object data(HttpExchange ex, Map<String, String> form) throws IOException;
    }

    static void register(ReplacementServer server) throws IOException {
        api(server, "/api/app/metaTree", (ex, form) -> {
            // the new-format meta that /api/tree serves for the req's version ("{}" when it is the current one)
            String version = JSON.parseObject(form.get("req")).getString("version");
            return JSON.parse(MetaApi.meta(ex.getRequestHeaders().getFirst("Host"), Collections.singletonMap("version", version), true));
        });
        version = JSON.parseObject(new String(Files.readAllBytes(new File(APP, "version.json").toPath()), StandardCharsets.UTF_8));
        api(server, "/api/app/version", (ex, form) -> version);
        api(server, "/api/app/guideAdvert", (ex, form) -> guideAdvert("http://" + ex.getRequestHeaders().getFirst("Host")));
        server.route("/app/", ex -> {
            File file = new File(APP, ex.getRequestURI().getPath().substring("/app/".length()));
            if (file.isFile()) {
                ReplacementServer.send(ex, 200, Files.readAllBytes(file.toPath()));
            } else {
                ReplacementServer.send(ex, 404, "not found");
            }
        });
    }

    /** an app API call: a POST form that carries "req" */
    static void api(ReplacementServer server, String path, Answer answer) {
        server.route(path, ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : ReplacementServer.body(ex).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            JSONObject json = new JSONObject(true);
            if (!"POST".equals(ex.getRequestMethod()) || !form.containsKey("req")) {
                json.fluentPut("code", "0001").fluentPut("msg", "参数错误");
            } else {
                json.fluentPut("code", "0000").fluentPut("msg", "成功").fluentPut("data", answer.data(ex, form));
            }
            ReplacementServer.send(ex, 200, json.toJSONString());
        });
    }

    static JSONObject guideAdvert(String base) throws IOException {
        JSONObject conf = JSON.parseObject(new String(Files.readAllBytes(new File(APP, "guide_advert.json").toPath()), StandardCharsets.UTF_8));
        File[] pages = new File(APP, "guide").listFiles();
        Arrays.sort(pages);
        JSONArray config = new JSONArray();
        MessageDigest md5 = md5();
        for (File page : pages) {
            String name = page.getName();
            config.add(new JSONObject().fluentPut("index", name.substring(0, name.indexOf('.'))).fluentPut("page", base + "/app/guide/" + name));
            md5.update(Files.readAllBytes(page.toPath()));
        }
        conf.getJSONObject("guide").fluentPut("version", hex(md5)).fluentPut("platform", new JSONObject().fluentPut("config", config));
        md5.update(Files.readAllBytes(new File(APP, "advert.png").toPath()));
        conf.getJSONObject("advert").fluentPut("version", hex(md5)).fluentPut("platform", new JSONObject().fluentPut("page", base + "/app/advert.png"));
        return conf;
    }

    static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(MessageDigest md5) {
        return String.format("%032x", new BigInteger(1, md5.digest()));
    }
}
