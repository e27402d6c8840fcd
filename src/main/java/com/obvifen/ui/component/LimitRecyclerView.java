/*
 * Caps a RecyclerView's size so a list nested inside a scrolling parent stops growing at a set
 * height or width. When maxHeight or maxWidth is positive, onMeasure replaces that dimension's
 * measure spec with an AT_MOST spec of the cap before RecyclerView measures normally. Content
 * smaller than the cap shrinks the view, and larger content scrolls inside it. The limits come
 * from layout attributes or from the setters, and a limit of 0 leaves the parent's spec untouched.
 */
package com.obvifen.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.obvifen.R;

/**
 * 自定义RecyclerView，用于限制ScrollView下RecyclerView的高度
 *
 */

public class LimitRecyclerView extends RecyclerView {
    public static final String TAG = "LimitRecyclerView";

    /**
     * 默认高度
     */
    private int defaultHeight = 0;

    /**
     * 默认宽度
     */
    private int defaultWidth = 0;

    /**
     * 最大高度
     */
    private int maxHeight = 0;

    /**
     * 最大宽度
     */
    private int maxWidth = 0;

    /**
     * 测量后的高度
     */
    private int measureHeight;

    /**
     * 测量后的宽度
     */
    private int measureWidth;


    /**
     * Reads no attributes, so both limits stay 0 until a setter is called.
     */
    public LimitRecyclerView(Context context) {
        super(context);
    }

    public LimitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    public LimitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * 读取属性配置并输出初始的最大高度和最大宽度
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    private void initialize(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LimitRecyclerView);
        // A missing attribute reads as 0, which disables that limit.
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.LimitRecyclerView_maxHeight, 0);
        maxWidth = typedArray.getDimensionPixelSize(R.styleable.LimitRecyclerView_maxWidth, 0);
        // TypedArray instances are pooled, so recycle must follow once the values are read.
        typedArray.recycle();
        Log.i(TAG, "Init maxHeight = " + maxHeight + ",maxWidth=" + maxWidth);
    }

    /**
     * 设置最大高度值
     *
     * @param maxHeight 最大高度
     */
    public void setMaxHeight(int maxHeight) {
        // requestLayout makes the new cap take effect on the next measure pass.
        this.maxHeight = maxHeight;
        Log.i(TAG, "setMaxHeight maxHeight=" + maxHeight);
        requestLayout();
    }

    /**
     * 设置最大宽度值
     *
     * @param maxWidth 最大宽度
     */
    public void setMaxWidth(int maxWidth) {
        // Same as setMaxHeight: the new width cap applies on the next layout pass.
        this.maxWidth = maxWidth;
        Log.i(TAG, "setMaxWidth maxWidth=" + maxWidth);
        requestLayout();
    }

    /**
     * 设置了最大尺寸时，将widthMeasureSpec和heightMeasureSpec改为以最大尺寸为上限，再进行正常的测量
     *
     * @param widthMeasureSpec  系统传进来的宽度
     * @param heightMeasureSpec 系统传进来的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // The cap replaces the parent's spec rather than combining with it. With maxHeight
            // 400, a match_parent height in a 1000 px parent becomes at most 400, and a parent
            // offering at most 300 still yields a spec of at most 400.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        if (maxWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These values are only logged; the view's actual size is whatever super.onMeasure set
        // from the adjusted specs.
        measureWidth = measureSize(widthMeasureSpec, defaultWidth);
        measureHeight = measureSize(heightMeasureSpec, defaultHeight);
        // Read only for the log line below.
        int mMaxHeight = (int) getResources().getDimension(R.dimen.event_list_height);
        Log.i(TAG, "measureWidth=" + measureWidth + ",measureHeight=" + measureHeight + ",mMaxHeight=" + mMaxHeight);
    }

    /**
     * 测量高度或宽度
     *
     * @param measureSpec 为MeasureSpec类的一个32位的整型。32位分为前2位和后30位，前2位模式位，后30位为大小位。
     * @param defaultSize 默认值
     * @return 返回大小位的值
     * 先通过getMode(measureSpec)来获取模式，在通过getSize(measureSpec)来获取大小，最后结合模式与大小进行对应的计算与设置。
     */
    private int measureSize(int measureSpec, int defaultSize) {
        // EXACTLY and AT_MOST both return the spec size. UNSPECIFIED returns defaultSize, which is
        // 0 for both dimensions here.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = defaultSize;

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

}
