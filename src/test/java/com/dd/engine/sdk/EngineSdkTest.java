/*
 * Robolectric tests for how EngineSdk loads a meta tree and page scripts from a local
 * ReplacementServer, which is started before each test and stopped after it. request and route
 * start a load through EngineSdk or DDLoadResurceModule and record the listener's answer in the
 * shared result field, as "ok:" plus a path or "fail:" plus a message. await then drives the main
 * looper until that answer arrives. The tests compare saved script paths and contents with the
 * server's data pages, and cover version change, TLS, checksum failures, the old tree format and
 * an empty tree.
 */
package com.dd.engine.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dd.engine.module.DDLoadResurceModule;
import com.dd.engine.utils.EngineUtil;
import com.dd.engine.utils.FilePathUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.next.pay.server.ReplacementServer;
import com.next.pay.util.Constants;
import com.sun.net.httpserver.HttpsExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EngineSdkTest {

    private ReplacementServer server;
    /**
     * Written by the listener callbacks and polled by await; each helper resets it to null before
     * starting a load.
     */
    private String result;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** request(...) until a listener answers: "ok:<url>" or "fail:<msg>" */
    private String request() throws InterruptedException {
        result = null;
        EngineSdk.getInstance().request(new EngineSdk.OnLoadEngineSdkListener() {
            @Override
            public void onFailure(String msg) {
                result = "fail:" + msg;
            }

            @Override
            public void onSuccess(String url) {
                result = "ok:" + url;
            }
        });
        // Returns null if no listener answered within await's time limit.
        return await();
    }

    private String route(String fileName) throws InterruptedException {
        result = null;
        DDLoadResurceModule.getRoutePathForDebugRefreshPage(EngineUtil.getRouteName(fileName),
                new DDLoadResurceModule.OnLoadResourceListener() {
                    @Override
                    public void error(String requestError) {
                        result = "fail:" + requestError;
                    }

                    @Override
                    public void finish(String path) {
                        result = "ok:" + path;
                    }
                });
        return await();
    }

    private String await() throws InterruptedException {
        // Runs up to 500 rounds of pending main-looper tasks, each followed by a 10 ms sleep,
        // about five seconds in all, and stops as soon as a callback has set result.
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private static String saved(String name) {
        // Expected answer for a script saved in the resource directory, e.g. "ok:file:" plus that
        // directory, a separator and "index.js".
        return "ok:file:" + FilePathUtil.getResourceDir() + File.separator + name;
    }

    private static void page(String saved, String name) throws Exception {
        // Strips the "ok:file:" prefix to recover the file path.
        File file = new File(saved.substring("ok:file:".length()));
        assertEquals(new String(Files.readAllBytes(new File(ReplacementServer.DATA, "pages/" + name).toPath())),
                new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void newMetaLoadsEntryAndRoutesThenWorksFromSavedMeta() throws Exception {
        // Before any meta is loaded the version reads "0.0.0", and a successful load must change
        // it.
        assertEquals("0.0.0", EngineSdk.getInstance().getVersion());
        EngineSdk.getInstance().setMetaUrl(Constants.getMetaUrl());
        String entry = request();
        assertEquals(saved("index.js"), entry);
        page(entry, "index.js");
        assertFalse("0.0.0".equals(EngineSdk.getInstance().getVersion()));

        String detail = route("detail.js");
        assertEquals(saved("detail.js"), detail);
        page(detail, "detail.js");

        // same version: the server answers "{}" and the saved meta stays
        EngineSdk.getInstance().setMetaUrl(Constants.getMetaUrl());
        // With an unchanged version the same entry path comes back, served from the saved meta.
        assertEquals(entry, request());
        // With the server stopped and every HTTP and HTTPS request sent through a proxy on its
        // closed port, any network attempt fails, so the final request can only return the entry
        // from saved state.
        int port = server.port();
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1"); // the stopped server: no lookup of the real host
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        assertEquals(entry, request());
    }

    @Test
    public void metaComesOverTls() throws Exception {
        final boolean[] overTls = {false};
        server.route("/api/tree", ex -> {
            // Records whether the meta request reached the server as an HTTPS exchange.
            overTls[0] = ex instanceof HttpsExchange;
            ReplacementServer.send(ex, 200, "{}");
        });
        EngineSdk.getInstance().setMetaUrl(Constants.getMetaUrl());
        request();
        assertTrue(overTls[0]);
    }

    @Test
    public void newMetaChecksMd5() throws Exception {
        // Turns on the checksum check; the added wrong parameter names the script whose load the
        // test then expects to fail with "(04)".
        SharedPreUtil.putBoolean("check_resource_md5", true);
        EngineSdk.getInstance().setMetaUrl(Constants.getMetaUrl() + "&wrong=detail");
        assertEquals(saved("index.js"), request());
        assertTrue(route("detail.js").contains("(04)"));
        // A failed check leaves no file behind.
        assertFalse(new File(FilePathUtil.getResourceDir(), "detail.js").exists());

        EngineSdk.getInstance().setMetaUrl(Constants.getMetaUrl() + "&wrong=index");
        assertTrue(request().contains("(04)"));
        assertFalse(new File(FilePathUtil.getResourceDir(), "index.js").exists());
    }

    @Test
    public void oldMetaLoadsEntryAndRoutes() throws Exception {
        // Switches the SDK to the old meta format for this test.
        SharedPreUtil.putBoolean("load_new_meta", false);
        EngineSdk.getInstance().setMetaUrl("http://meta-api.example/api/old/tree?version="
                + EngineSdk.getInstance().getVersion());
        assertEquals(saved("index.js"), request());
        assertEquals(saved("detail.js"), route("detail.js"));
        page(saved("detail.js"), "detail.js");
    }

    @Test
    public void metaTreeWithoutSavedMetaFails() throws Exception {
        result = null;
        EngineSdk.getInstance().loadMetaTree("{}", new EngineSdk.OnLoadEngineSdkListener() {
            @Override
            public void onFailure(String msg) {
                result = "fail:" + msg;
            }

            @Override
            public void onSuccess(String url) {
                result = "ok:" + url;
            }
        });
        // Given the empty tree "{}" directly, the load must fail with a message containing "(02)".
        assertTrue(await().contains("(02)"));
    }
}
