/*
 * Draws a scrollable ECG strip on a millimetre grid sized from the screen's physical density.
 * setData takes the sample bytes from the application object and the record start time from the
 * model. onMeasure calls calSize, which works out pixels per millimetre, grid size, margins, the
 * baseline and how many samples fit across the strip. Each onDraw paints the grid and a
 * calibration pulse, decodes one screen of bytes starting at startOffset into points, draws them
 * and labels the strip with its time. Horizontal drags and selectEvents move startOffset, and
 * segments inside the selected event are drawn red.
 */
package com.obvifen.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.mivatia.ecg.EcgBytesReader;
import com.mivatia.ecg.OutPointsInfo;
import com.obvifen.R;
import com.obvifen.localdb.model.EcgEvent;
import com.obvifen.model.EcgDataModel;
import com.obvifen.model.UserModel;
import com.obvifen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告内的波形视图class.
 */
public class ReportWaveView extends View {
    String TAG = "ReportWaveView";
    /**
     * measureWidth comes from the width spec, and calSize replaces measureHeight with the 40 mm
     * grid height. The line counts include both edge lines, so 8 big cells give 41 horizontal
     * lines.
     */
    private int measureWidth, measureHeight, horizontalLines, verticalLines;
    private int bigVerticalCell = 8;//垂直方向大格数
    private int speed = 25; //波形移动速度
    /**
     * Set in calSize from the vertical dpi and the display scaling; every grid, pulse and wave
     * coordinate is a multiple of it.
     */
    private float pxInMM;//1mm=?px
    private float iUnit = 25.4f;// 1英寸 = ？毫米
    /**
     * The code reads two bytes per sample, so this gives 250 bytes per second, the factor
     * drawTime, drawWave and selectEvents use to turn byte offsets into milliseconds.
     */
    private int collect = 125; //每秒数据点数

    private int realWidth, realHeight;//实际用的矩形宽高
    private float gridMarginLeft;//距离左侧宽度
    private float gridMarginTop;//距离顶部高度
    private float baseLine; //基线
    private Context mContext;
    private Paint ecg_paint, ruler_paint, text_paint, small_grid_paint, big_grid_paint;
    private int mvUnit = 10;//默认10mm
    private String text_zengyi = "增益X1.0 走速25.0mm/s";

    private byte[] sources;
    /**
     * Samples across realWidth: five per millimetre at 125 per second and 25 mm/s, so one screen
     * reads points * 2 bytes.
     */
    private int points;//一屏幕点数
    private int densityDpi;
    private float screenWidth, screenHeight;
    /**
     * makePoints refills this reused list on each draw, and drawWave reads it.
     */
    private List<OutPointsInfo> pointsInfos = new ArrayList<>();
    /**
     * space is the horizontal pixel step between consecutive samples; lastMoveX is the touch x
     * already turned into whole-sample shifts.
     */
    private float downX, downY, space, disX, lastMoveX;
    /**
     * Byte index into sources of the first sample on screen; drags and selectEvents clamp it at
     * zero.
     */
    private long startOffset;
    boolean isScrolling = true;
    private int moveLen;
    private boolean isPacer = false;
    private Rect bounds;
    private List<EcgEvent> ecgEvents = new ArrayList<>();
    private EcgDataModel ecgDataModel;
    /**
     * Told when a drag is clamped at the start or the end of the data.
     */
    private ReviewWaveView.OnLimitListener limitListener;
    private UserModel userModel;
    /**
     * Event whose millisecond range, counted from the record start, is drawn in red.
     */
    private EcgEvent selectEvent;
    private String startTime;

    public ReportWaveView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ReportWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ReportWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Samples come from the application object, not from the model. The model gives the start
     * time, and once it is set onDraw draws the wave. Scrolling restarts at the first byte and a
     * redraw is posted, which may be done from any thread.
     */
    public void setData(EcgDataModel mymodel) {
        sources = LienBaseApplication.getInstance().getEcgSources();
        Log.i(TAG, "心电数据大小" + sources.length);
        this.ecgDataModel = mymodel;
        startTime = mymodel.timebegin;
        userModel = LienBaseApplication.getInstance().getUserModel();
        startOffset = 0;
        postInvalidate();
    }

    private void init() {
        initPaint();
    }

    private void initPaint() {
        ecg_paint = new Paint();
        ecg_paint.setStyle(Paint.Style.STROKE);
        ecg_paint.setStrokeWidth(2);
        ecg_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ecg_paint.setColor(Color.BLACK);

        ruler_paint = new Paint();
        ruler_paint.setStyle(Paint.Style.STROKE);
        ruler_paint.setStrokeWidth(4);
        ruler_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ruler_paint.setColor(Color.BLACK);

        int text_xin = mContext.getResources().getColor(R.color.wave_review_text_color);
        text_paint = new Paint();
        text_paint.setTextSize(mContext.getResources().getDimension(R.dimen.review_wave_text_size));
        text_paint.setStrokeWidth(2);
        text_paint.setColor(text_xin);
        text_paint.setTextAlign(Paint.Align.LEFT);
        bounds = new Rect();

        int grid_color = mContext.getResources().getColor(R.color.grid_color);

        small_grid_paint = new Paint();
        small_grid_paint.setStyle(Paint.Style.STROKE);
        small_grid_paint.setStrokeWidth(1);
        small_grid_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        small_grid_paint.setColor(grid_color);

        big_grid_paint = new Paint();
        big_grid_paint.setStyle(Paint.Style.STROKE);
        big_grid_paint.setStrokeWidth(3);
        big_grid_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        big_grid_paint.setColor(grid_color);
    }

    public void setLimitListener(ReviewWaveView.OnLimitListener limitListener) {
        this.limitListener = limitListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only UNSPECIFIED falls back to the defaults of 600 by 200 px.
        measureWidth = measureSize(widthMeasureSpec, 600);
        measureHeight = measureSize(heightMeasureSpec, 200);
        Log.d(TAG, "measureWidth = " + measureWidth + ",measureHeight = " + measureHeight);
        calSize();
        // The reported height is the grid height from calSize, not the requested height, so the
        // view is exactly eight big cells tall.
        setMeasuredDimension(measureWidth, realHeight);
    }

    private int measureSize(int measureSpec, int defaultSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return measureSize;
        } else {
            return defaultSize;
        }
    }

    /**
     * 计算view的实际宽高
     */
    private void calSize() {
        // The geometry is computed only when a WindowManager is returned; otherwise the fields
        // keep their earlier values, which are zero on the first measure.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            densityDpi = dm.densityDpi;
            float density = dm.density;
            float scaledDensity = dm.scaledDensity;
            Log.i(TAG, "widthPixels = " + screenWidth + " px," + "heightPixels = " + screenHeight + " px" + "\n,densityDpi = "
                    + densityDpi + " px/inch" + "\n,density = " + density + ",scaledDensity = " + scaledDensity);
            float Xdpi = dm.xdpi;
            float Ydpi = dm.ydpi;
            Log.i(TAG, "xdpi=" + Xdpi + ",ydpi=" + Ydpi);
            DisplayMetrics realDm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(realDm);
            int RealWidthPixels = realDm.widthPixels;
            int RealHeightPixels = realDm.heightPixels;
            Log.i(TAG, "RealWidthPixels = " + RealWidthPixels + ",RealHeightPixels = " + RealHeightPixels);
            Display display = wm.getDefaultDisplay();
            int PhysicalWidth = RealWidthPixels;
            int PhysicalHeight = RealHeightPixels;
            // Display mode physical sizes are read only above API 23, so older devices keep the
            // real pixel size and a scaleRate of 1.
            if (Build.VERSION.SDK_INT > 23) {
                PhysicalWidth = display.getMode().getPhysicalWidth();
                PhysicalHeight = display.getMode().getPhysicalHeight();
            }
            Log.i(TAG, "PhysicalWidth=" + PhysicalWidth + ",PhysicalHeight=" + PhysicalHeight);
            // Ratio of the real pixel height to the display mode's physical height; it scales ydpi
            // when the two differ.
            float scaleRate = 1.0f * RealHeightPixels / PhysicalHeight;
            Log.i(TAG, "scaleRate = " + scaleRate);
            // Example: ydpi 400 and scaleRate 1 give 400 / 25.4 ≈ 15.75 px per mm.
            pxInMM =  dm.ydpi/iUnit*scaleRate;
            Log.i(TAG, "pxInMM = " + pxInMM + " px/mm");
            // Eight big cells of 5 mm each make the strip 40 mm tall, about 629 px at 15.75 px/mm.
            measureHeight = (int) (5 * bigVerticalCell * pxInMM);
            int h = measureWidth;
            // Number of whole 5 mm big cells across the width: 1080 px / 15.75 ≈ 68.6 mm gives 13
            // cells, which makes 65 small cells and 66 vertical lines.
            int c = (int) (h / pxInMM / 5);
            Log.i(TAG, "bigVerticalCell = " + bigVerticalCell + ", bigHorizontalCell = " + c);
            horizontalLines = 5 * bigVerticalCell + 1;
            int l = 5 * c;
            verticalLines = l + 1;
            Log.i(TAG, "horizontalLines = " + horizontalLines + ", verticalLines = " + verticalLines);
            // The grid is cut to whole big cells: 65 mm is about 1023 px, leaving (1080 - 1023) /
            // 2 = 28 px on each side after integer division.
            realWidth = (int) (l * pxInMM);
            realHeight = (int) (5 * bigVerticalCell * pxInMM);
            Log.i(TAG, "realWidth = " + realWidth + " px," + "realHeight = " + realHeight + " px");
            // measureHeight and realHeight are computed with the same formula, so the top margin
            // comes out as zero.
            gridMarginTop = (float) ((measureHeight - realHeight) / 2);
            gridMarginLeft = (float) ((measureWidth - realWidth) / 2);
            Log.i(TAG, "MarginTop " + gridMarginTop + ",MarginLeft " + gridMarginLeft);
            // ceil(8 / 2) + 1 = 5 big cells, so the baseline sits 25 mm below the grid top,
            // leaving 15 mm of grid below it.
            double c0 = Math.ceil(1.0f * bigVerticalCell / 2) + 1;
            Log.i(TAG, "Cell =" + c0);
            baseLine = gridMarginTop + (float) (5 * c0 * pxInMM);
            Log.i(TAG, "Final base line " + baseLine);
            // 125 / 25 = 5 samples per mm; with 65 mm this gives 325 points and a step of about
            // 3.15 px.
            int p = collect / speed;
            this.points = p * l;
            this.space = 1.0f * realWidth / points;
            Log.i(TAG, "P = " + p + ",points = " + points + ",space = " + space);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        // Without a model only the empty grid is drawn. Points are rebuilt from startOffset on
        // every draw, so drags and event selection show on the next frame.
        if (ecgDataModel != null) {
            makePoints((int) startOffset);
            drawWave(canvas);
            drawTime(canvas);
        }
    }

    private void drawGrid(Canvas canvas) {
        // One line per millimetre, with every fifth line drawn in the thicker paint.
        for (int i = 0; i < horizontalLines; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(gridMarginLeft, gridMarginTop + i * pxInMM, gridMarginLeft + realWidth,
                        gridMarginTop + i * pxInMM, big_grid_paint);
            } else {
                canvas.drawLine(gridMarginLeft, gridMarginTop + i * pxInMM, gridMarginLeft + realWidth,
                        gridMarginTop + i * pxInMM, small_grid_paint);
            }
        }
        // An extra thick line closes the bottom edge, and the right edge gets the same further
        // down.
        canvas.drawLine(gridMarginLeft, gridMarginTop + realHeight, gridMarginLeft + realWidth,
                gridMarginTop + realHeight, big_grid_paint);
        for (int i = 0; i < verticalLines; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(gridMarginLeft + i * pxInMM, gridMarginTop, gridMarginLeft + i * pxInMM,
                        gridMarginTop + realHeight, big_grid_paint);
            } else {
                canvas.drawLine(gridMarginLeft + i * pxInMM, gridMarginTop, gridMarginLeft + i * pxInMM,
                        gridMarginTop + realHeight, small_grid_paint);
            }
        }
        canvas.drawLine(gridMarginLeft + realWidth, gridMarginTop, gridMarginLeft +
                realWidth, gridMarginTop + realHeight, big_grid_paint);
        // Calibration pulse drawn on the baseline: 1 mm flat from 5 mm, a 10 mm rise (the same as
        // mvUnit), 2 mm across the top, back down, then 1 mm flat.
        canvas.drawLine(5 * pxInMM + gridMarginLeft, baseLine, 6 * pxInMM + gridMarginLeft, baseLine, ruler_paint);
        canvas.drawLine(6 * pxInMM + gridMarginLeft, baseLine - 10 * pxInMM, 6 * pxInMM + gridMarginLeft,
                baseLine, ruler_paint);
        canvas.drawLine(6 * pxInMM + gridMarginLeft, baseLine - 10 * pxInMM, 6 * pxInMM + gridMarginLeft+2*pxInMM,
                baseLine - 10 * pxInMM, ruler_paint);
        canvas.drawLine(6 * pxInMM + gridMarginLeft+2*pxInMM, baseLine - 10*pxInMM,
                6 * pxInMM + gridMarginLeft+2*pxInMM, baseLine, ruler_paint);
        canvas.drawLine(6 * pxInMM + gridMarginLeft + 2*pxInMM, baseLine,6 * pxInMM + gridMarginLeft
                + 2*pxInMM + pxInMM, baseLine, ruler_paint);
    }

    //绘制波形的时间
    private void drawTime(Canvas canvas) {
        // Bytes per second. For example, startOffset 500 gives 500 / 250 * 1000 = 2000 ms, which
        // is added to the record start time.
        float realoffset=collect*2;
        long time= (long) (startOffset/realoffset*1000f);
        String time1= TimeUtils.formatFullDateTime(TimeUtils.parseMillis(ecgDataModel.timebegin)+time);
        text_paint.getTextBounds(time1,0,time1.length(),bounds);
        float text_height=bounds.height();
        float text_width=bounds.width();
        float text_l=mContext.getResources().getDimension(R.dimen.review_wave_text_ml);
        // Drawn 2 mm below the grid top, at a left margin taken from resources.
        canvas.drawText(time1,text_l,gridMarginTop+2*pxInMM,text_paint);
        text_paint.getTextBounds(text_zengyi,0,text_zengyi.length(),bounds);
        text_height=bounds.height();
        // The gain and speed label follows the time text: its x is the time's left position plus
        // the time's width plus the right margin from resources.
        text_l=text_l+text_width+mContext.getResources().getDimension(R.dimen.review_wave_text_mr);
        canvas.drawText(text_zengyi,text_l,gridMarginTop+2*pxInMM,text_paint);

    }

    //生成心电点
    private List<OutPointsInfo> makePoints(int start) {
        // With no samples, the previous list is returned without being cleared.
        if (null == sources) {
            Log.e(TAG, "sources data is null");
            return pointsInfos;
        }
        pointsInfos.clear();
        // One screen needs two bytes per sample. The end is clamped to the data length, so near
        // the end fewer points are read and the wave stops short of the right edge. A start at or
        // past the end reads nothing and leaves the list empty.
        int len = points * 2;
        if (start < 0) start = 0;
        if (start + len >= sources.length) len = sources.length - start;
        if (len <= 0) {
            Log.e(TAG, " 无需生成数据点，len=" + len);
            return pointsInfos;
        }
        // Only this window is copied and handed to the reader, which is read until readAvailable
        // returns false.
        byte[] myEcgSources = new byte[len];
        System.arraycopy(sources, start, myEcgSources, 0, len);
        EcgBytesReader ecgBytesReader = new EcgBytesReader(myEcgSources, 1);
        while (ecgBytesReader.readAvailable(OutPointsInfo.class)) {
            OutPointsInfo outPointsInfo = ecgBytesReader.readEcgPoint();
            pointsInfos.add(outPointsInfo);
        }
        return pointsInfos;
    }

    /**
     * The previous point's y. It is reset to the first point's y at the start of each draw.
     */
    float lastPointY = baseLine;

    /**
     * 绘制波形
     *
     * @param canvas
     */
    private void drawWave(Canvas canvas) {
        ecg_paint.setColor(Color.BLACK);
        for (int i = 0; i < pointsInfos.size(); i++) {
            // The raw value is multiplied by 4.8828 / 1000 and then by mvUnit millimetres. It is
            // subtracted from the baseline because canvas y grows downward. For example, a raw 205
            // gives about 1.0, drawn 10 mm (about 157 px) above the baseline.
            float ecgPoint = (float) pointsInfos.get(i).ecgPoint[0];
            ecgPoint = (float) (ecgPoint * 4.8828 / 1000);
            float pointy = baseLine - ecgPoint * mvUnit * pxInMM;
            // When pnSQA[0] is 1 the point is pinned to the baseline. Otherwise a point with
            // nIsPACE set, for a user whose isPaceMaker is true, gets a narrow marker between 5
            // and 10 mm below the grid top.
            if (pointsInfos.get(i).pnSQA[0] == 1) {
                pointy = baseLine;
            } else if (pointsInfos.get(i).nIsPACE && userModel.isPaceMaker) {
                Rect rect = new Rect();
                rect.left = (int) (i * space);
                rect.right = (int) (i * space + 2);
                rect.top = (int) (gridMarginTop + pxInMM * 5);
                rect.bottom = (int) (gridMarginTop + pxInMM * 10);
                canvas.drawRect(rect, ecg_paint);
            }
            // The colour is reset for each sample, so only segments inside the selected event turn
            // red.
            ecg_paint.setColor(Color.BLACK);
            float startx = gridMarginLeft + i * space;
            float endx = gridMarginLeft + (i + 1) * space;
            // Milliseconds from the record start: the screen start in bytes at 250 per second,
            // plus this x in mm at 25 mm/s. For example, startOffset 500 and an x of 10 mm give
            // 2000 + 400 = 2400 ms.
            int offsetTemp = (int) (startOffset/(collect*2f)*1000+1000 * ((startx - gridMarginLeft) / pxInMM) / speed);
            if (selectEvent != null) {
                Integer initoffset = selectEvent.getInitoffset();
                Integer termoffset = selectEvent.getTermoffset();
                if (offsetTemp >= initoffset && offsetTemp <= termoffset) {
                    ecg_paint.setColor(Color.RED);
                }
            }
            // The first segment starts at its own y, so it does not join the last point of the
            // previous draw.
            if (i == 0) lastPointY = pointy;
            // Each segment links the previous sample's y to the current one, one step to the
            // right.
            canvas.drawLine(startx, lastPointY, endx, pointy, ecg_paint);
            lastPointY = pointy;
        }
    }

    /**
     * Stores the event for red highlighting and scrolls so its start appears near the left edge.
     */
    public void selectEvents(EcgEvent event) {
        this.selectEvent = event;
        // Converts the event start from milliseconds to bytes and backs up 50 bytes (0.2 s) so the
        // onset is not on the edge. For example, 4000 ms gives 1000 - 50 = 950.
        this.startOffset=(long) (((event.getInitoffset()*(collect*2L)/1000)-50));
        if (startOffset<=0){
            startOffset=0;
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float currentX = event.getX();
        float currentY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                lastMoveX = currentX;
                isScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                disX = currentX - lastMoveX;
                // A move past the paging touch slop on either axis counts as a scroll, and the
                // event is then consumed.
                if (Math.abs(currentX - downX) >= ViewConfiguration.get(mContext).getScaledPagingTouchSlop()||
                        Math.abs(currentY - downY) >= ViewConfiguration.get(mContext).getScaledPagingTouchSlop()) {
                    isScrolling = true;
                } else {
                    isScrolling = false;
                }
                // disX is measured from the last applied position, so each MOVE shifts only by the
                // distance not yet applied.
                moveLen = (int) (disX / space);
                lastMoveX += moveLen * space;
                startOffset -= moveLen * 2;
                if (startOffset <= 0) {
                    startOffset = 0;
                    if (null != limitListener) limitListener.onStartLimit();
                }
                if (null != sources) {
                    // The last start that still leaves a full screen of bytes.
                    int end = sources.length - points * 2;
                    if (startOffset > end) {
                        startOffset = end;
                        if (null != limitListener) limitListener.onEndLimit();
                    }
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Clears the drag state so the next gesture starts fresh and is not consumed until
                // it passes the slop again.
                downX = 0;
                downY = 0;
                isScrolling = false;
                break;
        }
        // 如果不是滑动过程中，正常处理事件
        return isScrolling || super.onTouchEvent(event);
    }


    public interface OnLimitListener {
        void onStartLimit();

        void onEndLimit();
    }
}
