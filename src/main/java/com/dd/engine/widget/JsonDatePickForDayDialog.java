/*
 * Date picker dialog that slides up from the bottom with three equal wheels for year, month and
 * day, and reports the pick as a year-MM-dd string. The base constructor inflates the layout and
 * binds the buttons first; initDialog then adds the wheels to that layout and fills them, starting
 * at today. Any change of the year or month wheel rebuilds the day wheel for that month's length.
 * The sure button reports the formatted date and the cancel button reports onCancel; both then
 * dismiss the dialog.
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
import com.dd.engine.widget.wheel.adapter.DayNumericWheelAdapter;
import com.dd.engine.widget.wheel.adapter.YearNumericWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日期选择
 */
public class JsonDatePickForDayDialog extends BaseAnimDialog implements View.OnClickListener {

    private OnWheelChangedListener changeListener;
    private int wheelCount = 3;//轮子个数为3个
    private LinearLayout wheelContainer;
    /**
     * Wheels in column order: index 0 is year, 1 is month and 2 is day, and setupWheelData relies
     * on this order.
     */
    private ArrayList<WheelView> wheels = new ArrayList<>();
    private WheelView yearWheel, monthWheel, dayWheel;
    private SelectResultListener resultListener;
    private Context context;
    private TextView cancelView, sureView;
    private String[] months;
    /**
     * Years shown by the year wheel, indexed like its items; onClick and updateDays map wheel
     * positions to years through it.
     */
    private ArrayList yearList;

    public void setResultListener(SelectResultListener listener) {
        this.resultListener = listener;
    }

    //选择结果回调
    public interface SelectResultListener {
        void onCancel();

        void onSure(String result);
    }

    public JsonDatePickForDayDialog(Context context) {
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

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_date_wheelview, null);

        bindViews(view);

        return view;
    }


    /**
     * initWheels needs wheelContainer, bound in createContentView during the base constructor, and
     * setupWheelData needs the wheels. This class's context must be set before both, since they
     * build views with it.
     */
    private void initDialog(Context context) {
        setAnimType(AnimType.BOTTOM_ENTER_BOTTOM_EXIT);
        // This overrides the base setting. A touch outside cancels the dialog.
        setCanceledOnTouchOutside(true);
        this.context = context;

        initWheels();

        setupWheelData();
    }

    //绑定视图
    private void bindViews(View view) {
        wheelContainer = (LinearLayout) view.findViewById(R.id.wheel_view_lay);
        cancelView = (TextView) view.findViewById(R.id.wheel_view_cancel);
        sureView = (TextView) view.findViewById(R.id.wheel_view_sure);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    //初始化轮子列表
    private void initWheels() {

        // Shared by the year and month wheels, so the day wheel is rebuilt from both whenever
        // either one moves.
        changeListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheel, monthWheel, dayWheel);

            }
        };

        for (int i = 0; i < wheelCount; i++) {
            WheelView wheel = new WheelView(context);
            //设置布局
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 600);
            // Zero width with weight 1 splits the container evenly among the three wheels; the
            // height is 600 pixels.
            params.weight = 1.0f;
            wheel.setLayoutParams(params);

            wheel.setId(i);
            wheel.setVisibleItems(5);
            wheelContainer.addView(wheel);
            wheels.add(wheel);
        }
    }

    //生成年list
    private ArrayList buildYearList() {
        Calendar calendar = Calendar.getInstance();
        int curId = calendar.get(Calendar.YEAR);
        ArrayList list = new ArrayList();
        // This gives 201 entries, from the current year minus 100 to the current year plus 100, so
        // index 100 is the current year. It must match the year adapter range.
        for (int i = 0; i <= 200; i++) { //前后各100年
            list.add(curId - 100 + i);
        }
        return list;
    }

    private void setupWheelData() {

        Calendar calendar = Calendar.getInstance();

        for (int index = 0; index < wheels.size(); index++) {
            if (index == 0) { //年

                yearWheel = wheels.get(index);

                int year = calendar.get(Calendar.YEAR);

                //设置数字轮
                YearNumericWheelAdapter   adapter        = new YearNumericWheelAdapter(context, year - 100, year + 100, null, yearWheel);

                // The adapter runs from year - 100 to year + 100, the same 201 values as
                // buildYearList, so item 100 is the current year.
                yearWheel.setViewAdapter(adapter);
                yearList = buildYearList();
                yearWheel.setCurrentItem(100); //设置当前项,年默认为今年

                yearWheel.addChangingListener(changeListener);

            } else if (index == 1) { //月份

                monthWheel = wheels.get(index);

                months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
                // Calendar months are 0-based, so currMonth is directly an index into months; for
                // example, 2 (March) gives "03".
                int currMonth = calendar.get(Calendar.MONTH); //月份从0开始
                // This must follow the monthWheel assignment, because the adapter's constructor
                // registers listeners on monthWheel.
                monthWheel.setViewAdapter(new DateArrayAdapter(context, months, currMonth));

                monthWheel.setCurrentItem(currMonth); //默认为当前月
                monthWheel.addChangingListener(changeListener);

            } else { //天

                dayWheel = wheels.get(index);

                // Year and month are already set here, so the day wheel gets the current month's
                // length before today is selected; the 15th, for example, is item 14.
                updateDays(yearWheel, monthWheel, dayWheel);

                int currDay = calendar.get(Calendar.DAY_OF_MONTH);
                dayWheel.setCurrentItem(currDay - 1);
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.wheel_view_sure) {
            if (resultListener != null) {
                // This produces year-MM-dd. For example, year index 100, month index 2 and day
                // index 4 give the current year followed by -03-05. The year list is the one built
                // with the wheels.
                String result = yearList.get(yearWheel.getCurrentItem()) + "-" + months[monthWheel.getCurrentItem()] + "-" + String.format("%02d", dayWheel.getCurrentItem() + 1);
                resultListener.onSure(result);
            }

        } else if (v.getId() == R.id.wheel_view_cancel) {
            if (resultListener != null) {
                resultListener.onCancel();
            }
        }
        // Both buttons close the dialog. dismiss does not go through cancel(), so the cancel
        // button reports onCancel only once.
        dismiss();
    }

    /**
     * Month adapter that draws the selected month dark and the others gray. Its listeners refresh
     * the colors when the month changes outside a scroll, and once more when a scroll ends, so
     * rows are not redrawn during the scroll.
     */
    private class DateArrayAdapter extends AppArrayWheelAdapter<String> {
        int currentMonth;
        int position;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentMonth = current;
            monthWheel.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if (!scrolling) {
                        selectedMonth = monthWheel.getCurrentItem();//改变月份
                        DateArrayAdapter.this.notifyDataChangedEvent();
                    }
                }
            });
            monthWheel.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                    scrolling = true;
                }

                public void onScrollingFinished(WheelView wheel) {
                    scrolling = false;
                    selectedMonth = monthWheel.getCurrentItem();
                    DateArrayAdapter.this.notifyDataChangedEvent();
                }
            });
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            position = index;

            //加载TextView
            View  view = super.getItem(index, cachedView, parent);
            // The item view from the base adapter must contain a TextView with id country_name.
            TextView textView = (TextView) view.findViewById(R.id.country_name);

            //设置颜色
            if (selectedMonth == position) {
                textView.setTextColor(context.getResources().getColor(R.color.app_black_333333));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.app_gray_9b9b9b));
            }
            
            return view;
        }
    }

    /**
     * Shared by the month adapter and its listeners; selectedMonth stays 0 until the month wheel
     * reports a change.
     */
    boolean scrolling = false; //是否在滚动
    int     selectedMonth;     //被选中的月份

    /**
     * 更新天数
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {

        Calendar calendar = Calendar.getInstance();
        // 先设为1号，避免切换月份时日期溢出到下个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The year is the one the wheel shows, from the year list built with the wheels.
        calendar.set(Calendar.YEAR, (Integer) yearList.get(year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Number of days in the shown month, for example 29 for February of a leap year.
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DayNumericWheelAdapter(context, 1, max, null, day));
        int curr = day.getCurrentItem();
        // Keeps the selected day where possible and otherwise moves to the last day. Day 31 (item
        // 30) switched to a 30-day month gives min(30, 31) - 1 = item 29, the 30th.
        int temp = Math.min(max, curr + 1) - 1; //不超过当月最大天数
        day.setCurrentItem(temp, true);
    }

}
