/*
 * Subclasses NumberPicker so that each child added through any of the three addView overloads
 * passes through setChildTextSize, which gives the picker's EditText input a text size of 15. A
 * separate reflection helper sets the selection divider height on a given picker.
 */
package com.obvifen.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * 自定义numberpicker 控制字体大小和分割线的高度
 *
 */
public class DatePicker extends NumberPicker {

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        setChildTextSize(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        setChildTextSize(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        setChildTextSize(child);
    }
    /**
     * 设置文字大小
     *
     * @param child
     */
    public void setChildTextSize(View child) {
        // setTextSize(float) works in scaled pixels, so 15 follows the user's font scale; children
        // that are not an EditText are left unchanged.
        if (child instanceof EditText) {
            ((EditText) child).setTextSize(15);
        }
    }

    public void setNumberPickerDividerColor(NumberPicker v) {
        Field pf;
        // Looks up the private field mSelectionDividerHeight declared on NumberPicker itself and
        // writes 5 into it on v, which need not be this picker; if no field has that name nothing
        // changes, and a failed write is only printed.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf1 : pickerFields) {
            if (pf1.getName().equals("mSelectionDividerHeight")) {
                pf = pf1;
                pf.setAccessible(true);
                try {
                    pf.set(v, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
