/*
 * Renders a scrollable review strip of a stored ECG recording on Android: an ECG-paper grid of 1
 * mm and 5 mm cells, a calibration pulse, the waveform, a start-time caption and optional event
 * labels and shading. setData loads the sample bytes and this recording's events, calSize (run
 * from onMeasure) turns display metrics into millimetre geometry, and onDraw decodes only the
 * window starting at startOffset and draws it. Touch drags, event seeking and the play timer all
 * work the same way: they change startOffset, clamp it to the data, call postInvalidate, and
 * report limits through the listener interfaces.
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
import com.obvifen.localdb.action.EcgEventOpe;
import com.obvifen.localdb.model.EcgEvent;
import com.obvifen.model.EcgDataModel;
import com.obvifen.model.UserModel;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReviewWaveView extends View
{
    /**
     * Log tag shared by every diagnostic message in this view.
     */
    String TAG = "ReviewWaveView";

    public interface OnLimitListener
    {
        void onStartLimit();

        void onEndLimit();
    }

    public interface OnPlayListener
    {
        void onPlaying();

        void onPlayFinish();
    }

    public interface OnEventChangeListener
    {
        void onEventChangeBegin();

        void onEventChangeEnd();
    }

    /**
     * Created in play and replay and discarded in pause; a cancelled Timer cannot take new tasks,
     * so pause nulls it so that the next play builds a new one.
     */
    java.util.Timer timer;
    DrawTimeTask task;
    /**
     * Paper speed in mm per second; with collect it gives collect / speed samples per mm by
     * integer division (125 / 25 = 5), so a speed that does not divide collect drops the
     * remainder.
     */
    private int speed = 25;//走纸速度
    private float iUnit = 25.4f;//英寸单位毫米
    /**
     * Samples per second; two bytes per sample means collect * 2 bytes of sources make one second,
     * which is how drawTime and drawWave turn byte offsets into milliseconds.
     */
    private int collect = 125;
    private int mvUnit = 10;//校准电压
    private int verticalLines;//垂直网格线条数

    private OnLimitListener limitListener;
    private OnPlayListener onPlayListener;
    private OnEventChangeListener onEventChangeListener;

    private float gridMarginTop;//网格区域上下左右留的空隙
    private float gridMarginLeft;

    /**
     * Raw sample bytes at two bytes per point; startOffset and every clamp below are byte
     * positions in this array.
     */
    private byte[] sources;//心电波形数据
    /**
     * Reused buffer of decoded points for the visible window; makePoints clears and refills it on
     * each draw.
     */
    private List<OutPointsInfo> pointsInfos = new ArrayList<OutPointsInfo>();
    private Paint ruler_paint;//1mv标尺画笔
    private Paint ecg_paint;//心电波形画笔
    private Paint text_paint;//文本画笔
    private Paint small_grid_paint;//单个小格子正方形画笔
    private Paint big_grid_paint;//大格子画笔

    private Paint eventPaint;

    private int defaultWidth;
    private int defaultHeight;
    /**
     * Byte offset of the first drawn sample; touch, seek, selectEvents and the play timer all
     * clamp it between 0 and sources.length - 2 * points.
     */
    private long startOffset;//开始点的位置
    private Rect bounds;
    private Context mContext;
    /**
     * Number of samples that fit across the grid width, set by calSize; the window decoded per
     * frame is 2 * points bytes.
     */
    private int points;//记录实际展示数据点个数

    private int measureHeight;
    private int measureWidth;
    /**
     * Pixels per physical millimetre, used for every grid, ruler and amplitude distance.
     */
    private float pxInMM;//每毫米转换多少像素
    private int realWidth, realHeight;//实际网格大小，单位像素。
    /**
     * Y pixel of the zero line, placed on a 5 mm grid line roughly in the middle of the grid.
     */
    private float baseLine;
    /**
     * Horizontal pixels between neighbouring samples, realWidth / points.
     */
    private float space;//点与点之间横轴间隔
    private int horizontalLines;//水平网格线条数

    private float disX;

    private float downX;
    /**
     * X position up to which drag has already been applied to startOffset; it advances only by
     * whole-sample steps so the leftover pixels carry into the next move.
     */
    private float lastX;
    private float downY;
    /**
     * True once the finger has left the paging touch slop; decides whether onTouchEvent consumes
     * the event.
     */
    boolean isScrolling = true;
    private float screenWidth, screenHeight;
    private float mWidth, mHeight;

    private String startTime;//起始时间

    private UserModel userModel;

    private Paint eventRectPaint;

    /**
     * Event the selection seek currently stands on; its index in curSelectEcgEvents decides
     * whether next or previous seeking has reached an end.
     */
    private EcgEvent curSelectEcgEvent;

    private int moveLen;
    private boolean isPacer = false;

    private EcgDataModel ecgDataModel;

    private boolean showEventText = false;
    private boolean showShadow = false;

    /**
     * Subset of ecgEvents whose type equals selectedEventType, in the same order as the query
     * returned them.
     */
    private List<EcgEvent> curSelectEcgEvents = new ArrayList<>();

    /**
     * -1 means no type is selected, so drawWave colours every event red; any other value limits
     * red to events of that type and switches the seek methods to event stepping when it is above
     * 0.
     */
    private int selectedEventType = -1;


    public void showEvent(boolean show)
    {
        this.showEventText = show;
    }

    public void showShadow(boolean show)
    {
        this.showShadow = show;
    }


    public void setLimitListener(OnLimitListener limitListener)
    {
        this.limitListener = limitListener;
    }

    /**
     * Must run before any waveform is drawn, because onDraw skips everything except the grid while
     * ecgDataModel is null; it resets the view to the start of the recording.
     */
    public void setData(EcgDataModel ecgDataModel)
    {
        this.ecgDataModel = ecgDataModel;
        this.sources = LienBaseApplication.getInstance().getEcgSources();
        this.startTime = ecgDataModel.timebegin;
        this.userModel = LienBaseApplication.getInstance().getUserModel();
        getEvents(ecgDataModel.id.intValue());
        startOffset = 0;
        postInvalidate();
    }

    public ReviewWaveView(Context context)
    {
        super(context);
        this.mContext = context;
        init();
    }

    public ReviewWaveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public ReviewWaveView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init()
    {
        initPaint();

    }

    private void initPaint()
    {
        ecg_paint = new Paint();
        ecg_paint.setStyle(Paint.Style.STROKE);
        ecg_paint.setStrokeWidth(2f);
        ecg_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ecg_paint.setColor(Color.BLACK);

        ruler_paint = new Paint();
        ruler_paint.setStyle(Paint.Style.STROKE);
        ruler_paint.setStrokeWidth(4f);
        ruler_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ruler_paint.setColor(Color.BLACK);

        int textColor = mContext.getResources().getColor(R.color.wave_review_text_color);
        text_paint = new Paint();
        text_paint.setTextSize(mContext.getResources().getDimension(R.dimen.review_wave_text_size));
        text_paint.setStrokeWidth(2f);
        text_paint.setColor(textColor);
        text_paint.setTextAlign(Paint.Align.LEFT);

        bounds = new Rect();

        int GridColor = mContext.getResources().getColor(R.color.grid_color);
        small_grid_paint = new Paint();
        small_grid_paint.setStyle(Paint.Style.STROKE);
        small_grid_paint.setStrokeWidth(1f);
        small_grid_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        small_grid_paint.setColor(GridColor);

        big_grid_paint = new Paint();
        big_grid_paint.setStyle(Paint.Style.STROKE);
        big_grid_paint.setStrokeWidth(3f);
        big_grid_paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        big_grid_paint.setColor(GridColor);

        eventPaint = new Paint();
        eventPaint.setStyle(Paint.Style.FILL);
        eventPaint.setStrokeWidth(2f);
        eventPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        eventPaint.setColor(Color.GREEN);
        eventPaint.setTextSize(60);


        eventRectPaint = new Paint();
        eventRectPaint.setStyle(Paint.Style.FILL);
        eventRectPaint.setStrokeWidth(2f);
        eventRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        eventRectPaint.setColor(Color.parseColor("#CCCCCC"));
        eventRectPaint.setAlpha(60);
    }

    /**
     * Takes the measured size first because calSize converts measureWidth and measureHeight into
     * millimetres, so geometry is recomputed on each measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureWidth = measureSize(widthMeasureSpec, defaultWidth);
        measureHeight = measureSize(heightMeasureSpec, defaultHeight);
        setMeasuredDimension(measureWidth, measureHeight);
        Log.d(TAG, "measureWidth = " + measureWidth + ",measureHeight = " + measureHeight);

        calSize();
    }

    /**
     * AT_MOST and EXACTLY both take the offered size, so wrap_content fills the parent; only
     * UNSPECIFIED falls back to the default passed in.
     */
    private int measureSize(int measureSpec, int defaultSize)
    {
        int result = 0;
        int specSize = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY)
        {
            result = specSize;
        } else
        {
            result = defaultSize;
        }
        return result;
    }

    //根据网格划分计算尺寸大小
    private void calSize()
    {
        //获取水平和竖直方向的物理尺寸(真正物理尺寸)
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        if (null == wm)
        {
            return;
        }

        // Usable-area metrics; dpi values here convert pixels to millimetres below.
        DisplayMetrics driverMetrix = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(driverMetrix);
        int dw = driverMetrix.widthPixels;
        int dh = driverMetrix.heightPixels;
        densityDpi = driverMetrix.densityDpi;
        float density = driverMetrix.density;
        float scaledDensity = driverMetrix.scaledDensity;
        Log.i(TAG, "widthPixels = " + dw + " px,heightPixels = " + dh + " px\n" +
                ",densityDpi = " + densityDpi + " px/inch\n" +
                ",density = " + density + ",scaledDensity = " + scaledDensity);
        Log.i(TAG, "xdpi=" + driverMetrix.xdpi + ",ydpi=" + driverMetrix.ydpi);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int RealWidthPixels = dm.widthPixels;
        int RealHeightPixels = dm.heightPixels;
        Log.i(TAG, "RealWidthPixels = " + RealWidthPixels + ",RealHeightPixels = " + RealHeightPixels);


        // Fallback physical size for API 23 and lower, with width and height taken crosswise from
        // the real metrics; newer releases overwrite both from the display mode.
        int PhysicalWidth = RealHeightPixels;
        int PhysicalHeight = RealWidthPixels;
        Display display = wm.getDefaultDisplay();

        //主要点是RealMetrics的宽度值已经包括了虚拟键的高度
        if (Build.VERSION.SDK_INT > 23)//6以上 可以获取到物理大小
        {
            PhysicalWidth = display.getMode().getPhysicalWidth();//真正物理尺寸
            PhysicalHeight = display.getMode().getPhysicalHeight();//真正物理尺寸
        }
        Log.i(TAG, "PhysicalWidth=" + PhysicalWidth + ",PhysicalHeight=" + PhysicalHeight);
        // Ratio of real pixel width to physical mode height; it scales pxInMM so distances stay in
        // physical millimetres when the display renders at a different resolution than its panel.
        float scaleRate = RealWidthPixels * 1.0f / PhysicalHeight;//实际屏幕宽度/物理屏幕高度
        Log.i(TAG, "scaleRate = " + scaleRate);
        // ydpi / 25.4 gives pixels per mm; e.g. ydpi 400 and scaleRate 1 gives about 15.75 px per
        // mm.
        pxInMM = driverMetrix.ydpi / iUnit * scaleRate;
        Log.i(TAG, "pxInMM = " + pxInMM + " px/mm");

        int keyBordHeight = RealWidthPixels - dw;
        Log.i(TAG, "keyBordHeight = " + keyBordHeight * (1 * scaleRate));

        // Screen size in mm, logged only.
        screenWidth = iUnit * PhysicalHeight / driverMetrix.ydpi;
        screenHeight = iUnit * PhysicalWidth / driverMetrix.xdpi;
        Log.i(TAG, "screenWidth = " + screenWidth + " mm,screenHeight = " + screenHeight + " mm");

        // View size in mm, later floored to whole 5 mm cells.
        float m_mWidth = ((1 * measureWidth) / scaleRate) * iUnit / driverMetrix.ydpi;
        float m_mHeight = ((1 * measureHeight) / scaleRate) * iUnit / driverMetrix.xdpi;
        mWidth = m_mWidth;
        mHeight = m_mHeight;
        Log.i(TAG, "mWidth = " + m_mWidth + " mm,mHeight = " + m_mHeight + " mm");

        // Whole 5 mm cells only; a 152.4 mm wide view gives 30 cells, leaving 2.4 mm unused.
        int bigVerticalCell = (int) (mHeight / 5);//网格垂直个数（一大格算一个）
        int bigHorizontalCell = (int) (mWidth / 5);//网格水平个数（一大格算一个）

        //最终观察控件大小，以近整数个小格为主
        Log.i(TAG, "bigVerticalCell = " + bigVerticalCell + ", bigHorizontalCell = " + bigHorizontalCell);

        // One more line than small cells so both outer edges get a line; 30 big cells give 151
        // vertical lines.
        horizontalLines = bigVerticalCell * 5 + 1;
        verticalLines = bigHorizontalCell * 5 + 1;//水平（垂直）小方格个数
        Log.i(TAG, "horizontalLines = " + horizontalLines + ", verticalLines = " + verticalLines);


        //设置网格大小
        realWidth = (int) (bigHorizontalCell * 5 * pxInMM);
        realHeight = (int) (bigVerticalCell * 5 * pxInMM);
        Log.i(TAG, "realWidth = " + realWidth + " px,realHeight = " + realHeight + " px");

        // Splits the unused space equally on both sides, so 2.4 mm leftover gives a 1.2 mm margin,
        // converted to pixels.
        gridMarginTop = (pxInMM * m_mHeight - realHeight) / 2;// 最终以像素为单位
        gridMarginLeft = (pxInMM * m_mWidth - realWidth) / 2;
        Log.i(TAG, "MarginTop " + gridMarginTop + ",MarginLeft " + gridMarginLeft);

        //基线位于垂直大格数的一半处
        double Cell = Math.ceil(bigVerticalCell * 1.f / 2);
        Log.i(TAG, "Cell =" + Cell);

        // Ceil puts the zero line on a big-cell boundary at or just below the middle: 7 vertical
        // cells give Cell 4, 20 mm below the grid top.
        baseLine = (float) (Cell * 5 * pxInMM) + gridMarginTop;
        Log.i(TAG, "Final base line " + baseLine);
        //每毫米的数据点数
        int P = collect / speed;
        // mm * 格子数
        points = P * (bigHorizontalCell * 5);

        //相邻两点的水平像素间隔
        space = (1.f * realWidth) / points;

        // Worked example: P = 125 / 25 = 5 samples per mm, 30 big cells give points = 5 * 150 =
        // 750, and space = 150 mm * pxInMM / 750, which is one fifth of a millimetre.
        Log.i(TAG, "P = " + P + ",points = " + points + ",space = " + space);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawGrid(canvas);
        if (ecgDataModel != null)
        {
            // Decodes only the current window each frame, so drawWave, drawTime and drawEvent all
            // see the same startOffset.
            makePoints((int) startOffset);
            drawWave(canvas);
            drawTime(canvas);
            if (showEventText)
            {
                drawEvent(canvas);
            }
        }
    }

    /**
     * Horizontal lines every mm from the top margin, every fifth one bold; vertical lines are
     * drawn the same way.
     */
    private void drawGrid(Canvas canvas)
    {

        for (int i = 0; i < horizontalLines; i++)
        {
            if (i % 5 == 0)
            {
                canvas.drawLine(gridMarginLeft, gridMarginTop + i * pxInMM, gridMarginLeft + realWidth, gridMarginTop + i * pxInMM, big_grid_paint);
            } else
            {
                canvas.drawLine(gridMarginLeft, gridMarginTop + i * pxInMM, gridMarginLeft + realWidth, gridMarginTop + i * pxInMM, small_grid_paint);
            }
        }
        // Closing border at the truncated integer grid height, drawn bold regardless of the loop's
        // last line.
        canvas.drawLine(gridMarginLeft, gridMarginTop + realHeight, gridMarginLeft + realWidth, gridMarginTop + realHeight, big_grid_paint);

        for (int i = 0; i < verticalLines; i++)
        {
            if (i % 5 == 0)
            {

                canvas.drawLine(gridMarginLeft + i * pxInMM, gridMarginTop, gridMarginLeft + i * pxInMM, gridMarginTop + realHeight, big_grid_paint);

            } else
            {
                canvas.drawLine(gridMarginLeft + i * pxInMM, gridMarginTop, gridMarginLeft + i * pxInMM, gridMarginTop + realHeight, small_grid_paint);
            }
        }
        canvas.drawLine(gridMarginLeft + realWidth, gridMarginTop, gridMarginLeft + realWidth, gridMarginTop + realHeight, big_grid_paint);

        // Calibration pulse: a 1 mm lead-in on the zero line, a 10 mm rise, 2 mm across the top,
        // back down, and a 1 mm tail, the same 10 mm that drawWave uses per unit of scaled
        // amplitude.
        canvas.drawLine(5 * pxInMM + gridMarginLeft, baseLine, 6 * pxInMM + gridMarginLeft, baseLine, ruler_paint);//1mv标尺
        canvas.drawLine(6 * pxInMM + gridMarginLeft, baseLine - 10 * pxInMM, 6 * pxInMM + gridMarginLeft, baseLine, ruler_paint);

        //标尺顶部横线
        canvas.drawLine(6 * pxInMM + gridMarginLeft, baseLine - 10 * pxInMM, 6 * pxInMM + gridMarginLeft + 2 * pxInMM, baseLine - 10 * pxInMM, ruler_paint);
        //标尺右侧竖线
        canvas.drawLine(6 * pxInMM + gridMarginLeft + 2 * pxInMM, baseLine - 10 * pxInMM, 6 * pxInMM + gridMarginLeft + 2 * pxInMM, baseLine, ruler_paint);
        //标尺底部横线
        canvas.drawLine(6 * pxInMM + gridMarginLeft + 2 * pxInMM, baseLine, 6 * pxInMM + gridMarginLeft + 2 * pxInMM + 1 * pxInMM, baseLine, ruler_paint);
    }

    private int densityDpi;

    /**
     * Caption at the grid top: recording start time plus the time the current window has scrolled,
     * followed by the fixed gain and speed label.
     */
    private void drawTime(Canvas canvas)
    {
        float p = collect * 2;
        // Bytes divided by collect * 2 give seconds; e.g. startOffset 500 gives 2 s, so 2000 ms is
        // added to timebegin.
        long offset = (long) (startOffset / p * 1000f);
        String startTime = TimeUtils.formatFullDateTime(TimeUtils.parseMillis(ecgDataModel.timebegin) + offset);
        text_paint.getTextBounds(startTime, 0, startTime.length(), bounds);
        float textHeight = bounds.height();
        float textWidth = bounds.width();
        float start_x = mContext.getResources().getDimension(R.dimen.review_wave_text_ml);
        canvas.drawText(startTime, start_x, gridMarginTop + 2 * pxInMM, text_paint);

        text_paint.getTextBounds(text_zengyi, 0, text_zengyi.length(), bounds);
        // Places the label one time-text width plus a spacing dimension to the right of the time,
        // reusing the width measured before bounds was overwritten.
        canvas.drawText(text_zengyi, start_x + textWidth  + mContext.getResources().getDimension(R.dimen.review_wave_text_mr), gridMarginTop + pxInMM * 2, text_paint);

    }

    private String text_zengyi = "增益X1.0 走速25.0mm/s";


    /**
     * Returns the shared pointsInfos list; on null sources or an empty window it returns whatever
     * the list held before, without clearing it.
     */
    private List<OutPointsInfo> makePoints(int startOffset)
    {
        if (this.sources == null)
        {
            Log.e(TAG, "sources data is null");
            return pointsInfos;
        }
        pointsInfos.clear();
        // Two bytes per sample, so a full window is 2 * points bytes.
        int len = 2 * points;
        if (startOffset < 0)
        {
            startOffset = 0;
        }
        int endOffset = startOffset + len;
        // Near the end the window is shortened to the bytes left, so the last frame may draw fewer
        // than points samples.
        if (endOffset >= this.sources.length)
        {
            len = this.sources.length - startOffset;
        }
        if (len <= 0)
        {
            Log.e(TAG, " 无需生成数据点，len=" + len);
            return pointsInfos;
        }
        // Copies only the window so the reader decodes nothing outside the visible range.
        byte[] bytes = new byte[len];
        System.arraycopy(this.sources, startOffset, bytes, 0, len);
        EcgBytesReader ecgBytesReader = new EcgBytesReader(bytes, 1);

        while (ecgBytesReader
                .readAvailable(OutPointsInfo.class))
        {
            OutPointsInfo info = ecgBytesReader.readEcgPoint();
            pointsInfos.add(info);
        }

        return pointsInfos;
    }

    float lastPointY = baseLine;


    List<EcgEvent> ecgEvents = new ArrayList<>();

    /**
     * Draws one segment per decoded sample from the previous sample's height, colouring samples
     * that fall inside an event's time range.
     */
    private void drawWave(Canvas canvas)
    {
        ecg_paint.setColor(Color.BLACK);
        float point_y;
        for (int i = 0; i < pointsInfos.size(); i++)
        {
            // Sample times 4.8828 / 1000 times 10 mm per unit gives the height above the zero
            // line; a raw value of 205 gives about 1.0, drawn 10 mm up, the same height as the
            // calibration pulse.
            point_y = (float) ((float) pointsInfos.get(i).ecgPoint[0] * 4.8828d / 1000) * 10 * pxInMM;
            point_y = baseLine - point_y;
            // A sample flagged by pnSQA[0] == 1 is flattened onto the zero line instead of its
            // measured height.
            if (pointsInfos.get(i).pnSQA[0] == 1)
            {
                point_y = baseLine;
            } else
            {
                // Pace samples get a 2 px wide, 5 mm tall mark only when the user model says a
                // pacemaker is present.
                if (pointsInfos.get(i).nIsPACE)
                {
                    if (userModel.isPaceMaker)
                    {
                        Rect rect = new Rect((int) (i * space), (int) (gridMarginTop + pxInMM * 5), (int) (i * space + 2), (int) (gridMarginTop + pxInMM * 10));
                        canvas.drawRect(rect, ecg_paint);
                    }
                }
            }

            // Reset for every sample so event colouring from the previous sample does not carry
            // over.
            ecg_paint.setColor(Color.BLACK);
            float xLeft = gridMarginLeft + i * space;
            float xRight = gridMarginLeft + (i + 1) * space;

            if (ecgEvents.size() > 0)//onEvent
            {
                // Time of this sample in ms: window start in ms plus its distance in mm divided by
                // speed; e.g. startOffset 500 and 50 mm in gives 2000 + 2000 = 4000 ms, matched
                // against the events' init and term offsets.
                int nowOffset = (int) (startOffset / (1.f * collect * 2) * 1000f + (xLeft - gridMarginLeft) * 1000 / pxInMM / speed);
                for (EcgEvent ecgEvent : ecgEvents)
                {
                    short eventType = ecgEvent.getEventtype();
                    int initoffset = ecgEvent.getInitoffset();
                    int termoffset = ecgEvent.getTermoffset();//结束位置
                    // Bounds are inclusive at both ends; overlapping events simply repaint the
                    // same colour and shading.
                    if (nowOffset >= initoffset && nowOffset <= termoffset)//事件范围内画红色
                    {
                        // With no selected type every event is red; with a type selected, events
                        // of other types stay black but are still shaded.
                        if (selectedEventType == -1)
                        {
                            ecg_paint.setColor(Color.RED);
                        } else
                        {
                            if (selectedEventType == eventType)
                            {
                                ecg_paint.setColor(Color.RED);
                            }
                        }

                        if (showShadow)
                        {
                            canvas.drawRect(xLeft, baseLine / 2, xRight, baseLine, eventRectPaint);
                        }
                    }
                }
            }


            // Each frame's first segment starts at its own first point.
            if (i == 0) lastPointY = point_y;
            canvas.drawLine(xLeft, lastPointY, xRight, point_y, ecg_paint);

            lastPointY = point_y;
        }
    }

    /**
     * Drag moves the window by whole samples; moving the finger right lowers startOffset and shows
     * earlier data.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        float y = event.getY();
        float x = event.getX();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                downY = y;
                // A new touch starts as a tap until movement passes the slop.
                isScrolling = false;

                break;
            case MotionEvent.ACTION_MOVE:
                // disX is measured from the last applied position, so each move event applies only
                // the drag since the previous one.
                disX = x - lastX;


                if (Math.abs(x - downX) >= ViewConfiguration.get(mContext).getScaledPagingTouchSlop() ||
                        Math.abs(y - downY) >= ViewConfiguration.get(mContext).getScaledPagingTouchSlop())
                {
                    isScrolling = true;
                } else
                {
                    isScrolling = false;
                }

                // Truncation toward zero means drags smaller than one sample spacing do not move
                // the view yet; e.g. space 3.15 px and disX 10 px give moveLen 3.
                moveLen = (int) (disX / space);
                // Advances by 3 * 3.15 = 9.45 px rather than 10, keeping the 0.55 px remainder for
                // the next event.
                lastX += moveLen * space;
                //每个点占两个字节
                startOffset = startOffset - moveLen * 2;


                // Clamping fires the limit listener on every move event that hits the edge, not
                // once per gesture.
                if (startOffset <= 0)
                {
                    startOffset = 0;
                    if (this.limitListener != null)
                    {
                        this.limitListener.onStartLimit();
                    }
                }
                //和数组长度进行比较
                if (this.sources != null)
                {
                    // Last start that still fills a full window of 2 * points bytes.
                    int limitOffset = this.sources.length - (points) * 2;
                    if (this.startOffset > limitOffset)
                    {
                        this.startOffset = limitOffset;
                        if (this.limitListener != null)
                        {
                            this.limitListener.onEndLimit();
                        }
                    }
                }

                postInvalidate();

                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                isScrolling = false;
                break;
            default:
                break;

        }

        // Consumes the event once dragging passes the slop; before that the base View handles it
        // so taps still work.
        if (isScrolling)
        {
            return true;
        }

        return super.onTouchEvent(event);
    }


    /**
     * Replaces the cached events with this recording's stored events; setData calls it whenever
     * new data is set.
     */
    private void getEvents(long physiologicalId)
    {
        ecgEvents.clear();
        List<EcgEvent> queryEvents = EcgEventOpe.queryPhysiologicalEvents(physiologicalId);
        for (EcgEvent ecgEvent : queryEvents)
        {
            ecgEvents.add(ecgEvent);
        }
    }

    /**
     * Stores the type even when no event matches; in that case the list ends up empty and the view
     * stays where it is.
     */
    public void selectEvents(short type)
    {
        this.selectedEventType = type;
        this.curSelectEcgEvents.clear();
        for (int i = 0; i < this.ecgEvents.size(); i++)
        {
            EcgEvent event = ecgEvents.get(i);
            if (event.getEventtype().shortValue() == type)
            {
                this.curSelectEcgEvents.add(event);
            }
        }
        if (curSelectEcgEvents.size() > 0)
        {
            //找到第一个起始位置，移动过去
            curSelectEcgEvent = curSelectEcgEvents.get(0);
            // Event offsets are ms; * 250 / 1000 converts to bytes (two bytes per sample at 125
            // per second), minus 50 bytes (25 samples, 0.2 s) of lead-in; init offset 4000 ms
            // gives 950.
            this.startOffset = this.curSelectEcgEvent.getInitoffset() * 250L / 1000 - 50;
            if (this.startOffset <= 0)
            {
                this.startOffset = 0;
            }
            this.postInvalidate();
        }
    }


    /**
     * Labels every event whose time span overlaps the visible window with its abnormality text,
     * halfway between the grid top and the zero line.
     */
    private void drawEvent(Canvas canvas)
    {
        // Window start and end in ms, at 250 bytes per second.
        long nowEventOffset = this.startOffset * 1000 / 250;
        long maxEventOffset = (this.startOffset + this.points * 2) * 1000 / 250;//当前绘制图形最大的时间点

        for (int i = 0; i < this.ecgEvents.size(); i++)
        {
            EcgEvent event = ecgEvents.get(i);
            long position = (long) event.getInitoffset();
            // Overlap test: the event ends after the window starts and begins before it ends, so
            // partly visible events are labelled too.
            if ((nowEventOffset < event.getTermoffset()) && (maxEventOffset > position))
            {
                String text = EcgUtil.getAbnormalText(LienBaseApplication.getApplicationContext(), (short) event.getEventtype());
                eventPaint.getTextBounds(text, 0, text.length(), bounds);
                float textHeight = bounds.height();
                float textWidth = bounds.width();
                // Seconds from window start to event start, times speed and pxInMM, gives the x
                // pixel; half the text width is added to it.
                canvas.drawText(text,
                        ((position * 1.f / 1000 - (this.startOffset * 1.f / 2 / this.collect)) * this.speed * this.pxInMM) + textWidth / 2,
                        baseLine / 2,
                        eventPaint);
            }
        }
    }


    /**
     * Cancels any running playback first so two timers never advance startOffset together.
     */
    public void play()
    {
        pause();
        if (this.timer == null)
        {
            this.timer = new Timer();
        }

        if (task == null)
        {
            task = new DrawTimeTask();
        }
        // Every 56 ms the task adds 14 bytes (7 samples), which is 125 samples per second, so
        // playback runs in real time.
        timer.schedule(task, 56, 56);
        if (null != this.onPlayListener)
        {
            this.onPlayListener.onPlaying();
        }
    }

    /**
     * Both objects are nulled because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    public void pause()
    {
        if (this.timer != null)
        {
            this.timer.cancel();
            this.timer = null;
        }

        if (task != null)
        {
            task.cancel();
            task = null;
        }
    }

    /**
     * Restarts from 0, then reapplies the current type, so when events of that type exist the
     * start moves to the first of them before playback begins.
     */
    public void replay()
    {
        pause();
        this.startOffset = 0;
        this.selectEvents((short) this.selectedEventType);
        if (this.timer == null)
        {
            this.timer = new Timer();
        }

        if (task == null)
        {
            task = new DrawTimeTask();
        }
        timer.schedule(task, 56, 56);
        if (null != this.onPlayListener)
        {
            this.onPlayListener.onPlaying();
        }
    }

    /**
     * With a type above 0 selected, jumps to the next selected event beyond the right edge of the
     * window; otherwise pages forward one full window.
     */
    public void seekToNextEvent()
    {
        if (this.sources == null || this.sources.length == 0)
        {
            return;
        }

        // Time in ms at the right edge of the window, so the next event must start beyond what is
        // already shown.
        long offset = (this.startOffset + this.points * 2) * 1000 / 250;

        if (this.selectedEventType > 0)
        {
            // indexOf finds the current event by equals; if it is the last one in the list, only
            // onEventChangeEnd is fired and the view does not move.
            int index = this.curSelectEcgEvents.indexOf(curSelectEcgEvent);
            if (index == this.curSelectEcgEvents.size() - 1)//最后一个 到末尾了
            {
                Log.i(TAG, "往下事件没有了 " + index);
                if (this.onEventChangeListener != null)
                {
                    this.onEventChangeListener.onEventChangeEnd();
                }

            } else
            {
                // Scans in list order and takes the first event starting after the window, so the
                // order from the query decides which event is next.
                for (int idx = 0; idx < this.curSelectEcgEvents.size(); idx++)
                {
                    EcgEvent event = this.curSelectEcgEvents.get(idx);
                    long value = (long) event.getInitoffset();
                    if ((value > offset))
                    {
                        curSelectEcgEvent = event;
                        // Starts 100 bytes (50 samples, 0.4 s) before the event so its onset is
                        // visible, clamped to the last full window.
                        this.startOffset = value * 250 / 1000 - 100;
                        if (this.startOffset > sources.length - (points) * 2)
                        {
                            this.startOffset = sources.length - (points) * 2;
                            if (this.limitListener != null)
                            {
                                this.limitListener.onEndLimit();
                            }
                        }
                        this.postInvalidate();
                        return;
                    }
                }
            }
        } else
        {
            // Pages forward by exactly one window, clamped to the last full window with
            // onEndLimit.
            this.startOffset += this.points * 2;

            if (this.startOffset > (this.sources.length - (this.points) * 2))
            {
                this.startOffset = this.sources.length - (this.points) * 2;
                if (this.limitListener != null)
                {
                    this.limitListener.onEndLimit();
                }
            }
            this.postInvalidate();
        }
    }


    /**
     * Mirror of seekToNextEvent: steps to the nearest earlier selected event, or pages back one
     * window when no type above 0 is selected.
     */
    public void seekToPreEvent()
    {
        if (this.sources == null || this.sources.length == 0)
        {
            return;
        }

        // Time in ms at the left edge, so only events starting before the visible window qualify.
        long offset = (this.startOffset) * 1000 / 250;

        if (this.selectedEventType > 0)
        {
            int index = this.curSelectEcgEvents.indexOf(curSelectEcgEvent);
            if (index == 0)//第一个 到开头了
            {
                Log.i(TAG, "往上事件没有了 " + index);
                if (this.onEventChangeListener != null)
                {
                    this.onEventChangeListener.onEventChangeBegin();
                }
            } else
            {
                // Scans from the end so the first match is the last event in list order that
                // starts before the window.
                for (int idx = this.curSelectEcgEvents.size() - 1; idx >= 0; idx--)
                {
                    EcgEvent event = curSelectEcgEvents.get(idx);

                    if (event.getEventtype().shortValue() == this.selectedEventType)
                    {
                        long value = (long) event.getInitoffset();

                        if (value < offset)
                        {
                            curSelectEcgEvent = event;
                            // Same 100-byte lead-in as forward seeking, clamped at 0 with
                            // onStartLimit.
                            this.startOffset = value * 250 / 1000 - 100;
                            if (this.startOffset <= 0)
                            {
                                this.startOffset = 0;
                                if (this.limitListener != null)
                                {
                                    this.limitListener.onStartLimit();
                                }
                            }
                            this.postInvalidate();
                            return;
                        }
                    }
                }
            }
        } else
        {
            // Pages back one full window, clamped at 0.
            this.startOffset -= this.points * 2;
            if (this.startOffset <= 0)
            {
                this.startOffset = 0;
                if (this.limitListener != null)
                {
                    this.limitListener.onStartLimit();
                }
            }
            this.postInvalidate();
        }
    }


    public void setOnPlayListener(OnPlayListener onPlayListener)
    {
        this.onPlayListener = onPlayListener;
    }

    public void setOnEventChangeListener(OnEventChangeListener onEventChangeListener)
    {
        this.onEventChangeListener = onEventChangeListener;
    }

    /**
     * Runs on the Timer's thread and only changes startOffset, leaving drawing to postInvalidate.
     */
    class DrawTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            // 14 bytes per tick, which is 7 samples at two bytes each.
            startOffset += 14;


            if (startOffset <= 0)
            {
                startOffset = 0;
            }

            // At the end the offset stays on the last full window and onPlayFinish fires on every
            // later tick until pause cancels the timer.
            if (startOffset > sources.length - (points) * 2)
            {
                startOffset = sources.length - (points) * 2;
                if (onPlayListener != null)
                {
                    onPlayListener.onPlayFinish();
                }
            }
            postInvalidate();
        }
    }
}
