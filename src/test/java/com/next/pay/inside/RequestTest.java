package com.next.pay.inside;

import static org.junit.Assert.assertEquals;

import com.next.pay.bean.GuideAdvertBean;
import com.next.pay.http.JfCallback;
import com.next.pay.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void errorAnswersGoToOnFailure() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        final List<String> results = new ArrayList<>();
        JfCallback<GuideAdvertBean> callback = new JfCallback<GuideAdvertBean>() {
            @Override
            public void onSuccess(Call call, GuideAdvertBean response) {
                results.add("success");
            }

            @Override
            public void onFailure(Call call, String code, String msg) {
                results.add(code + " " + msg);
            }
        };
        String[][] answers = {{"200", "{\"code\":\"0002\",\"msg\":\"busy\"}"}, {"502", "bad gateway"}, {"200", "{\"code\":\"0000\"}"}};
        try {
            for (final String[] answer : answers) {
                server.route("/api/app/guideAdvert", ex -> ReplacementServer.send(ex, Integer.parseInt(answer[0]), answer[1]));
                int before = results.size();
                Request.getGuideAdvert(RuntimeEnvironment.getApplication(), callback);
                for (int i = 0; i < 300 && results.size() == before; i++) {
                    Thread.sleep(10);
                    ShadowLooper.idleMainLooper();
                }
            }
        } finally {
            server.stop();
        }
        assertEquals(Arrays.asList("0002 busy", "502 bad gateway", "-2 data error: null"), results);
    }
}
