/*
 * EditText subclass with only the two-argument constructor, so it is built by XML inflation rather
 * than with a context alone.
 */
package com.next.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 调试页的地址输入框
 */
public class MyEditText extends EditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
