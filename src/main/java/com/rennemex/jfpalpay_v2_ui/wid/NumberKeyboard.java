/*
 * Numeric keypad built in code as four rows of three equal-width keys, laid out from a ten-digit
 * string. Clicks reach an OnKeyClickListener either as a delete or as a digit together with its
 * position in the layout.
 */
package com.rennemex.jfpalpay_v2_ui.wid;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 乱序数字键盘：按键盘数据的顺序排列数字键；键的 id 为数字，tag 为它在排列中的位置
 */
public class NumberKeyboard extends LinearLayout implements View.OnClickListener {

    public interface OnKeyClickListener {
        void onDelete();

        void onKeyClick(View keyView, String keyValue, int layout);
    }

    private OnKeyClickListener listener;
    private View deleteKey;

    /** keyboardData：十个数字的排列，如 "3718092546"（空则按 1-9、0） */
    public NumberKeyboard(Activity activity, String keyboardData) {
        super(activity);
        setOrientation(VERTICAL);
        // Null or anything shorter than ten characters falls back to the ordered layout 1 2 3 / 4
        // 5 6 / 7 8 9 / blank 0 delete; characters past the tenth are ignored.
        String digits = keyboardData == null || keyboardData.length() < 10 ? "1234567890" : keyboardData;
        LinearLayout row = null;
        for (int i = 0; i < 12; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(activity);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView key = new TextView(activity);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(22);
            key.setPadding(0, 24, 0, 24);
            key.setTextColor(Color.parseColor("#FF212121"));
            key.setBackgroundColor(Color.parseColor(i % 2 == 0 ? "#FFF5F5F5" : "#FFEEEEEE"));
            // 9 号位留空，10 号位为第十个数字，11 号位为删除键
            int position = i < 9 ? i : i - 1;
            if (i == 11) {
                key.setText("删除");
                deleteKey = key;
                key.setOnClickListener(this);
            } else if (i != 9) {
                char digit = digits.charAt(position);
                key.setText(String.valueOf(digit));
                // The id is the digit's value, and onClick sends it back as the key-value string.
                key.setId(digit - '0');
                key.setTag(position);
                key.setOnClickListener(this);
            }
            // Width 0 with weight 1 splits each row into three equal columns; the blank cell 9
            // still takes its column but has no listener.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Distinct from View.setOnClickListener; until this is called, or after null is passed, key
     * clicks do nothing.
     */
    public void setOnclickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == deleteKey) {
            listener.onDelete();
        } else {
            // The layout argument is the digit's position in keyboardData, read back from the tag.
            listener.onKeyClick(v, String.valueOf(v.getId()), (Integer) v.getTag());
        }
    }
}
