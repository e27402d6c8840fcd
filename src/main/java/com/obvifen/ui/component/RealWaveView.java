/*
 * Draws a live ECG trace onto a transparent SurfaceView as a line that sweeps left to right and
 * wraps back to the left edge. The stream listener hands each batch of OutPointsInfo to a
 * single-thread executor, which runs doDraw in arrival order off the caller's thread. doDraw
 * erases a narrow strip at the current column, plots the first three entries of the batch, and
 * keeps the last y value and the column counter across calls in oldVal and drawN. The surface
 * callbacks toggle flag so that no batches are queued while no surface exists; release unregisters
 * the listener and shuts the executor down, and startWork builds it again.
 */
package com.obvifen.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mivatia.ecg.OutPointsInfo;
import com.obvifen.R;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.ecg.EcgMeasure;
import com.obvifen.sdk.ecg.StreamListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RealWaveView extends SurfaceView implements
        SurfaceHolder.Callback{
    // 画布
    private Canvas canvas;
    // surface Holder
    private SurfaceHolder mholder;
    //画线的线程池
    ExecutorService drawServer = null;
    //计数器
    int drawN = 0;

    // 布局宽度
    private int measuredWidth = 0;
    // 布局高度
    private int measuredHeight = 0;
    // 绘图的Paint
    private Paint mPaint = null;
    /**
     * 单个ecg相邻两点之间的间隔
     */
    private int intervalPix = 0;
    /**
     * 波形放大系数
     */
    public double zengyi = 1;
    /**
     * 一个波形在屏幕中占得宽度
     */
    private int wavePagePoint = 0;
    /**
     * 已经绘制的点的总个数
     */
    private int sum_point = 0;
    /**
     * 是否是起搏器
     */
    protected boolean isOpenPACE = false;

    /**
     * Cleared in surfaceDestroyed and set again in surfaceCreated; while false, incoming batches
     * are dropped rather than queued.
     */
    boolean flag = true;
    public StreamListener<OutPointsInfo> bleDataStream = new StreamListener<OutPointsInfo>() {
        @Override
        public void onStreamData(final OutPointsInfo[] elements) {
            // drawServer is null after release, so this check stops tasks from being queued on an
            // executor that no longer exists.
            if (flag && (drawServer != null)) {
                drawServer.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Empty or null batches are skipped inside the task, so they never lock
                        // the canvas.
                        if(elements==null||elements.length==0)
                            return;

                        doDraw(elements);
                    }
                });
            }
        }

        @Override
        public void connectionLoss() {

        }
    };

    /**
     * Holds the y of the last plotted point so that each segment starts where the previous one
     * ended; a value of 0 counts as unset and is replaced by the baseline.
     */
    private float[] oldVal = new float[1];
    private EcgMeasure ecgTest;


    public RealWaveView(Context context) {
        super(context);
        this.setBackgroundColor(Color.parseColor("#00000000"));
        Init();
    }

    public RealWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public RealWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init();
    }

    /**
     * Only this constructor sets ecgTest and so registers the stream listener in Init; views
     * inflated from XML register through startWork.
     */
    public RealWaveView(Context context, EcgMeasure ecgTest) {
        super(context);
        this.ecgTest = ecgTest;
        Init();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("Wave", "surfaceCreated");
        canvas = holder.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清除掉画布
        holder.unlockCanvasAndPost(canvas);
        flag = true;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.e("Wave", "surfaceChanged");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("Wave", "surfaceDestroyed");
        flag = false;

    }

    private void Init() {
        // 构造一个单线程化的线程池
        drawServer = Executors.newSingleThreadExecutor();

        // 在获取心率起搏相关信息之前先判断是否获取到用户信息，若未获取到，则不进行赋值
        UserModel userModel = LienBaseApplication.getInstance().getUserModel();
        // isPaceMaker is checked for null before it is read, so a user model without that value
        // leaves isOpenPACE false.
        if (userModel!=null&&userModel.isPaceMaker!=null){
            isOpenPACE = LienBaseApplication.getInstance().getUserModel().isPaceMaker;
        }
        // 注册监听设置来实时获取ecg数据
        if (ecgTest != null)
            addBleDataStreamListener();
        mholder = getHolder();
        // Keeps the surface above the window, and the transparent pixel format lets the content
        // beneath show through the cleared areas.
        setZOrderOnTop(true);
        mholder.setFormat(PixelFormat.TRANSPARENT);//使得背景透明。
        mholder.addCallback(this);
        if(mPaint==null)
            mPaint = new Paint();
    }

    /**
     * Draws the stream of the given measure from now on; the draw thread is made again after a
     * release.
     */
    public void startWork(EcgMeasure ecgTest) {
        this.ecgTest = ecgTest;
        // release sets drawServer to null, so a view that is started again needs a new executor
        // before any batch can be drawn.
        if (drawServer == null)
            drawServer = Executors.newSingleThreadExecutor();
        addBleDataStreamListener();
    }

    public void addBleDataStreamListener() {
        // ecgTest must already be set; Init calls this only when the four-argument constructor
        // supplied a measure.
        ecgTest.dataHandler.addListener(bleDataStream);
    }

    public void removeBleDataStreamListener() {
        ecgTest.dataHandler.removeListener(bleDataStream);
    }
    /**
     * Stops drawing; the pages also call it when their view goes, whether or not a measure was
     * drawn or already released.
     */
    public void release(){
        if (ecgTest != null)
            removeBleDataStreamListener();
        if (drawServer != null) {
            // shutdown lets any queued draw tasks finish. Setting the field to null makes the
            // listener stop queuing tasks and lets startWork create a new executor.
            drawServer.shutdown();
            drawServer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = measure(widthMeasureSpec);
        measuredHeight = measure(heightMeasureSpec);
        //每一个点的间隔
        intervalPix = 2;

        /**就是波形绘制时，一个wavePagePoint时走完一个界面*/
        wavePagePoint = measuredWidth/2;
        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    private int measure(int measureSpec) {
        int result = 0;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // With no size constraint the view falls back to 200 px; AT_MOST and EXACTLY both take the
        // size from the spec.
        if (specMode == MeasureSpec.UNSPECIFIED) {
            result = 200;// 默认值
        } else {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


    private float xBaseData;
    /**
     * 以下为绘制ecg数据波形图方法
     */
    final void doDraw(OutPointsInfo[] elements) {
        // The baseline is mid-height minus 3; for example, a height of 400 gives 197, which is
        // also where a raw value of 0 lands.
        xBaseData = ((measuredHeight / 2) - 3);
        // 擦除区间
        Rect recf = new Rect();
        recf.left = (int) (drawN * intervalPix);
        recf.top = 0;
        recf.bottom = measuredHeight;
        // The strip starts at the current column and is 38 px wide. That covers the 6 px this
        // batch draws plus some space ahead, so the old trace is erased just before the new one
        // reaches it.
        recf.right = recf.left + 38;
        Paint clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        clearPaint.setStrokeWidth(5);
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.WHITE);

        Paint clearPaint1 = new Paint();
        clearPaint1.setStyle(Paint.Style.FILL_AND_STROKE);
        clearPaint1.setStrokeWidth(5);
        clearPaint1.setFlags(Paint.ANTI_ALIAS_FLAG);
        clearPaint1.setColor(Color.BLACK);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(25);
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.LEFT);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(
                R.color.measure_circle_wave_color));

        Rect centerRect = new Rect();
        centerRect.left = (int) (drawN * intervalPix);
        centerRect.top = 0;
        centerRect.bottom = 20;

        // 锁定绘图区域
        if(mholder == null)
            return;
        // Locking only the strip limits the redraw to that area; lockCanvas returns null when the
        // surface is not valid, and the batch is then skipped.
        canvas = mholder.lockCanvas(recf);
        if(canvas==null)
            return;
        // 擦除导区间内容，防止多次画面重合

        canvas.drawRect(recf, clearPaint);
        // 使某一区域内容变透明。
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // 绘画上一次到这一次内容
        for (int i = 0; i < 3; i++) {
            if (elements[i] != null) {
                float yPoint = elements[i].ecgPoint[0];
                sum_point++;
                // Raw values are centred on 0 and scaled to the view height. For example, with a
                // height of 400 and zengyi 1, a raw 0 gives (0·400/1024 + 200 − 3 − 200)·1.1 + 200
                // ≈ 196.7, near the baseline. Each raw unit then moves the point about 0.43 px, up
                // for positive values.
                yPoint = (float) (((512f - yPoint) / 1024f * measuredHeight - 3f - measuredHeight
                        / 2) * 1.1 * zengyi + measuredHeight / 2);
                if (oldVal == null || oldVal[0] == 0)
                    oldVal[0] = xBaseData;

                // Entries flagged this way are drawn flat on the baseline, and no pace marker is
                // drawn for them.
                if(elements[i].pnSQA[0] == 1) {
                    yPoint =  xBaseData;
                }
                //绘制波形
                canvas.drawLine(drawN * intervalPix, oldVal[0],
                        (drawN + 1) * intervalPix, yPoint, mPaint);

               //没有信号时不绘制起搏
                if((elements[i].pnSQA[0] != 1) && elements[i].nIsPACE){
                    //绘制起搏
                    Rect rectPace = new Rect();
                    // The pace marker is a 2 px wide black bar from y 20 to y 80 at the current
                    // column.
                    rectPace.left = (int) (drawN * intervalPix);
                    rectPace.right = (int) (drawN * intervalPix + 2);
                    rectPace.top = 20;
                    rectPace.bottom = 80;
                    canvas.drawRect(rectPace, clearPaint1);
                    Log.d("WaveView","draw pace");
                }

                // 将y值保留下来
                oldVal[0] = yPoint;
            }
            // 将计数加1
            drawN++;

            // 如果计数大于等于一个页面上所设置的宽度的值，将他置为0
            if (drawN >= wavePagePoint) {
                // Wrapping resets x to 0. The erase strip then starts clearing the oldest part of
                // the trace from the left edge.
                drawN = 0;
            }

        }
        // 解锁画布
        mholder.unlockCanvasAndPost(canvas);

    }

}
