/*
 * Draws a circular progress gauge: a full white ring as the track, a gradient arc that starts at
 * 12 o'clock and sweeps clockwise over number/max of the circle, and a gradient-filled disc inside
 * the ring. The paints, bounds and centre are rebuilt from the measured width on every onMeasure,
 * so onDraw relies on a measure pass having run first. setProgress and reset change the state and
 * then schedule a redraw through postInvalidate, which may be called from a non-UI thread.
 */
package com.obvifen.ui.component;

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

public class FastMeasureCircleView extends View{
    private Paint paint, ovalPaint ,innerPaint;
    private RectF ovalWhite, oval;
    private LinearGradient linearGradient;
    private LinearGradient innerLinearGradient;
    /**
     * The arc covers number/max of a full turn; with the default max of 600, setProgress(300, 600)
     * sweeps 180 degrees.
     */
    private int number = 0,max = 600;
    private int measuredWidth = 0, measuredHeight = 0;
    /**
     * Gates the progress arc in onDraw. Only a positive number in setProgress sets it, and only
     * reset clears it, so a later setProgress(0, max) keeps the arc enabled with a zero sweep.
     */
    boolean isTesting=false;
    private int verticalCenter,horizontalCenter,circleRadius;
    private String text;

    public FastMeasureCircleView(Context context) {
        super(context);
    }

    public FastMeasureCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FastMeasureCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FastMeasureCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * A zero or negative number leaves isTesting as it was, so it cannot turn the arc on.
     */
    public void setProgress(int number,int max) {
        this.number = number;
        this.max = max;
        postInvalidate();
        if (number>0)
            isTesting = true;
    }

    /**
     * Negative values map to the placeholder "--"; any other value is stored as its decimal
     * string.
     */
    public void setText(int value){
        if (value >= 0) {
            text = String.valueOf(value);
        } else {
            text = "--";
        }
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measure gives the spec size for EXACTLY and AT_MOST, and 200 px when the parent leaves
        // the size UNSPECIFIED.
        measuredWidth = measure(widthMeasureSpec);
        measuredHeight = measure(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Runs after every measure pass because every paint, bound and radius below is derived
        // from the measured width.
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
        paint.setStrokeWidth(20);
        paint.setColor(Color.WHITE);


        ovalPaint = new Paint();
        ovalPaint.setAntiAlias(true);
        ovalPaint.setStyle(Paint.Style.STROKE);
        ovalPaint.setStrokeWidth(20);

        // Both rectangles form a width-by-width square inset by 20 px. The 20 px stroke is centred
        // on the rectangle edge, so 10 px of margin remains; a width of 300 gives (20, 20, 280,
        // 280).
        ovalWhite = new RectF(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20);
        oval = new RectF(20, 20, getMeasuredWidth() - 20, getMeasuredWidth() - 20);

        // The gradient runs diagonally across the ring's bounds, from the end colour at the
        // top-left to the start colour at the bottom-right.
        linearGradient = new LinearGradient(
                20,
                20,
                getMeasuredWidth() - 20,
                getMeasuredWidth() - 20,
                getResources().getColor(R.color.measure_circle_end_color),
                getResources().getColor(R.color.measure_circle_start_color),
                Shader.TileMode.REPEAT
        );

        ovalPaint.setShader(linearGradient);
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerLinearGradient =new LinearGradient(
                20,
                20,
                getMeasuredWidth() - 20,
                getMeasuredWidth() - 20,
                getResources().getColor(R.color.measure_circle_inner_color_start),
                getResources().getColor(R.color.measure_circle_inner_color_end),
                Shader.TileMode.REPEAT);
        innerPaint.setShader(innerLinearGradient);
        innerPaint.setStyle(Paint.Style.FILL);
        // For a width of 300, the centre is (150, 150) and the disc radius is 110. The ring's
        // inner stroke edge sits at 130 - 10 = 120, which leaves a 10 px gap around the disc.
        verticalCenter = measuredWidth / 2;
        horizontalCenter = measuredWidth / 2;
        circleRadius = measuredWidth/2 - 40;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A start angle of -90 is 12 o'clock, and positive sweeps go clockwise; this white arc is
        // always a full circle.
        canvas.drawArc(ovalWhite, -90, 360, false, paint);
        if(isTesting == true ) {
            // Integer arithmetic multiplies before dividing, so 360 * 150 / 600 = 90. Dividing
            // first would give 150 / 600 = 0.
            canvas.drawArc(oval, -90, 360 * number / max, false, ovalPaint);
        }
        canvas.drawCircle(horizontalCenter,verticalCenter,circleRadius,innerPaint);
    }

    /**
     * Clears both the progress and the arc flag, so nothing but the white track and the disc is
     * drawn until a positive setProgress call.
     */
    public void reset(){
        number = 0;
        isTesting = false;
        postInvalidate();
    }
}
