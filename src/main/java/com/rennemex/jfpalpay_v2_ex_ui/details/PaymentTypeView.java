/*
 * Builds a vertical grid of payment-type buttons from a comma-separated list of type numbers and
 * reports clicks to one listener. initView parses the list and picks a column count of at most
 * three. It sizes the items from the screen width, then fills FrameLayout rows, placing each
 * button with a computed left margin. Each button's id is its type number, which fillLabels maps
 * to a label, so the listener tells choices apart by id alone.
 */
package com.rennemex.jfpalpay_v2_ex_ui.details;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.jfpalpay_v2_ui.util.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付方式选择控件.
 */
public class PaymentTypeView extends LinearLayout implements View.OnClickListener
{

    interface PaymentTypeListener
    {
        /**
         * 用户选择交易方式.
         * @param view 触发事件的按钮
         */
        void onPaymentTypeSelected(View view);
    }

    /**
     * Maps type numbers 0–5 to button labels; fillLabels fills it before any buttons are made.
     */
    private Map<Integer, String> labels = new HashMap<>();
    private String[] payTypes;
    private int screenWidth = 0;
    private int spacing = 0;
    private int horizontalGap = 0;
    private int itemWidth = 0;
    private PaymentTypeListener typeListener = null;
    private int columnIndex = 0;
    /**
     * This stays 3 unless a valid list has one to three entries.
     */
    private int columnsPerRow = 3;// 每行项数
    private int rowCount = 0;
    private FrameLayout[] buttonRows;
    private float textSize = 16;


    /**
     * 支付方式选择菜单.
     * @param context 上下文
     * @param types 各类支付方式组合
     */
    public PaymentTypeView(Context context, String types)
    {
        super(context);
        initView(context, types);
    }

    /**
     * 设置样式.
     * @param button 界面控件
     * @param params 样式
     * @return 处理后的控件
     */
    private TextView styleButton(TextView button, FrameLayout.LayoutParams params)
    {
        // Each button gets its own rounded rectangle, with fill and border in the same color.
        GradientDrawable defaultGrad = new GradientDrawable();
        defaultGrad.setStroke(1, Color.parseColor("#56b0d4"));
        defaultGrad.setColor(Color.parseColor("#56b0d4"));
        defaultGrad.setCornerRadius(10);
        defaultGrad.setShape(GradientDrawable.RECTANGLE);

        button.setTextColor(Color.parseColor("#FFFFFFFF"));
        button.setGravity(Gravity.CENTER);
        button.setTextSize(textSize);
        button.setLayoutParams(params);

        ScreenUtil.setViewBackground(button, defaultGrad);

        return button;
    }

    private void fillLabels()
    {
        labels.put(0, "微信支付");
        labels.put(1, "刷卡支付");
        labels.put(2, "NFC 支付");
        labels.put(3, "支付宝支付");
        labels.put(4, "银联支付");
        labels.put(5, "银联二维码");
    }

    private void initView(Context context, String types)
    {
        setOrientation(VERTICAL);

        try {
            // A null types string, or an entry that is not a number, throws and falls back to the
            // single type "1". Spaces around the commas are dropped.
            payTypes = types.replace(" ", "").split(",");
            for (String type : payTypes) {
                Integer.parseInt(type);
            }
            // Examples: "0,1" gives two columns; "0,1,2,3,4" keeps three columns, so the grid has
            // two rows.
            if (payTypes.length > 0 && payTypes.length <= 3) {
                columnsPerRow = payTypes.length;
            }
        }
        catch (Exception e) {
            // In this fallback columnsPerRow is still 3, so the single button takes a third of the
            // width.
            payTypes = new String[]{"1"};
        }

        /* 计算每个界面控件尺寸 */
        int screenSize[] = ScreenUtil.getScreenSize((Activity)context);
        screenWidth = screenSize[0];
        // The third element of the screen-size array sets the vertical spacing, and half of it
        // sets the horizontal gap.
        spacing = screenSize[2];
        horizontalGap = spacing * 1 / 2;
        // Integer division. Example: a width of 1080 with a gap of 20 and 3 columns gives (1080 -
        // 80) / 3 = 333.
        itemWidth = (screenWidth - (1 + columnsPerRow) * horizontalGap) / columnsPerRow;

        fillLabels();

        FrameLayout.LayoutParams buttonRowLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //  根据每行固定项数动态设计
        int totalRow = payTypes.length;
        if (totalRow > 0) {
            // Ceiling division: 5 types in 3 columns gives 5 / 3 + 1 = 2 rows.
            rowCount = (totalRow % columnsPerRow == 0) ? totalRow / columnsPerRow : totalRow / columnsPerRow + 1;
            buttonRows = new FrameLayout[rowCount];
            // Item height is 16 × 2.5 = 40 dp, converted to pixels.
            int itemHeight = ScreenUtil.dpToPx(context, (int)(textSize * 2.5));
            /* 每一行控件 */
            for (int i = 0, index = 0; i < rowCount; i++) {
                buttonRows[i] = new FrameLayout(context);
                buttonRows[i].setLayoutParams(buttonRowLayoutParams);
                // columnIndex starts again on each row, while index carries on through payTypes
                // across rows.
                columnIndex = 0;
                for (int j = 0; j < columnsPerRow && index < totalRow; j++, index++) {
                    /* 控件 */
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // With a gap of 20 and an item width of 333, the columns start at 20, 373 and
                    // 726.
                    layoutParams.leftMargin = horizontalGap * (columnIndex + 1) + columnIndex * itemWidth;
                    layoutParams.topMargin = spacing / 2;
                    layoutParams.height = itemHeight;

                    columnIndex++;

                    /* 标签. */
                    TextView button = new TextView(context);
                    button.setGravity(Gravity.CENTER);
                    // Every entry is a number here. A number outside 0–5 gets no label.
                    button.setText(labels.get(Integer.parseInt(payTypes[index])));
                    // A type listed twice gives two buttons with the same id.
                    button.setId(Integer.parseInt(payTypes[index]));
                    button.setOnClickListener(this);
                    /* 整理按钮样式 */
                    button = styleButton(button, layoutParams);
                    buttonRows[i].addView(button);
                }

                this.addView(buttonRows[i]);
            }
        }
    }

    /**
     * 设置交易方式回调接口.
     */
    public PaymentTypeView setTypeListener(PaymentTypeListener typeListener)
    {
        this.typeListener = typeListener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Clicks that come before setTypeListener is called are dropped.
        if (null != this.typeListener) {
            typeListener.onPaymentTypeSelected(v);
        }
    }
}
