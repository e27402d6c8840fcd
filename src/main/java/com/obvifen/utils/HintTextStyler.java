/*
 * Holds an EditText with a hint color and a hint size. applyHintStyle sets the hint color on the
 * field and wraps the current hint in a size span measured in sp.
 */
package com.obvifen.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

/**
 *
 * 统一边框提示样式
 */
public class HintTextStyler {


    private EditText editText;
    private int hintColor; // 设置样式颜色
    private int hintTextSize;



    public HintTextStyler(EditText editText, int hintColor,int hintTextSize) {
        this.editText = editText;
        this.hintColor = hintColor;
        this.hintTextSize = hintTextSize;

    }

    /**
     * The no-argument form leaves editText unset, so applyHintStyle then throws.
     */
    public  HintTextStyler() {


    }

    public void applyHintStyle() {
        CharSequence hint = editText.getHint();
        // SpannableString needs a non-null hint, so the field must have a hint before this runs.
        SpannableString ss = new SpannableString(hint);

        // 设置文字大小（sp）
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(hintTextSize, true);
        // 设置颜色

        editText.setHintTextColor(hintColor

        );

        // 应用样式到Hint文本
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }
}
