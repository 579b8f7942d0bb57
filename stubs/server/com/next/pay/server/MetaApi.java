/*
 * Replacement server part: meta and page files (the engine's meta loading). Pages are the files in data/pages (route = file name
 * without ".js"), served at /pages/; md5s and the meta version are computed from the files at request time.
 * /api/tree: new-format meta (with the old format's "files" too), /api/old/tree: old-format meta; both answer
 * "{}" when the query's version is the current one. Query wrong=<route> lists a wrong md5 for that route (to try the mismatch path).
 */
package com.next.pay.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class MetaApi {

    static final File PAGES = new File(ReplacementServer.DATA, "pages");

    static void register(ReplacementServer server) {
        server.route("/api/tree", ex -> meta(ex, true));
        server.route("/api/old/tree", ex -> meta(ex, false));
        server.route("/pages/", ex -> {
            File file = new File(PAGES, ex.getRequestURI().getPath().substring("/pages/".length()));
            if (file.isFile() && file.getParentFile().equals(PAGES)) {
                ReplacementServer.send(ex, 200, Files.readAllBytes(file.toPath()));
            } else {
                ReplacementServer.send(ex, 404, "not found");
            }
        });
    }

    private static void meta(HttpExchange ex, boolean newFormat) throws IOException {
        ReplacementServer.send(ex, 200, meta(ex.getRequestHeaders().getFirst("Host"), query(ex.getRequestURI().getRawQuery()), newFormat));
    }

    /** the meta for a host and query (also AppApi's meta tree) */
    static String meta(String host, Map<String, String> query, boolean newFormat) throws IOException {
        String[] names = PAGES.list();
        Arrays.sort(names);
        JSONObject resources = new JSONObject(true);
        JSONObject files = new JSONObject(true);
        StringBuilder all = new StringBuilder();
        for (String name : names) {
            String route = name.replaceFirst("\\.js$", "");
            String md5 = md5(Files.readAllBytes(new File(PAGES, name).toPath()));
            if (route.equals(query.get("wrong"))) {
                md5 = md5(md5.getBytes());
            }
            all.append(md5);
            JSONObject res = new JSONObject(true);
            res.put("path", name);
            res.put("saveName", name);
            res.put("md5", md5);
            resources.put(route, res);
            files.put(route, name);
        }
        String version = md5(all.toString().getBytes()).substring(0, 8);
        if (version.equals(query.get("version"))) {
            return "{}";
        }
        JSONObject meta = new JSONObject(true);
        meta.put("version", version);
        meta.put("entry", "index");
        meta.put("baseUrl", "http://" + host + "/pages");
        JSONObject body = new JSONObject(true);
        body.put("meta", meta);
        if (newFormat) {
            body.put("resources", resources);
        }
        // the app's meta URL also serves channels that read the old format
        body.put("files", files);
        return body.toJSONString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return map;
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
