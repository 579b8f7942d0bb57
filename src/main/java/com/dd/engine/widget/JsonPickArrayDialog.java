/*
 * Shows a bottom-sheet picker with one wheel of strings and reports the chosen position as a
 * decimal string. The constructor sets only the animation and outside-touch behavior; setItems
 * does the rest, cleaning the input with joinItems, adding the wheel to the layout and binding its
 * adapter. setItems therefore needs the content view bound first, since it adds the wheel to
 * wheelContainer. The inner adapter keeps the settled index in selectedIndex and draws that item
 * dark and the rest gray. Sure sends the index to the listener, cancel sends onCancel, and both
 * close the dialog.
 */
package com.dd.engine.widget;

import android.content.Context;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @Description: 单级选择器
 */
public class JsonPickArrayDialog extends BaseAnimDialog implements View.OnClickListener {

    private Context context;
    private LinearLayout wheelContainer;
    private TextView cancelView;
    private TextView sureView;
    /**
     * Only one wheel is built, and bindAdapter, onClick and the adapter all address it as
     * wheels.get(0).
     */
    private int wheelCount = 1;

    private ArrayList<WheelView> wheels = new ArrayList<>();
    private OnWheelChangedListener wheelChangedListener;

    /**
     * Index drawn in dark text; starts at 0, matching the wheel's first item.
     */
    int selectedIndex;
    /**
     * The cleaned list from joinItems, so its indexes can differ from those of the array the
     * caller passed in.
     */
    private String[] items;
    private boolean isScrolling = false;

    private SelectResultListener resultListener;

    public JsonPickArrayDialog(Context context) {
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
     * No wheels are created here; they are built only when setItems supplies the items.
     */
    private void initDialog(Context context) {
        setAnimType(AnimType.BOTTOM_ENTER_BOTTOM_EXIT);
        setCanceledOnTouchOutside(true);
        this.context = context;
    }

    private void bindViews(View contentView) {
        wheelContainer = (LinearLayout) contentView.findViewById(R.id.wheel_view_lay);
        cancelView = (TextView) contentView.findViewById(R.id.wheel_view_cancel);
        sureView = (TextView) contentView.findViewById(R.id.wheel_view_sure);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * nameArray must be non-null, and this must run after createContentView, because createWheels
     * adds the new wheel to wheelContainer.
     */
    public void setItems(String[] nameArray) {
        this.items = joinItems(nameArray);
        createWheels();
        bindAdapter();
    }

    private void createWheels() {
        wheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDate(wheels.get(0));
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

            wheelContainer.addView(wheelView);
            wheels.add(wheelView);
        }
    }

    private void bindAdapter() {
        // The adapter's constructor registers listeners on wheels.get(0), so createWheels has to
        // run before this line; both start at item 0, as selectedIndex does.
        DateArrayAdapter monthAdapter = new DateArrayAdapter(context, items, 0);
        wheels.get(0).setViewAdapter(monthAdapter);
        wheels.get(0).setCurrentItem(0);
        wheels.get(0).addChangingListener(wheelChangedListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wheel_view_sure) {
            if (resultListener != null) {
                // Sends the position in the cleaned items, not the text: input {"a", "", "b"} with
                // "b" picked gives "1", not "2".
                resultListener.onSure(wheels.get(0).getCurrentItem() + "");
            }
        } else if (v.getId() == R.id.wheel_view_cancel) {
            if (resultListener != null) {
                resultListener.onCancel();
            }
        }
        // Runs after either button, whether or not a listener is set.
        dismiss();
    }

    void updateDate(WheelView year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
    }

    private class DateArrayAdapter extends AppArrayWheelAdapter<String> {
        int currentPosition;
        int initialSelection;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.initialSelection = current;

            wheels.get(0).addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Mid-scroll changes are skipped; onScrollingFinished records the final index
                    // once the wheel stops.
                    if (!isScrolling) {
                        selectedIndex = wheels.get(0).getCurrentItem();
                        notifyDataChangedEvent();
                    }
                }
            });
            wheels.get(0).addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                    isScrolling = true;
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    isScrolling = false;
                    selectedIndex = wheels.get(0).getCurrentItem();
                    notifyDataChangedEvent();
                }
            });
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Holds only the index being drawn and is overwritten on every call.
            currentPosition = index;

            View view = super.getItem(index, cachedView, parent);

            // The item layout must contain a TextView with id country_name for this lookup and
            // cast to succeed.
            TextView textView = (TextView) view.findViewById(R.id.country_name);

            /*当前选中项字体为黑色，其余为灰色*/
            if (selectedIndex == currentPosition) {
                textView.setTextColor(context.getResources().getColor(R.color.app_black_333333));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.app_gray_9b9b9b));
            }
            return view;
        }
    }

    /**
     * 去掉空项和"null"项，其余用";"拼接后再拆分
     */
    private String[] joinItems(String[] nameArray) {
        // Example: {"a", "null", "b"} skips the middle entry and builds "a;b", which splits into
        // {"a", "b"}. A null entry counts as empty. When the last entry is skipped a trailing ";"
        // is left, and String.split drops the empty string after it. An entry that itself contains
        // ";" becomes several items. If every entry is skipped the result is {""}, one empty item,
        // not an empty array.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < nameArray.length; i++) {
            if(TextUtils.isEmpty(nameArray[i]) || "null".equals(nameArray[i]))continue;
            stringBuffer.append(nameArray[i]);
            if(i != nameArray.length-1){
                stringBuffer.append(";");
            }
        }
        return stringBuffer.toString().split(";");
    }
}
