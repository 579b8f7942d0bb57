/*
 * Shows a bottom-sheet picker with two wheels, years and two-digit months, and reports the choice
 * as a "year-month" string. The constructor builds both wheels and their adapters through
 * initDialog, which adds them to wheelContainer, so bindViews must already have run on the
 * inflated layout. The year wheel spans the current year plus or minus 100 and starts in the
 * middle, and the month wheel starts on the current month. The inner adapter keeps the settled
 * month index in selectedMonth, a field of the outer class, and draws that item dark and the
 * others gray. The sure button sends the string to the listener, the cancel button sends onCancel,
 * and both close the dialog.
 */
package com.dd.engine.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.engine.R;
import com.dd.engine.widget.wheel.OnWheelChangedListener;
import com.dd.engine.widget.wheel.OnWheelScrollListener;
import com.dd.engine.widget.wheel.WheelView;
import com.dd.engine.widget.wheel.adapter.AppArrayWheelAdapter;
import com.dd.engine.widget.wheel.adapter.YearNumericWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @Description: 月份选择器
 */
public class JsonDatePickForMonthDialog extends BaseAnimDialog implements View.OnClickListener {

    /**
     * Stored before the wheels are built; used to create the WheelViews and adapters and to look
     * up text colors.
     */
    private Context context;
    private LinearLayout wheelContainer;
    private TextView cancelView;
    private TextView sureView;
    /**
     * Fixed at two: index 0 becomes the year wheel and index 1 the month wheel in
     * bindWheelAdapters.
     */
    private int wheelCount = 2;

    private ArrayList<WheelView> wheels = new ArrayList<>();
    /**
     * One listener shared by both wheels; any year or month change calls updateDate.
     */
    private OnWheelChangedListener wheelChangedListener;
    private WheelView yearWheel;
    private WheelView monthWheel;

    /**
     * Index of the month drawn in dark text. It starts at 0 and is set from the month wheel by the
     * adapter's listeners.
     */
    int selectedMonth;
    /**
     * Labels shown on the month wheel and also the month part of the result; index 0 is "01",
     * matching the zero-based Calendar.MONTH.
     */
    private String[] months;
    /**
     * True between the month wheel's scroll start and finish, so the change listener skips the
     * intermediate steps.
     */
    private boolean isScrolling = false;

    private SelectResultListener resultListener;
    /**
     * The 201 years built alongside the year wheel; its index matches the year wheel's current
     * item, which onClick relies on.
     */
    private ArrayList yearList;

    public JsonDatePickForMonthDialog(Context context) {
        super(context);
        initDialog(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // A touch outside or the back key cancels the dialog; the listener hears of it as from the
    // cancel button.
    @Override
    public void cancel() {
        if (resultListener != null) {
            resultListener.onCancel();
        }
        super.cancel();
    }

    public interface SelectResultListener {
        void onSure(String result);

        void onCancel();
    }

    public void setSelectResultListener(SelectResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View createContentView() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_date_wheelview, null);
        bindViews(contentView);
        return contentView;
    }

    /**
     * Order matters: context must be stored before createWheels builds WheelViews with it, and the
     * wheels must exist before bindWheelAdapters picks them by index.
     */
    private void initDialog(Context context) {
        setAnimType(AnimType.BOTTOM_ENTER_BOTTOM_EXIT);
        setCanceledOnTouchOutside(true);
        this.context = context;
        createWheels();
        bindWheelAdapters();
    }

    private void bindViews(View contentView) {
        wheelContainer = (LinearLayout) contentView.findViewById(R.id.wheel_view_lay);
        cancelView = (TextView) contentView.findViewById(R.id.wheel_view_cancel);
        sureView = (TextView) contentView.findViewById(R.id.wheel_view_sure);


        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }


    /**
     * Each wheel is 600 pixels tall with width 0 and weight 1, so the two wheels share the
     * container width equally; their view ids are the loop indexes 0 and 1.
     */
    private void createWheels() {
        wheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDate(yearWheel, monthWheel);
            }
        };

        for (int i = 0; i < wheelCount; i++) {
            WheelView wheelView = new WheelView(context);
            int itemHeight = 600;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, itemHeight);
            layoutParams.weight = 1;
            wheelView.setLayoutParams(layoutParams);
            wheelView.setId(i);
            wheelView.setVisibleItems(5);

            // wheelContainer is null until bindViews runs, so this step depends on the content
            // view having been created first.
            wheelContainer.addView(wheelView);
            wheels.add(wheelView);
        }
    }

    // Same range as the year wheel: current year -100 .. +100
    private ArrayList createYearList() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        ArrayList yearList = new ArrayList();
        // i runs from 0 to 200 inclusive, giving 201 years; with current year Y, index 0 is Y-100,
        // index 100 is Y and index 200 is Y+100.
        for (int i = 0; i <= 200; i++) {
            yearList.add(currentYear - 100 + i);
        }
        return yearList;
    }

    private void bindWheelAdapters() {
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < wheels.size(); i++) {
            if (i == 0) {
                // Year
                yearWheel = wheels.get(i);
                int currentYear = calendar.get(Calendar.YEAR);
                yearWheel.setViewAdapter(new YearNumericWheelAdapter(context, currentYear - 100, currentYear + 100, null, yearWheel));
                yearList = createYearList();
                // Index 100 is the current year in both the adapter's range and yearList.
                yearWheel.setCurrentItem(100);
                yearWheel.addChangingListener(wheelChangedListener);
            } else if (i == 1) {
                // Month
                monthWheel = wheels.get(i);
                // Zero-based, so it indexes months directly; for example, March gives 2 and the
                // wheel shows "03".
                int currentMonth = calendar.get(Calendar.MONTH);
                months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
                // monthWheel must already be assigned above, because the adapter's constructor
                // registers its listeners on it.
                DateArrayAdapter monthAdapter = new DateArrayAdapter(context, months, currentMonth);
                monthWheel.setViewAdapter(monthAdapter);
                monthWheel.setCurrentItem(currentMonth);
                monthWheel.addChangingListener(wheelChangedListener);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wheel_view_sure) {
            if (resultListener != null) {
                // For example, year index 100 with month index 2 gives "<current year>-03". The
                // year list is the one built with the wheels.
                resultListener.onSure(yearList.get(yearWheel.getCurrentItem()) + "-" + months[monthWheel.getCurrentItem()]);
            }
        } else if (v.getId() == R.id.wheel_view_cancel) {
            if (resultListener != null) {
                resultListener.onCancel();
            }
        }
        // Runs after every click, including a sure tap when no listener is set.
        dismiss();
    }

    void updateDate(WheelView year, WheelView month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
    }

    /**
     * Month-wheel adapter that colors the item at selectedMonth dark and the rest gray; it hooks
     * its own change and scroll listeners onto monthWheel when constructed.
     */
    private class DateArrayAdapter extends AppArrayWheelAdapter<String> {
        int currentPosition;
        int initialSelection;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.initialSelection = current;

            monthWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Changes during a drag or fling are ignored here; the final index is taken in
                    // onScrollingFinished instead.
                    if (!isScrolling) {
                        selectedMonth = monthWheel.getCurrentItem();
                        notifyDataChangedEvent();
                    }
                }
            });
            monthWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                    isScrolling = true;
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    isScrolling = false;
                    // Records where the wheel came to rest, the one point where a scroll updates
                    // selectedMonth.
                    selectedMonth = monthWheel.getCurrentItem();
                    notifyDataChangedEvent();
                }
            });
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Holds only the index being drawn and is overwritten on every call.
            currentPosition = index;

            View view = super.getItem(index, cachedView, parent);

            // The item layout from the base adapter must contain a TextView with id country_name,
            // or this lookup and cast fail.
            TextView textView = (TextView) view.findViewById(R.id.country_name);

            /*当前选中项字体为黑色，其余为灰色*/
            if (selectedMonth == currentPosition) {
                textView.setTextColor(context.getResources().getColor(R.color.app_black_333333));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.app_gray_9b9b9b));
            }
            return view;
        }
    }
}
