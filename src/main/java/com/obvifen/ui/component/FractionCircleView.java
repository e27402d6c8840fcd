/*
 * Shows a value as a gradient ring arc around a white disc, with the value printed as text over
 * the disc. Because max is 100, the arc acts as a percentage: the sweep is 360 * number / 100
 * degrees. setText updates the label and the arc together, while setProgress moves only the arc.
 * onMeasure sizes the view and rebuilds the paints, bounds and text position from the measured
 * width before any drawing.
 */
package com.obvifen.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.mivatia.ecg.OutPointsInfo;
import com.obvifen.R;
import com.obvifen.service.FitPatchService;

import java.util.concurrent.ExecutorService;

/**
 * 带分数的View
 */

public class FractionCircleView extends View {
    Paint paint,innerPaint,textPaint;
    RectF oval;
    LinearGradient linearGradient;
    private float number=0;
    /**
     * Fixed at 100 in the shown code, so setText(75) draws a 270-degree arc.
     */
    private float max=100;
    private int textSize=20;
    int verticalCenter,horizontalCenter,circleRadius;
    float textX,textY;
    private OutPointsInfo[] PointsData;
    private  float xBaseData ;

    private int mFraction =0;
    private int measuredWidth = 0, measuredHeight = 0;
    private Drawable circleIcon;

    private String text;
    protected FitPatchService fitPatchService;
    private ExecutorService drawServer = null;
    private int sum_point=0;
    private float[] oldVal = new float[1];
    int drawN = 0;
    private int intervalPix=0;

    private int wavePagePoint =0;    //波形中心线

    public double zengyi = 1;    //波形的增益

    public FractionCircleView(Context context) {
        super(context);
    }

    public FractionCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FractionCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FractionCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Moves only the arc; the label keeps whatever setText last stored.
     */
    public void setProgress(float number) {
        this.number = number;
        postInvalidate();
    }

    /**
     * A non-negative value is shown with Java's float formatting (75 shows as "75.0") and also
     * drives the arc. A negative value shows "----" and empties the arc.
     */
    public void setText(float value){
        if (value >= 0) {
            text = String.valueOf(value);
            number = value;
        } else {
            text = "----";
            number = 0;
        }

        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec size for EXACTLY and AT_MOST and falls back to 200 px for UNSPECIFIED; the
        // height is measured but the drawing below is laid out from the width only.
        measuredWidth = measure(widthMeasureSpec);
        measuredHeight = measure(heightMeasureSpec);
        intervalPix = 2;
        wavePagePoint = measuredWidth/2;
        setMeasuredDimension(measuredWidth, measuredHeight);
        init();
    }

    private int measure(int origin) {
        int result = 200;
        int mode = MeasureSpec.getMode(origin);
        int value = MeasureSpec.getSize(origin);

        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                result = 200;
                break;
            default:
                result = value;
                break;
        }
        return result;
    }

    private void init() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Inset by 20 px with a 10 px stroke, so this ring is thinner than its track-style
        // counterpart and sits 15 px from the edge.
        oval = new RectF(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20);
        linearGradient = new LinearGradient(
                20,
                20,
                getMeasuredWidth() - 20,
                getMeasuredWidth() - 20,
                getResources().getColor(R.color.measure_circle_end_color),
                getResources().getColor(R.color.measure_circle_start_color),
                Shader.TileMode.REPEAT
        );

        paint.setShader(linearGradient);
        paint.setStrokeWidth(10);

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(Color.WHITE);
        innerPaint.setStyle(Paint.Style.FILL);
        verticalCenter = measuredWidth / 2;
        horizontalCenter = measuredWidth / 2;
        // For a width of 300, the ring's inner stroke edge is at 130 - 5 = 125 and the disc radius
        // is 110, which leaves a 15 px gap between them.
        circleRadius = measuredWidth/2 - 40;


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // The text scales with the view: a width of 300 gives a size of 37 and, with integer
        // division, textX = 150 - 18 = 132. Text starts half a text size left of centre, so longer
        // labels such as "75.0" extend to the right of centre.
        textSize = getMeasuredWidth()/8;
        textPaint.setTextSize(textSize);
        textX = getMeasuredWidth()/2 - textSize/2;
        // This is the text baseline, so glyphs sit above the disc's centre.
        textY = getMeasuredWidth()/2;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float arithmetic keeps fractions: number 37.5 gives a 135-degree sweep.
        canvas.drawArc(oval, -90, 360 * number / max, false, paint);
        canvas.drawCircle(horizontalCenter,verticalCenter,circleRadius,innerPaint);
        // Writes the placeholder back into the field, so the "--" stays until setText replaces it.
        // This covers drawing before setText has been called.
        if (TextUtils.isEmpty(text)) {
            text = "--";
        }
        canvas.drawText(text,textX,textY,textPaint);
    }

}
