/*
 * A polling loop steps the app forward 100 ms of looper time per round, for at most 600 rounds.
 * After each round it follows any explicitly started activity, logs new toasts, and prints the
 * screen description only when it differs from the last one printed. Screens are described by a
 * recursive walk that skips hidden and covered views, and find locates a pager to turn. Two
 * counters steer the loop: unchanged, the milliseconds the printed screen has stayed the same,
 * which turns the pager; and onPage, the milliseconds spent off the launcher activity, which ends
 * the run at 2000.
 */
package com.next.pay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.next.pay.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start command (README "Start"), not a test: the default test run skips it. It runs the app in Robolectric
 * as Android would: starts the replacement server (the proxy setting points at it), turns location on, launches
 * the manifest's launcher activity and every activity it starts, and runs the main looper until a page shows (or
 * 60 s of app time), printing each screen reached with its visible text. A user's swipe turns the guide pages.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The server is stopped in the finally block, so a failed launch still shuts it down.
        ReplacementServer server = ReplacementServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Location is switched on in high accuracy mode and fine location is granted before
            // launch, so the app starts with location available.
            Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityController<? extends Activity> current = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Kept so the loop can tell when the app has moved on from its first activity.
            Class<?> launcher = current.get().getClass();
            String last = "";
            Toast toast = null;
            int unchanged = 0, onPage = 0;
            for (int ms = 0; ms < 60000 && onPage < 2000; ms += 100) {
                // A real 10 ms pause lets work on other threads, such as server replies, move
                // along between looper steps.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Activity activity = current.get();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // The activity being left is torn down only if it has finished; otherwise it
                    // stays created behind the new one.
                    if (activity.isFinishing()) {
                        current.pause().stop().destroy();
                    }
                    current = launch(next);
                    activity = current.get();
                } else if (next != null) {
                    System.out.println("-> " + next.getAction());
                }
                // Toasts are compared by identity, so each new one prints once even when its text
                // repeats.
                if (ShadowToast.getLatestToast() != toast) {
                    toast = ShadowToast.getLatestToast();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                String screen = screen(activity);
                // For example, the same text for 15 rounds gives 1500; any change resets the count
                // to 0 and prints the new screen.
                unchanged = screen.equals(last) ? unchanged + 100 : 0;
                if (unchanged == 0) {
                    System.out.println(screen);
                    last = screen;
                }
                ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
                // After 1.5 s with no change, the pager moves one page forward unless it is
                // already on the last page. The new page number changes the screen and resets the
                // count, so pages turn every 1.5 s.
                if (pager != null && unchanged >= 1500 && pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                // The count grows only while off the launcher and resets on returning to it, so
                // the run ends after 20 straight rounds on another activity.
                onPage = activity.getClass() != launcher ? onPage + 100 : 0;
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // Only explicit intents reach here; setup takes the new activity through create, start and
        // resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** the activity's name and its visible texts, images (by id) and pager position, and a showing dialog's */
    private static String screen(Activity activity) {
        StringBuilder line = new StringBuilder(activity.getClass().getSimpleName() + ":");
        describe(activity.getWindow().getDecorView(), line);
        // Only the most recent dialog is looked at, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            line.append("  dialog:");
            describe(dialog.getWindow().getDecorView(), line);
        }
        return line.toString();
    }

    private static void describe(View view, StringBuilder line) {
        // A hidden view adds nothing, and neither do its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            // The position is printed 1-based, and the pager's pages themselves are not described.
            line.append(" [page ").append(pager.getCurrentItem() + 1).append('/').append(pager.getAdapter().getCount()).append(']');
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            // Images without an id are left out; an image with one is printed by its resource
            // entry name.
            line.append(" [").append(view.getResources().getResourceEntryName(view.getId())).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are drawn in order, so the walk searches backward from the last child for
            // the topmost showing ImageView as large as the group, then describes only it and the
            // children after it. For example, the children text, full-size image, button give
            // first = 1. Child 0 is never tested but is included when nothing matches, and a group
            // with no children gives -1, which is clamped to 0.
            int first = group.getChildCount() - 1;
            // children under a full-size image are covered
            while (first > 0 && !(group.getChildAt(first) instanceof ImageView && group.getChildAt(first).isShown()
                    && group.getChildAt(first).getWidth() == group.getWidth() && group.getChildAt(first).getHeight() == group.getHeight())) {
                first--;
            }
            for (int i = Math.max(first, 0); i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), line);
            }
        }
    }

    private static <T> T find(View view, Class<T> type) {
        // The search is depth-first, a parent before its children, and the first match wins; it
        // returns null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
