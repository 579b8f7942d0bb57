/*
 * Robolectric tests drive the engine's picker and fingerprint dialogs through their real layouts.
 * Each test shows a dialog on a bare activity, moves its wheels by setCurrentItem or by synthetic
 * drags, presses the sure or cancel view and checks what the listener received. Every listener
 * appends to the one results list, so later assertions in a test still include the entries from
 * its earlier dialogs. The main looper is advanced by hand with idle, and that is what lets
 * layout, wheel scrolling and delayed text changes happen before the checks.
 */
package com.dd.engine.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.engine.R;
import com.dd.engine.widget.wheel.WheelView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineDialogsTest {

    private Activity activity;
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test and is shared by all the listeners within it.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due in that span, such
     * as layout passes, scroll frames and delayed callbacks.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Wheels are the children of the wheel_view_lay layout in order, so index 0 is the first
     * level; a child that is not a WheelView fails the cast.
     */
    private static WheelView wheel(android.app.Dialog dialog, int i) {
        return (WheelView) ((LinearLayout) dialog.findViewById(R.id.wheel_view_lay)).getChildAt(i);
    }

    private static int wheelCount(android.app.Dialog dialog) {
        return ((LinearLayout) dialog.findViewById(R.id.wheel_view_lay)).getChildCount();
    }

    /** Drags the wheel by dy pixels in ten steps, releases it after upMs and lets it settle. */
    private static void drag(WheelView wheel, float dy, long stepMs, long upMs) {
        // All events share the down time t. With stepMs 50 and dy -120, the moves reach y-12 at
        // t+50 and y-120 at t+500, and the release comes upMs later at the same y. The month test
        // relies on 50 and 1000 giving a slow release and 5 and 5 giving a fling.
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMs, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * stepMs + upMs, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Three seconds of looper time let any fling and the final snap to a row finish before the
        // caller reads getCurrentItem.
        idle(3000);
    }

    /**
     * String results are stored as given, JSONArray results get the prefix json: so they can be
     * told apart, and a cancel is stored as the word cancel.
     */
    private JsonPickDialog.SelectResultListener treeListener() {
        return new JsonPickDialog.SelectResultListener() {
            public void onSure(String result) { results.add(result); }
            public void onSure(JSONArray jsonArray) { results.add("json:" + jsonArray); }
            public void onCancel() { results.add("cancel"); }
        };
    }

    @Test
    public void treePickerLinksWheelsAndGivesNames() {
        JsonPickDialog dialog = new JsonPickDialog(activity);
        dialog.setData("{\"title\":\"地区\",\"data\":[{\"name\":\"广东\",\"code\":\"44\",\"value\":["
                + "{\"name\":\"广州\",\"code\":\"4401\"},{\"name\":\"深圳\",\"code\":\"4403\"}]},"
                + "{\"name\":\"浙江\",\"code\":\"33\",\"value\":[{\"name\":\"杭州\"},{\"name\":\"宁波\"},{\"name\":\"温州\"}]}]}");
        dialog.setSelectResultListener(treeListener());
        dialog.show();
        idle(500);
        assertEquals("地区", ((TextView) dialog.findViewById(R.id.wheel_view_title)).getText().toString());
        // Two nesting levels in the data give two wheels, and the title text comes from the title
        // field.
        assertEquals(2, wheelCount(dialog));
        WheelView cities = wheel(dialog, 1);
        // The city wheel is moved off 0 first so that the reset checked below can be seen.
        cities.setCurrentItem(1);

        // Changing the first wheel refills the second with the new item's children and puts it
        // back at index 0.
        wheel(dialog, 0).setCurrentItem(1);
        assertEquals(0, cities.getCurrentItem());
        // Index 2 is the third city of the second province; the sure result joins the chosen
        // names, not their codes, with a | between them.
        cities.setCurrentItem(2);
        dialog.findViewById(R.id.wheel_view_sure).performClick();
        assertEquals("[浙江|温州]", results.toString());
        assertFalse(dialog.isShowing());

        JsonPickDialog other = new JsonPickDialog(activity);
        other.setData("{\"title\":\"t\",\"data\":[{\"name\":\"A\"}]}");
        other.setSelectResultListener(treeListener());
        other.show();
        // Cancel reports through onCancel and dismisses the dialog, just as sure does.
        other.findViewById(R.id.wheel_view_cancel).performClick();
        assertEquals("[浙江|温州, cancel]", results.toString());
        assertFalse(other.isShowing());

        // a later item with fewer levels: the deeper wheels empty and the result stops there
        JsonPickDialog shallow = new JsonPickDialog(activity);
        // A is three levels deep, while B has no value array.
        shallow.setData("{\"title\":\"t\",\"data\":[{\"name\":\"A\",\"value\":[{\"name\":\"A1\",\"value\":[{\"name\":\"A1a\"}]}]},{\"name\":\"B\"}]}");
        shallow.setSelectResultListener(treeListener());
        shallow.show();
        wheel(shallow, 0).setCurrentItem(1);
        shallow.findViewById(R.id.wheel_view_sure).performClick();
        assertEquals("[浙江|温州, cancel, B]", results.toString());
    }

    @Test
    public void arrayPickerDropsEmptyItemsAndDragGivesIndex() {
        JsonPickArrayDialog dialog = new JsonPickArrayDialog(activity);
        // Once the empty string and the string null are dropped, two items remain, at indexes 0
        // and 1.
        dialog.setItems(new String[]{"a", "", "b", "null"});
        dialog.setSelectResultListener(new JsonPickArrayDialog.SelectResultListener() {
            public void onSure(String result) { results.add(result); }
            public void onCancel() { results.add("cancel"); }
        });
        dialog.show();
        idle(500);
        WheelView wheel = wheel(dialog, 0);
        // The drags are sized from the wheel's height, so layout must have run first or every
        // distance would be zero.
        assertTrue(wheel.getHeight() > 0);

        // dragging up by three rows stops at the last item ("" and "null" are not shown)
        drag(wheel, -wheel.getHeight() * 3 / 5f, 50, 1000);
        assertEquals(1, wheel.getCurrentItem());
        // dragging down by less than half a row settles back
        drag(wheel, wheel.getHeight() / 15f, 50, 1000);
        assertEquals(1, wheel.getCurrentItem());
        dialog.findViewById(R.id.wheel_view_sure).performClick();
        // The result is the index of the chosen shown item, as text, not the item itself.
        assertEquals("[1]", results.toString());
    }

    @Test
    public void dayPickerOpensOnTodayAndClampsDays() {
        final JsonDatePickForDayDialog dialog = new JsonDatePickForDayDialog(activity);
        dialog.setResultListener(new JsonDatePickForDayDialog.SelectResultListener() {
            public void onCancel() { results.add("cancel"); }
            public void onSure(String result) { results.add(result); }
        });
        dialog.show();
        idle(500);
        // Wheel 1 picks the month and wheel 2 the day, as the steps below use them.
        assertEquals(3, wheelCount(dialog));
        dialog.findViewById(R.id.wheel_view_sure).performClick();
        // When no wheel has been touched, the result is today's date in yyyy-MM-dd.
        assertEquals("[" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "]", results.toString());

        JsonDatePickForDayDialog second = new JsonDatePickForDayDialog(activity);
        second.setResultListener(new JsonDatePickForDayDialog.SelectResultListener() {
            public void onCancel() { results.add("cancel"); }
            public void onSure(String result) { results.add(result); }
        });
        second.show();
        idle(500);
        // Index 0 is January and day index 30 is the 31st. Switching to February, at index 1, must
        // cut the day down to February's last day in the current year, 28 or 29.
        wheel(second, 1).setCurrentItem(0);
        wheel(second, 2).setCurrentItem(30);
        wheel(second, 1).setCurrentItem(1);
        Calendar feb = Calendar.getInstance();
        feb.set(feb.get(Calendar.YEAR), Calendar.FEBRUARY, 1);
        int last = feb.getActualMaximum(Calendar.DAY_OF_MONTH);
        second.findViewById(R.id.wheel_view_sure).performClick();
        // The check reads entry 1 because entry 0 holds the first dialog's result.
        assertEquals(feb.get(Calendar.YEAR) + "-02-" + last, results.get(1));
    }

    @Test
    public void monthPickerGivesYearAndMonth() {
        JsonDatePickForMonthDialog dialog = new JsonDatePickForMonthDialog(activity);
        dialog.setSelectResultListener(new JsonDatePickForMonthDialog.SelectResultListener() {
            public void onSure(String result) { results.add(result); }
            public void onCancel() { results.add("cancel"); }
        });
        dialog.show();
        idle(500);
        // There are two wheels, years first and then months.
        assertEquals(2, wheelCount(dialog));
        WheelView years = wheel(dialog, 0);
        // a slow drag up by one row moves one year, a fast one flings further
        drag(years, -years.getHeight() / 5f, 50, 1000);
        // Index 100 is the current year, as the next-year result below confirms, so one row up
        // gives 101.
        assertEquals(101, years.getCurrentItem());
        // The same distance with 5 ms steps and a 5 ms release is fast enough to fling past 102.
        drag(years, -years.getHeight() / 5f, 5, 5);
        assertTrue(years.getCurrentItem() > 102);
        years.setCurrentItem(101);
        dialog.findViewById(R.id.wheel_view_sure).performClick();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        // Year index 101 is next year, and the month wheel was left on the current month, so the
        // expected text is next year with this month.
        assertEquals("[" + new SimpleDateFormat("yyyy-MM").format(next.getTime()) + "]", results.toString());
    }

    @Test
    public void fingerDialogStates() {
        FingerDialog dialog = new FingerDialog(activity);
        dialog.show();
        TextView message = (TextView) dialog.findViewById(R.id.dialog_finger_text);
        View sure = dialog.findViewById(R.id.sureFingerBtn);
        String touch = activity.getString(R.string.widget_finger_dialog_text_touch);
        // A new dialog shows the touch prompt and keeps its sure button hidden.
        assertEquals(touch, message.getText().toString());
        assertEquals(View.GONE, sure.getVisibility());

        dialog.updateState(FingerDialog.errorState, "指纹不匹配");
        assertEquals("指纹不匹配", message.getText().toString());
        // An error message is replaced by the touch prompt within 1100 ms of looper time.
        idle(1100);
        assertEquals(touch, message.getText().toString());

        // setState shows the success text without any delay.
        dialog.setState(FingerDialog.successState);
        assertEquals(activity.getString(R.string.widget_finger_dialog_text_success), message.getText().toString());

        // Setting a listener is what makes the sure button and the lineFingerBtn view visible.
        dialog.setSureBtnListener(new View.OnClickListener() {
            public void onClick(View v) { results.add("sure"); }
        });
        assertEquals(View.VISIBLE, sure.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lineFingerBtn).getVisibility());
        sure.performClick();
        assertEquals("[sure]", results.toString());
    }
}
