/*
 * Draws a scrolling strip chart of integer samples over a millimetre grid sized from the screen's
 * physical density. Init works out pixels per millimetre, the horizontal step per sample and the
 * buffer length from the real screen size. onStreamData writes incoming samples into a ring buffer
 * under the view's lock and posts a redraw. onDraw then repaints the white background, the grid
 * and a calibration pulse, and joins consecutive buffered samples with line segments. The height
 * is fixed by Init rather than by the layout, and release empties the buffer so the next data
 * starts a fresh sweep.
 */
package com.brisania.bracelet_flutter_app.widgets.ecgview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.brisania.bracelet_flutter_app.utils.LogUtils;
import com.orhanobut.logger.Logger;

public class WaveView extends View {

    private final String TAG = "WaveView";

    public int measuredWidth = 0, measuredHeight = 0;

    private DisplayMetrics dm;

    private Paint small_grid_paint;
    private Paint big_grid_paint;
    private Paint ruler_paint;

    private Paint mPaint = null;

    /**
     * Set by onDraw just before doDraw runs; doDraw draws on whichever canvas was stored last.
     */
    private Canvas canvas;
    /**
     * Ring buffer of raw samples; slots not yet written stay null, and the first null ends the
     * drawing loop.
     */
    private Integer drawingBuff[];
    private int pixNum = 0;
    private boolean isChangeSize;
    private double pixPerMm = 0, intervalPix = 0;
    private float dpi;
    private float xBaseData;

    /**
     * Next slot to write in drawingBuff, from 0 up to pixNum; read and written only while holding
     * this view's lock.
     */
    int drawN=0;

    private final int sampleRate = 256;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context);
    }

    private void Init(Context context) {

        dm= new DisplayMetrics();

        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
        Point point = new Point();
        display.getRealSize(point);
        int w = point.x;
        int h = point.y;

        dpi = dm.ydpi;

        // wi is the screen width in millimetres divided by 25, so pixNum gives 256 samples for
        // every 25 mm. Example: 1080 px at 400 dpi gives wi of about 2.743 and pixNum 702.
        double wi = w / dpi * 25.4 / 25;
        pixNum = (int) (wi * sampleRate);
        pixPerMm = dpi / 25.4;
        // 40 mm plus 3 px, i.e. eight blocks of five grid squares; the baseline xBaseData sits 25
        // mm from the top.
        measuredHeight = ((int) (pixPerMm * 8 * 5)) + 3;
        xBaseData = (float) pixPerMm * 5 * 5;
        measuredWidth = dm.widthPixels;
        // Pixels advanced per sample, so 256 samples span 25 mm; at 400 dpi this is about 1.538
        // px, and 702 samples times 1.538 fill the 1080 px width.
        intervalPix = dpi / 25.4 * 25 / sampleRate;

        Logger.t(TAG).e( TAG, "density==" + dm.density +  "--densityDpi==" + dm.densityDpi + "--scaledDensity==" +
                dm.scaledDensity + "--xdpi==" + dm.xdpi + "--ydpi==" + dm.ydpi);
        // h / densityDpi is the real screen height in inches; below 4.4 the strip shrinks to 30 mm
        // with the baseline at 20 mm, and isChangeSize makes drawGrid place the calibration pulse
        // to match.
        if ((float) h / dm.densityDpi < 4.4) {
            measuredHeight = ((int) (pixPerMm * 6 * 5)) + 3;
            isChangeSize = true;
            xBaseData = (float) pixPerMm * 4 * 5;
        }

        small_grid_paint = new Paint();
        small_grid_paint.setStyle(Paint.Style.STROKE);
        small_grid_paint.setStrokeWidth(1f);
        small_grid_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        small_grid_paint.setColor(Color.parseColor("#F1C4D4"));

        big_grid_paint = new Paint();
        big_grid_paint.setStyle(Paint.Style.STROKE);
        big_grid_paint.setStrokeWidth(3f);
        big_grid_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        big_grid_paint.setColor(Color.parseColor("#F1C4D4"));

        ruler_paint = new Paint();
        ruler_paint.setStyle(Paint.Style.STROKE);
        ruler_paint.setStrokeWidth(4f);
        ruler_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ruler_paint.setColor(Color.BLACK);

        Paint mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBgPaint.setStrokeWidth(5f);
        mBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(Color.WHITE);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
    }

    /**
     * Clearing under the lock makes the next onStreamData allocate a new buffer and start at slot
     * 0; the redraw then shows only the grid and pulse.
     */
    public void release() {
        synchronized (this) {
            drawingBuff = null;
            drawN=0;
        }
        invalidate();
    }

    //重写onMeasure方法
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width follows the layout spec through measure, but height always comes from Init and
        // ignores heightMeasureSpec.
        measuredWidth = measure(widthMeasureSpec);
        int measuredheight = measuredHeight;
        setMeasuredDimension(measuredWidth, measuredheight);
        LogUtils.e("WaveView", "onMeasure---measuredHeight==" + measuredHeight + "measuredWidth==" + measuredWidth + "intervalPix==" + intervalPix + "pixNum==" + pixNum);
    }

    /**
     * Returns the spec size for EXACTLY and AT_MOST modes, and 200 px when the parent leaves the
     * size UNSPECIFIED.
     */
    private int measure(int origin) {
        int result = 200;

        int specMode = MeasureSpec.getMode(origin);
        int specSize = MeasureSpec.getSize(origin);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            result = 200;
        } else {
            result = specSize;
        }
        return result;
    }

    //重写onDraw方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // doDraw reads the canvas from this field, so it has to be stored before the call.
        this.canvas = canvas;
        doDraw();
    }

    public void doDraw() {

      Integer tmpBuff[];
      int tmpN;
      // The buffer reference and write position are read together under the same lock that
      // onStreamData uses to write them.
      synchronized (this) {
          tmpBuff = drawingBuff;
          tmpN = drawN;
      }

        Integer lastV = null;

        try {
            // 清空画布并填充白色背景
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawRGB(255, 255, 255);
            // 先绘制网格
            drawGrid(canvas);

            // Segment i joins sample i-1 to sample i; before the buffer first wraps, the null
            // slots stop the loop after the written part.
            for (int i = 1; tmpBuff != null && i < tmpBuff.length; i++) {
                lastV = tmpBuff[i - 1];
                Integer curV = tmpBuff[i];

                if (lastV == null)
                    break;
                // Skips segments ending at indices drawN-9 to drawN, leaving a gap at the write
                // position. With drawN 100, segments ending at 91 through 100 are left out. This
                // also hides the seam between the newest sample and older data from the previous
                // sweep.
                if ((i > tmpN - 10) && i <= tmpN) {
                    continue;
                }
                if (curV == null)
                    break;
                // The raw value is multiplied by the constant and divided by 1000. Each unit of
                // the result then lifts the point 10 mm above the baseline xBaseData, since screen
                // y grows downward.
                double curMv = curV * 0.3814697 / 1000;
                float mYData = (float) -(pixPerMm * curMv * 10) + xBaseData;
                double lastMv = lastV * 0.3814697 / 1000;
                float lastYData = (float) -(pixPerMm * lastMv * 10) + xBaseData;

                canvas.drawLine((float) intervalPix * (i - 1), lastYData, (float) intervalPix * i, mYData, mPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void drawGrid(Canvas canvas) {
        LogUtils.e("WaveView","绘制网格……");
        // 1 先画横线 先画小线
        // 每隔5小格画一条大线
        int linecount = 0;
        // One line per millimetre; linecount resets on every fifth line so that each 5 mm gets a
        // thick line.
        for (float i = 0; i < measuredHeight; i += pixPerMm) {
            if (linecount % 5 == 0) {
                // 大线
                canvas.drawLine(0, i, measuredWidth, i,
                        big_grid_paint);
                linecount = 0;
            } else {
                // 小线
                canvas.drawLine(0, i, measuredWidth, i,
                        small_grid_paint);
            }
            linecount++;
        }
        // 再画竖线 先画小线
        // 每隔5个小格画一条大线
        linecount = 0;
        // Vertical lines follow the same 1 mm and 5 mm pattern across the measured width.
        for (float i = 0; i < measuredWidth; i += pixPerMm) {
            if (linecount % 5 == 0) {
                canvas.drawLine(i, 0, i, measuredHeight, big_grid_paint);
                linecount = 0;
            } else {
                canvas.drawLine(i, 0, i, measuredHeight, small_grid_paint);
            }
            linecount++;
        }

        //画定标线
        if (isChangeSize) {
            // Calibration pulse: baseline from 5 to 6 mm, a 10 mm rise, across to 8 mm, back down,
            // then on to 9 mm. The rise equals the 10 mm that one unit of the scaled value spans
            // in doDraw. Here the baseline is at 20 mm to match the shorter strip.
            canvas.drawLine((float) pixPerMm * 5, (float) pixPerMm * 4 * 5, (float) (pixPerMm * 6), (float) pixPerMm * 4 * 5, ruler_paint);
            canvas.drawLine((float) (pixPerMm * 6), (float) pixPerMm * 4 * 5, (float) (pixPerMm * 6), (float) pixPerMm * 2 * 5, ruler_paint);
        //定标线3
            canvas.drawLine((float) (6 * pixPerMm), (float) pixPerMm * 2 * 5, (float) (pixPerMm * 8), (float) pixPerMm * 2 * 5, ruler_paint);
            canvas.drawLine((float) (pixPerMm * 8), (float) pixPerMm * 4 * 5, (float) (pixPerMm * 8), (float) pixPerMm * 2 * 5, ruler_paint);
        //定标线5
            canvas.drawLine((float) (8 * pixPerMm), (float) pixPerMm * 4 * 5, (float) (9 * pixPerMm), (float) pixPerMm * 4 * 5, ruler_paint);
        } else {
        //定标线1
            canvas.drawLine((float) pixPerMm * 5, (float) pixPerMm * 5 * 5, (float) (pixPerMm * 6), (float) pixPerMm * 5 * 5, ruler_paint);
        //定标线 竖线
            canvas.drawLine((float) (pixPerMm * 6), (float) pixPerMm * 5 * 5, (float) (pixPerMm * 6), (float) pixPerMm * 3 * 5, ruler_paint);
        //定标线3
            canvas.drawLine((float) (6 * pixPerMm), (float) pixPerMm * 3 * 5, (float) (pixPerMm * 8), (float) pixPerMm * 3 * 5, ruler_paint);
        //定标线4
            canvas.drawLine((float) (pixPerMm * 8), (float) pixPerMm * 5 * 5, (float) (pixPerMm * 8), (float) pixPerMm * 3 * 5, ruler_paint);
        //定标线5
            canvas.drawLine((float) (8 * pixPerMm), (float) pixPerMm * 5 * 5, (float) (9 * pixPerMm), (float) pixPerMm * 5 * 5, ruler_paint);
        }
    }

    /**
     * Null or empty batches return before locking and trigger no redraw; postInvalidate lets this
     * be called from a thread other than the UI thread.
     */
    public void onStreamData(int[] intData) {

        if(intData ==null  || intData.length==0 ){
            return;
        }
        LogUtils.e(TAG,"data.length=="+intData.length);
        synchronized (this) {
        for (int i = 0; i < intData.length; i++) {
            Integer v = intData[i];

            // Allocated lazily with pixNum slots, both on first use and after release.
            if (drawingBuff == null ) {
                drawingBuff = new Integer[pixNum];
                drawN = 0;
            }

            // Wraps to slot 0 once the buffer is full, so new samples overwrite the oldest from
            // the left edge; with pixNum 702, the 703rd sample lands in slot 0.
            if(drawN>=pixNum){
                drawN = 0;
            }
            drawingBuff[drawN] = v;
             drawN += 1;
        }
        }
        postInvalidate();
    }
}
