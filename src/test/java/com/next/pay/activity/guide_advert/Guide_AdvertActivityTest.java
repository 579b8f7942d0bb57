/*
 * Each test launches Guide_AdvertActivity under Robolectric against a local HTTP server from
 * ReplacementServer.start(). It follows the launch either to the start of WeexIndexActivity with a
 * file URL or to a prompt or toast. Constants.channel and the DifferenceUtil delegate are static,
 * so setUp and tearDown both reset them, and tearDown also clears the JVM proxy properties that
 * one test sets. Downloads finish on other threads, so tests poll with await, which waits in real
 * time, and move timers on with later, which advances the main looper clock.
 */
package com.next.pay.activity.guide_advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dd.engine.utils.FilePathUtil;
import com.dd.engine.utils.SharedPreUtil;
import com.next.pay.R;
import com.next.pay.activity.WeexIndexActivity;
import com.next.pay.server.ReplacementServer;
import com.next.pay.util.Constants;
import com.next.pay.util.DifferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** the launch flow (channel flags, location, meta, guide, advert, entry page) through the replacement server */
@RunWith(RobolectricTestRunner.class)
public class Guide_AdvertActivityTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        Constants.channel = "newjfb2";
        // The delegate is rebuilt after the channel is set, the same order
        // metaFromUrlWhenNotByPost follows when it switches to another channel.
        DifferenceUtil.getInstance().setDelegate(DifferenceUtil.createDelegate());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // These system properties hold for the whole JVM, so leaving the proxy from
        // serverDownToastsCheckNetwork in place would send later tests' requests to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        Constants.channel = "newjfb2";
        DifferenceUtil.getInstance().setDelegate(DifferenceUtil.createDelegate());
    }

    /** idles the main looper (app clock still) until the network threads have answered */
    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each pause, so one that already holds returns at once.
        // Otherwise there are up to 500 pauses of 10 ms, about 5 s of real time, each followed by
        // an idle. The final assertion fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    private static void later(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static String nextPage(Activity activity) {
        // Takes the next started activity off the shadow's queue; if nothing was started it is
        // null and the test fails on the component lookup. The URL extra is returned for the
        // tests' "file:" check.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeexIndexActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("URL");
    }

    @Test
    public void guidePagesThenAdvertCountdownThenEntryPage_andSecondStartShowsCachedAdvert() throws Exception {
        final Guide_AdvertActivity activity = Robolectric.setupActivity(Guide_AdvertActivity.class);
        final ViewGroup container = activity.findViewById(R.id.guide_advert_container);
        final File advert = new File(FilePathUtil.getFilePath(), "20.png");
        final long size = new File(ReplacementServer.DATA, "app/advert.png").length();
        // The advert download counts as complete once the saved 20.png under
        // FilePathUtil.getFilePath() reaches the length of app/advert.png under
        // ReplacementServer.DATA.
        await(() -> container.getChildCount() == 1 && advert.length() == size);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) container.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.guide_advert_point)).getChildCount());
        View go = activity.findViewById(R.id.guide_advert_goto);
        assertEquals(View.INVISIBLE, go.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, go.getVisibility());
        later(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_advert_advert_container).getVisibility());
        TextView skip = activity.findViewById(R.id.guide_advert_jump);
        later(1);
        // One second into the advert the skip label already shows 4, and WeexIndexActivity has not
        // been started yet.
        assertEquals("跳过  4", skip.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Five more seconds, nine after the last page in all, end the countdown: the entry page is
        // started with a file URL and this activity finishes.
        later(5);
        assertTrue(nextPage(activity).startsWith("file:"));
        assertTrue(activity.isFinishing());

        // same guide version: no guide pages, the cached advert after 3 s; skip ends it at once
        final Guide_AdvertActivity second = Robolectric.setupActivity(Guide_AdvertActivity.class);
        // Each await round here moves the clock by 100 ms, so an advert that shows after 3 s
        // appears after about 30 rounds, well inside the 500 allowed.
        final View advertView = second.findViewById(R.id.guide_advert_advert_container);
        await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return advertView.getVisibility() == View.VISIBLE;
        });
        assertEquals(0, ((ViewGroup) second.findViewById(R.id.guide_advert_container)).getChildCount());
        second.findViewById(R.id.guide_advert_jump).performClick();
        assertTrue(nextPage(second).startsWith("file:"));

        // a new guide version, the same advert: the cached advert waits for the last guide page
        SharedPreUtil.putString("is_load_guide", "old");
        final Guide_AdvertActivity third = Robolectric.setupActivity(Guide_AdvertActivity.class);
        final ViewGroup guide = third.findViewById(R.id.guide_advert_container);
        await(() -> guide.getChildCount() == 1);
        View thirdAdvert = third.findViewById(R.id.guide_advert_advert_container);
        // Four seconds on the first page is longer than the 3 s after which the second start
        // showed its advert, yet the advert is still gone.
        later(4);
        assertEquals(View.GONE, thirdAdvert.getVisibility());
        ((ViewPager) guide.getChildAt(0)).setCurrentItem(2);
        later(3);
        assertEquals(View.VISIBLE, thirdAdvert.getVisibility());
    }

    @Test
    public void aFailedGuidePageLetsTheTimeoutGoOnAndIsFetchedAgainNextStart() throws Exception {
        final int[] asked = {0};
        server.route("/app/guide/2.png", ex -> {
            asked[0]++;
            ReplacementServer.send(ex, 404, "gone");
        });
        Guide_AdvertActivity activity = Robolectric.setupActivity(Guide_AdvertActivity.class);
        final File advert = new File(FilePathUtil.getFilePath(), "20.png");
        final long size = new File(ReplacementServer.DATA, "app/advert.png").length();
        final File[] pages = {new File(FilePathUtil.getFilePath(), "101.png"), new File(FilePathUtil.getFilePath(), "103.png")};
        final long pageSize = new File(ReplacementServer.DATA, "app/guide/1.png").length() + new File(ReplacementServer.DATA, "app/guide/3.png").length();
        // Waits for one request of page 2, the whole advert, and both good pages, the pages judged
        // by the sum of their lengths.
        await(() -> asked[0] == 1 && advert.length() == size && pages[0].length() + pages[1].length() == pageSize);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        later(11);
        assertTrue(nextPage(activity).startsWith("file:"));

        // The second start asks for page 2 again, so the counter reaches 2 and a failed page is
        // fetched again on the next start.
        Robolectric.setupActivity(Guide_AdvertActivity.class);
        await(() -> asked[0] == 2);
    }

    @Test
    public void locationOffAsksForSettingsAndGoesOnWhenBack() throws Exception {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        Guide_AdvertActivity activity = Robolectric.setupActivity(Guide_AdvertActivity.class);
        // The first round returns from settings with location still off, so the dialog comes back.
        // The second round turns location on before returning, so the launch goes on and the guide
        // pager is added.
        for (int round = 0; round < 2; round++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("请开启本应用的定位服务！", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
            assertEquals(29, settings.requestCode);
            if (round == 1) {
                Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            }
            // The result code is RESULT_CANCELED both times, so going on depends on the location
            // mode being read again, not on the result.
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        }
        final ViewGroup container = activity.findViewById(R.id.guide_advert_container);
        await(() -> container.getChildCount() == 1);
    }

    @Test
    public void serverDownToastsCheckNetwork() throws Exception {
        // The port is read before stopping, so requests that honour the JVM proxy properties go to
        // a port nothing listens on.
        int port = server.port();
        server.stop();
        server = null;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        Robolectric.setupActivity(Guide_AdvertActivity.class);
        await(() -> "请检测网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void metaFromUrlWhenNotByPost() throws Exception {
        // dtb_mpos sets meta_from_post false; a meta tree POST would get an error answer here
        Constants.channel = "dtb_mpos";
        DifferenceUtil.getInstance().setDelegate(DifferenceUtil.createDelegate());
        // The meta tree endpoint answers with an error code here, so the entry page can only
        // arrive if the meta is fetched from its URL.
        server.route("/api/app/metaTree", ex -> ReplacementServer.send(ex, 200, "{\"code\":\"0001\",\"msg\":\"x\"}"));
        final Guide_AdvertActivity activity = Robolectric.setupActivity(Guide_AdvertActivity.class);
        final File entry = new File(FilePathUtil.getResourceDir(), "index.js");
        final long size = new File(ReplacementServer.DATA, "pages/index.js").length();
        await(() -> entry.length() == size);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        later(5);
        assertTrue(nextPage(activity).startsWith("file:"));
    }
}
