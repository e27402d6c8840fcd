/*
 * Draws a circular progress gauge: a white ring, a gradient arc over it that sweeps clockwise from
 * the top in proportion to step over max, and a gradient-filled disc inside. onMeasure fixes the
 * size and then calls init, which builds the paints, bounds and centre from the measured width, so
 * onDraw relies on a measure pass having run first. setProgress and reset change the arc state and
 * request a redraw through postInvalidate.
 */
package com.norvotix.sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.obvifen.R;

public class NorvoTixFastMeasureCircleView extends View {

    /**
     * Current step; it only shows as an arc while isTesting is true.
     */
    private int number = 0;
    /**
     * Divisor for the sweep angle; it must be nonzero whenever isTesting is true, because onDraw
     * divides by it.
     */
    private int max = 600;
    private int measuredWidth = 0, measuredHeight = 0;
    private RectF ovalWhite, oval;
    private int horizontalCenter, verticalCenter, circleRadius;
    private Paint paint, ovalPaint, innerPaint;
    private LinearGradient linearGradient, innerLinearGradient;

    public NorvoTixFastMeasureCircleView(Context context) {
        super(context);
    }

    public NorvoTixFastMeasureCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorvoTixFastMeasureCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NorvoTixFastMeasureCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private String text;
    /**
     * Turns true on the first positive step and stays true until reset, so a later setProgress(0,
     * max) draws a zero-length arc rather than hiding the arc.
     */
    boolean isTesting = false;
    public void setProgress(int step, int max) {
        this.number = step;
        this.max = max;
        postInvalidate();
        if(number>0){
            isTesting = true;
        }
    }



    /**
     * Negative values are stored as the placeholder "--", anything else as its decimal digits.
     */
    public void setText(int text) {
        if(text>=0)
            this.text = text+"";
        else
            this.text = "--";
        postInvalidate();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = measure(widthMeasureSpec);
        measuredHeight = measure(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        init();
    }

    /**
     * Returns the parent's size for EXACTLY and AT_MOST, and 200 px when the parent gives no
     * constraint.
     */
    private int measure(int defaultSize) {
        int result = 0;
        int specMode = MeasureSpec.getMode(defaultSize);
        int specSize = MeasureSpec.getSize(defaultSize);

        if (specMode == MeasureSpec.UNSPECIFIED) // 没有给定大小,则给一个大小
        {
            result = 200;
        } else {
            result = specSize;
        }
        return result;
    }
    /**
     * Runs on every measure pass and rebuilds all paints and shaders. Both bounds are a square
     * inset 20 px, sized from the width only; with a 200 px width the 20 px stroke is centred on
     * radius 80 and covers radius 70 to 90.
     */
    private void init() {

        paint = new Paint();
        paint.setAntiAlias(true);  //抗锯齿
        paint.setStyle(Paint.Style.STROKE);   //空心圆
        paint.setStrokeWidth(20);  //宽度
        paint.setColor(Color.WHITE);  //画笔颜色
        ovalPaint = new Paint();
        ovalPaint.setAntiAlias(true);  //抗锯齿
        ovalPaint.setStyle(Paint.Style.STROKE);   //空心圆
        ovalPaint.setStrokeWidth(20);  //宽度
        ovalWhite = new RectF(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20);
        oval = new RectF(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20);
        // The ring's diagonal gradient runs from the end colour to the start colour, the reverse
        // of the disc's gradient below.
        linearGradient = new LinearGradient(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20, getResources().getColor(R.color.norvotix_measure_circle_inner_color_end),
                getResources().getColor(R.color.norvotix_measure_circle_inner_color_start),
                Shader.TileMode.REPEAT);
        ovalPaint.setShader(linearGradient);
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true); //去除锯齿
        innerLinearGradient = new LinearGradient(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20, getResources().getColor(R.color.norvotix_measure_circle_inner_color_start),
                getResources().getColor(R.color.norvotix_measure_circle_inner_color_end),
                Shader.TileMode.REPEAT);
        innerPaint.setShader(innerLinearGradient);
        innerPaint.setStyle(Paint.Style.FILL);

        verticalCenter = measuredWidth / 2;
        horizontalCenter = measuredWidth / 2;
        // A 200 px width gives a centre of 100 and a disc radius of 60, which leaves a 10 px gap
        // inside the ring.
        circleRadius = measuredWidth / 2 - 20 * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(ovalWhite, -90, 360, false, paint);

        if(isTesting){
            // Integer arithmetic: step 150 of 600 gives 360*150/600 = 90 degrees, a quarter turn
            // from twelve o'clock. Multiplying before dividing keeps small fractions from
            // truncating to zero.
            canvas.drawArc(oval, -90, 360 * number / max, false, ovalPaint);
        }

        canvas.drawCircle(horizontalCenter, verticalCenter, circleRadius, innerPaint);
    }

    /**
     * Clears the step and hides the arc; max keeps its last value.
     */
    public void reset() {
        this.number =0;
        isTesting =false;
        postInvalidate();
    }
}
