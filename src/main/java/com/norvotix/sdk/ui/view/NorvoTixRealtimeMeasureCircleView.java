/*
 * Draws a white ring around a gradient-filled disc, using the same measure-then-init sequence as
 * the fast gauge: onMeasure fixes the size and calls init, which builds the paints, bounds and
 * centre that onDraw uses. A step counter starts at -90 and advances by 10 on each setProgress
 * call. onDraw wraps it back to -90 once it reaches 270. setProgress and setText request a redraw
 * through postInvalidate.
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

public class NorvoTixRealtimeMeasureCircleView extends View {
    public static final String TAG = "MeasureCircleView";
    int circleRadius, horizontalCenter, verticalCenter;
    /**
     * Receives the current step on each draw.
     */
    float startAngle;
    RectF ovalWhite, oval;
    Paint paint, innerPaint;
    LinearGradient linearGradient, innerLinearGradient;

    public NorvoTixRealtimeMeasureCircleView(Context context) {
        super(context);
    }

    public NorvoTixRealtimeMeasureCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorvoTixRealtimeMeasureCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NorvoTixRealtimeMeasureCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Counter in degrees that cycles from -90 up to 270 in steps of 10.
     */
    private int step = -90;
    private int max = 360;
    private int measuredWidth = 0, measuredHeight = 0;

    /**
     * Adds 10 on each call regardless of the argument; 36 calls take it from -90 to 270.
     */
    public void setProgress(int step) {
        this.step = this.step + 10;
        postInvalidate();
    }

    private String text;

    /**
     * Negative values are stored as the placeholder "--", anything else as its decimal digits.
     */
    public void setText(int text) {
        if (text >= 0)
            this.text = text + "";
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
        int result;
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
     * Runs on each measure pass and replaces every paint and shader. Both bounds are a square
     * inset 20 px and sized from the width alone. The ring paint ends up white with a 20 px stroke
     * and round joins.
     */
    private void init() {

        paint = new Paint();
        paint.setAntiAlias(true);  //抗锯齿
        paint.setStyle(Paint.Style.STROKE);   //空心圆
        paint.setStrokeWidth(20);  //宽度
        paint.setColor(Color.WHITE);  //画笔颜色
        ovalWhite = new RectF(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20);
        oval = new RectF(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20);
        paint.setColor(Color.WHITE);
        linearGradient = new LinearGradient(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20, getResources().getColor(R.color.norvotix_measure_circle_inner_color_end),
                getResources().getColor(R.color.norvotix_measure_circle_inner_color_start),
                Shader.TileMode.REPEAT);
        paint.setStrokeWidth(20);  //宽度
        paint.setStrokeJoin(Paint.Join.ROUND);
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true); //去除锯齿
        innerLinearGradient = new LinearGradient(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20, getResources().getColor(R.color.norvotix_measure_circle_inner_color_start),
                getResources().getColor(R.color.norvotix_measure_circle_inner_color_end),
                Shader.TileMode.REPEAT);
        innerPaint.setShader(innerLinearGradient);
        innerPaint.setStyle(Paint.Style.FILL);

        verticalCenter = measuredWidth / 2;
        horizontalCenter = measuredWidth / 2;
        // The disc radius is half the width less 40, so a 200 px view gives a centre of 100 and a
        // radius of 60.
        circleRadius = measuredWidth / 2 - 20 * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(ovalWhite, 0, 360, false, paint);
        startAngle = step;
        canvas.drawArc(oval, 0, 360, false, paint);
        // The test uses >= so that a step which passed 270 between two frames also wraps. For
        // example, 260 → 270 → 280 without a draw still resets to -90 on the next frame.
        if(step>=270){
            step = -90;
        }

        canvas.drawCircle(horizontalCenter, verticalCenter, circleRadius, innerPaint);
    }
}
