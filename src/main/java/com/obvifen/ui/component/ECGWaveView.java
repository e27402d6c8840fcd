/*
 * Draws an ECG trace over a red grid and lets the user scroll through the recording by dragging
 * horizontally. The full constructor gets the sample count from an EcgByteWriter, and onMeasure
 * fixes how many samples fit on one page. onTouchEvent accumulates drag distance in currentX.
 * onDraw turns that distance into a move of start_flag, reads one page of points through
 * getEcgData, draws them, and then draws the grid, calibration pulse and text over them.
 * start_flag, currentX and oldVal carry state from one frame to the next.
 */
package com.obvifen.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mivatia.ecg.EcgBytesReader;
import com.mivatia.ecg.OutPointsInfo;
import com.obvifen.utils.EcgByteWriter;
import com.obvifen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ECGWaveView extends View {
    /**
     * Size set in onMeasure; every drawing step uses these values.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private Paint ecg_paint;

    private int wavePagePoint = 0;// 一页几个点
    private int intervalPix = 2;//一个点的间距

    /**
     * Number of samples in the recording, counted in init() at two bytes per sample. While it is
     * 0, no trace is drawn.
     */
    private int allTime = 0;

    private Paint ruler_paint;
    private Paint big_grid_paint;
    private Paint small_grid_paint;

    private String text_zengyi = "增益X1.0 走速25.0mm/s";
    private Paint text_paint;
    private Rect bounds;
    /**
     * Last touch x seen; ACTION_DOWN and each ACTION_MOVE update it.
     */
    private int x_start = 0;
    private int y_start = 0;


    /**
     * Points of the page being drawn; getEcgData clears and refills this list on every frame.
     */
    private List<OutPointsInfo> list_ecgPoint = new ArrayList<>();
    /**
     * Index of the first sample on screen. drawEcg keeps it between 0 and allTime - wavePagePoint,
     * and drawGrid uses it for the time label.
     */
    private int start_flag = 0;

    public ECGWaveView(Context context) {
        super(context);
        init();
    }


    public ECGWaveView(Context context, long ecgId) {
        super(context);
        this.ecgId = ecgId;
        init();
    }

    /**
     * Only this constructor sets ecgByteWriter. init() skips the sample count while it is null,
     * so the other two constructors draw only the grid.
     */
    public ECGWaveView(Context context, long ecgId, EcgByteWriter ecgByteWriter, Date startDate, boolean isOppenPACE) {
        super(context);
        this.ecgId = ecgId;
        this.ecgByteWriter = ecgByteWriter;
        this.startDate = startDate;
        this.isOpenPACE = isOppenPACE;
        init();
    }

    private long ecgId;
    private EcgByteWriter ecgByteWriter;
    private Date startDate;
    private boolean isOpenPACE;


    private void init() {
        if (ecgByteWriter != null) {
            // Example: a 10000-byte recording gives allTime 5000 samples.
            allTime = ecgByteWriter.getDataById(ecgId).length / 2;
        }

        //波形画笔
        ecg_paint = new Paint();
        ecg_paint.setStyle(Paint.Style.STROKE);
        ecg_paint.setStrokeWidth(2);
        ecg_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ecg_paint.setColor(Color.BLACK);

        //标尺画笔
        ruler_paint = new Paint();
        ruler_paint.setStyle(Paint.Style.STROKE);
        ruler_paint.setStrokeWidth(4);
        ruler_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ruler_paint.setColor(Color.BLACK);

        //文字画笔
        text_paint = new Paint();
        text_paint.setTextSize(32);
        text_paint.setStrokeWidth(2);
        text_paint.setColor(Color.GRAY);
        text_paint.setTextAlign(Paint.Align.LEFT);
        bounds = new Rect();

        //小网格画笔
        small_grid_paint = new Paint();
        small_grid_paint.setStyle(Paint.Style.STROKE);
        small_grid_paint.setStrokeWidth(1);
        small_grid_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Semi-transparent red; the big grid uses the same colour with a thicker stroke.
        small_grid_paint.setColor(0x33ff0000);

        //大网格画笔
        big_grid_paint = new Paint();
        big_grid_paint.setStyle(Paint.Style.STROKE);
        big_grid_paint.setStrokeWidth(3);
        big_grid_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        big_grid_paint.setColor(0x33ff0000);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = measure(widthMeasureSpec);
        measuredHeight = measure(heightMeasureSpec);
        // Example: a width of 1080 px at 2 px per point gives 540 samples per page.
        wavePagePoint = measuredWidth / intervalPix;//横屏一页点的个数
        // The baseline is the vertical middle of the view.
        xBaseData = measuredHeight / 2;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measure(int origin) {
        int result = 200;
        int specMode = MeasureSpec.getMode(origin);
        int specSize = MeasureSpec.getSize(origin);
        // With no parent constraint the view falls back to 200 px; both EXACTLY and AT_MOST take
        // the full spec size.
        if (specMode == MeasureSpec.UNSPECIFIED) {
            result = 200;
        } else {
            result = specSize;
        }
        return result;
    }


    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    /**
     * Drag pixels accumulated since the last frame; onDraw consumes them.
     */
    private int currentX;

    // 触摸事件监听
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int flag = (int) event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                x_start = flag;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag distance not yet drawn. A rightward drag gives a positive value, which
                // drawEcg receives negated, so the trace moves back in time.
                currentX += flag - x_start;
                x_start = flag;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                x_start = 0;
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the MOVE events coming to
        // this view.
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (allTime > 0) {
            // The list passed here is the same one getEcgData refills inside drawEcg, so drawEcg
            // reads the new page.
            drawEcg(list_ecgPoint, -currentX, canvas);
            // drawEcg moves one sample per 2 px of drag and drops the remainder; keeping currentX
            // % 2 carries that pixel into the next frame. Example: currentX 7 moves 3 samples and
            // leaves 1.
            currentX %= 2;
        }
        // Drawn after the trace, so the grid lines lie on top of it.
        drawGrid(canvas);
    }

    /**
     * 画网格和辅助
     *
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {
        //画横向网格线
        for (int i = 0; i < measuredHeight / intervalPix / 5; i++) {
            // Lines fall every 5 points (10 px at intervalPix 2), and every fifth line is thick,
            // so thick lines are 50 px apart. A height of 600 px gives 60 lines.
            if (!(i % 5 == 0)) {
                canvas.drawLine(0, i * intervalPix * 5, measuredWidth, intervalPix * i * 5, small_grid_paint);
            } else {
                canvas.drawLine(0, i * intervalPix * 5, measuredWidth, intervalPix * i * 5, big_grid_paint);
            }

        }
        // i = 1 第一格就不画
        for (int i = 1; i < measuredWidth / intervalPix / 5; i++) {
            if (!(i % 5 == 0)) {
                canvas.drawLine(i * intervalPix * 5, 0, intervalPix * i * 5, measuredHeight, small_grid_paint);
            } else {
                canvas.drawLine(i * intervalPix * 5, 0, intervalPix * i * 5, measuredHeight, big_grid_paint);
            }
        }
        //画标定标尺
        int stand_gridN = 2;
        // Calibration pulse at intervalPix 2: baseline from x 50 to 60, a rise of 100 px (two
        // thick squares), a 20 px top from 60 to 80, the drop, and baseline again to 90.
        int N800_10 = 1;
        canvas.drawLine(N800_10 * intervalPix * 5 * 5, xBaseData, N800_10 * intervalPix * 5 * 5 + intervalPix * 5, xBaseData, ruler_paint);
        canvas.drawLine(N800_10 * intervalPix * 5 * 5 + intervalPix * 5, xBaseData, N800_10 * intervalPix * 5 * 5 + intervalPix * 5, xBaseData - stand_gridN * intervalPix * 5 * 5, ruler_paint);
        canvas.drawLine(N800_10 * intervalPix * 5 * 5 + intervalPix * 5, xBaseData - stand_gridN * intervalPix * 5 * 5, N800_10 * intervalPix * 5 * 5 + 3 * intervalPix * 5, xBaseData - stand_gridN * intervalPix * 5 * 5, ruler_paint);
        canvas.drawLine(N800_10 * intervalPix * 5 * 5 + 3 * intervalPix * 5, xBaseData - stand_gridN * intervalPix * 5 * 5, N800_10 * intervalPix * 5 * 5 + 3 * intervalPix * 5, xBaseData, ruler_paint);
        canvas.drawLine(N800_10 * intervalPix * 5 * 5 + 3 * intervalPix * 5, xBaseData, N800_10 * intervalPix * 5 * 5 + 4 * intervalPix * 5, xBaseData, ruler_paint);

        String dateTime = "";
        if (startDate != null) {
            // Each sample advances the shown time by 8 ms, so start_flag 125 adds one second.
            dateTime = TimeUtils.formatSlashDateTime(startDate.getTime() + start_flag * 8);
        }
        text_paint.getTextBounds(dateTime, 0, dateTime.length(), bounds);
        canvas.drawText(dateTime, 5, 30, text_paint);
        //画增益 走速文字
        text_paint.getTextBounds(text_zengyi, 0, text_zengyi.length(), bounds);
        // Positioned from the right edge by a fixed 335 px plus the character count, not by the
        // measured text width.
        canvas.drawText(text_zengyi, measuredWidth - text_zengyi.length() - 335, 30, text_paint);
    }

    private float xBaseData;// 标准线y

    /**
     * 从索引处取出点的集合
     */
    private void getEcgData(int currentStart) {
        list_ecgPoint.clear();
        // An index of 0 or below is raised to 1.
        if (currentStart <= 0) {
            currentStart = 1;
        }
        EcgBytesReader ecgBytesReader;
        // A recording shorter than a page is read whole; otherwise one page of wavePagePoint
        // samples is read. Both arguments are sample figures times two, matching the two bytes per
        // sample used in init().
        if (allTime > 0 && allTime < wavePagePoint) {
            ecgBytesReader = new EcgBytesReader(ecgByteWriter.readSegment(currentStart * 2, allTime * 2), 1);
        } else {
            ecgBytesReader = new EcgBytesReader(ecgByteWriter.readSegment(currentStart * 2, wavePagePoint * 2), 1);
        }
        // Decodes points until the reader reports that no full OutPointsInfo remains.
        while (ecgBytesReader.readAvailable(OutPointsInfo.class)) {
            OutPointsInfo pointsInfo = ecgBytesReader.readEcgPoint();
            list_ecgPoint.add(pointsInfo);
        }
    }

    /**
     * Last y drawn, kept across frames, so each frame's first segment starts from the previous
     * frame's last point. It starts at 0.
     */
    private float[] oldVal = new float[1];

    private void drawEcg(List<OutPointsInfo> list, int size, Canvas canvas) {
        // Converts pixels to samples at one sample per 2 px, truncating toward zero, so -5 becomes
        // -2.
        size = size / 2;
        start_flag += size;
        // Keeps a full page inside the recording: with allTime 5000 and 540 points per page,
        // start_flag stops at 4460. A recording shorter than a page makes this bound negative, and
        // the next check then sets start_flag to 0.
        if (start_flag > allTime - wavePagePoint) {
            start_flag = allTime - wavePagePoint;
        }
        if (start_flag < 0) {
            start_flag = 0;
        }
        getEcgData(start_flag);
        Log.e("drawEcg--- ", "list.size" + list.size() + "  start_flag:" + start_flag + "／" + allTime + "  size:" + size);
        xBaseData = measuredHeight / 2;
        int i = 0;
        for (; i < (list.size()); i++) {
            // 默认头向上
            float newVal = (float) (((512.0F - list.get(i).ecgPoint[0]) / 1024.0F * measuredHeight - 3.0F - measuredHeight / 2) * 1.1 + measuredHeight / 2);
            if (oldVal == null) {
                oldVal[0] = xBaseData;
                Log.e("drawEcg--- ", "oldVal[0]" + oldVal[0]);
            }
            float finalNewVal = newVal;
            // Points flagged in pnSQA[0] are drawn flat on the baseline.
            if (list.get(i).pnSQA[0] == 1) {
                finalNewVal = xBaseData;
            } else {
                // Pace marks appear only when the constructor enabled them: a 2 px wide box from y
                // 50 to 100 at the point's x.
                if (list.get(i).nIsPACE && isOpenPACE) {
                    Rect rect = new Rect();
                    rect.left = i * intervalPix;
                    rect.right = i * intervalPix + 2;
                    rect.top = 25 * intervalPix;
                    rect.bottom = 25 * intervalPix * 2;
                    canvas.drawRect(rect, ecg_paint);
                }
            }
            // Each point is joined to the previous y across intervalPix pixels.
            canvas.drawLine(i * intervalPix, oldVal[0], (i + 1) * intervalPix, finalNewVal, ecg_paint);
            oldVal[0] = finalNewVal;
        }
        Log.e("drawEcg--- ", " over !!!");
    }
}
