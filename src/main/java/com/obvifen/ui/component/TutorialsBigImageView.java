/*
 * Shows a tall image scaled to the view width and decodes only the visible band with
 * BitmapRegionDecoder as the user scrolls vertically. setImage reads the image size and builds the
 * decoder. onMeasure then sets mScale and sizes the source rectangle mRect to one view height of
 * image, and onDraw decodes that band and scales it onto the canvas. Drags and flings move mRect
 * through the GestureDetector and Scroller and call the listener at the top and bottom edges.
 * onTouch separately turns a short tap inside a fixed area of the image into click1.
 */
package com.obvifen.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TutorialsBigImageView extends View implements GestureDetector.OnGestureListener, View.OnTouchListener{

    private int mImageWidth;
    private int mImageHeight;
    private int mViewWidth;
    private int mViewHeight;
    private float mScale;
    private Rect mRect;
    private BitmapFactory.Options mOption;
    private BitmapRegionDecoder mDecode;
    private Bitmap mBitmap;
    private GestureDetector mGestureDetector;
    private Scroller mScroller;

    private LongImageListener mLongImageListener;
    /**
     * mTop, mBottom, mLeft and mRight are in image pixels; onTouch multiplies them by mScale. The
     * vertical pair is measured upward from the bottom of the image.
     */
    private float mTop = 870;

    /**
     * 底部距离顶部
     */
    private float mBottom = 680;

    /**
     * 底部放大内容距离左边
     */
    private float mLeft = 140;

    /**
     * 底部放大内容距离右边
     */
    private float mRight = 950;


    public TutorialsBigImageView(Context context){
        this(context,null);
    }

    public TutorialsBigImageView(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }
    public TutorialsBigImageView(Context context,
                                 AttributeSet attributeSet,
                                 int defStyleAttr){
        super(context, attributeSet, defStyleAttr);

        mRect = new Rect();
        mOption = new BitmapFactory.Options();
        mGestureDetector = new GestureDetector(context,this);
        setOnTouchListener(this);

        mScroller = new Scroller(context);
    }

    public void setImage(InputStream inputStream){
        // Only the size is read here, so the stream is marked and reset before the region
        // decoder reads the same stream.
        if (!inputStream.markSupported()) {
            inputStream = new BufferedInputStream(inputStream);
        }
        // The mark limit of Integer.MAX_VALUE keeps reset valid however many bytes the bounds
        // decode reads.
        inputStream.mark(Integer.MAX_VALUE);
        mOption.inJustDecodeBounds =true;
        BitmapFactory.decodeStream(inputStream,null,mOption);
        mImageWidth = mOption.outWidth;
        mImageHeight = mOption.outHeight;
        // These options are set for decodeRegion; a mutable bitmap is needed so onDraw can pass
        // the previous region back as inBitmap.
        mOption.inMutable = true;
        mOption.inPreferredConfig = Bitmap.Config.RGB_565;
        mOption.inJustDecodeBounds = false;
        try {
            inputStream.reset();
            // If creating the decoder throws, mDecode stays null and onDraw draws nothing.
            mDecode = BitmapRegionDecoder.newInstance(inputStream,false);
        }catch (IOException e){
            e.printStackTrace();
        }
        // The new image size only affects mScale and mRect once onMeasure runs again, which this
        // call triggers.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();

        mRect.top = 0;
        mRect.left = 0;
        mRect.right = mImageWidth;

        // For example, a view 1080 wide and 1920 high showing an image 1620 wide gives a scale of
        // about 0.667 and a band 2880 image pixels tall.
        mScale = mViewWidth / (float)mImageWidth;
        mRect.bottom = (int) (mViewHeight / mScale);
    }

    @Override protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if (mDecode == null){
            return;
        }
        // Each decode reuses the previous band's bitmap; on the first draw the field is null and a
        // new bitmap is allocated.
        mOption.inBitmap = mBitmap;
        mBitmap = mDecode.decodeRegion(mRect, mOption);
        Matrix matrix = new Matrix();
        matrix.setScale(mScale,mScale);
        canvas.drawBitmap(mBitmap,matrix, null);

    }

    float mPositionY = 0;

    long mPositionMes = 0;
    /**
     * A press and release count as a tap when the finger moved less than 50 px vertically within
     * 300 ms; every event still goes on to the gesture detector.
     */
    @Override public boolean onTouch(View view, MotionEvent motionEvent){
        float y = motionEvent.getY();
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mPositionY = y;
            mPositionMes = System.currentTimeMillis();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            long mPositionMesUp = System.currentTimeMillis();
            float mm = Math.abs(mPositionY - y);
            /**点击的时间间隔*/
            long time = mPositionMesUp - mPositionMes;
            /**认为是一次点击*/
            if (mm < 50 && time < 300) {
                /**普通图片view高度*/
                float viewHeight = view.getHeight();
                /**点击坐标y*/
                float y1 = viewHeight - y;
                if (this.mScale == 0) {
                    float mScale = mViewWidth / (float) mImageWidth;
                    this.mScale = mScale;
                }
                /**当前显示图片最顶点*/
                float h = (mImageHeight - mRect.bottom) * this.mScale;
                float mTop = this.mTop * this.mScale;
                float mBottom = this.mBottom * this.mScale;
                float mLeft = this.mLeft * this.mScale;
                float mRight = this.mRight * this.mScale;

                float x = motionEvent.getX();
                if (x > mLeft && x < mRight) {
                    if (y1 < mTop) {
                        float vh = h + y1;
                        // For example, at scale 0.5 and scrolled to the end, h is 0; a tap 400 px
                        // above the bottom of the view falls between 340 and 435 and fires click1.
                        if (mBottom < vh && mTop > vh) {
                            if (mLongImageListener != null) {
                                mLongImageListener.click1();
                            }
                        }
                    }
                }
            }
        }
        // Returning the detector's result lets taps in the hit area still drive scrolling and
        // flinging.
        return mGestureDetector.onTouchEvent(motionEvent);
    }

    @Override public boolean onDown(MotionEvent motionEvent){
        // A touch stops any running fling. Returning true is what lets the detector go on to
        // report scroll and fling for this gesture.
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);//强制停止
        }
        return true;
    }

    @Override public void onShowPress(MotionEvent motionEvent){

    }

    @Override public boolean onSingleTapUp(MotionEvent motionEvent){
        return false;
    }

    @Override public boolean onScroll(MotionEvent motionEvent,
                                      MotionEvent motionEvent1, float distanceX, float distanceY){
        // distanceY is positive when the finger moves up, which moves the band further down the
        // image.
        mRect.offset(0, (int) distanceY);

        if(mRect.top <= 0){
            mRect.top = 0;
            mRect.bottom = (int) (mViewHeight / mScale);
            mLongImageListener.top();
        }
        // At the bottom the band is pinned so that it ends exactly at the image height while
        // keeping one view height of content.
        if (mRect.bottom >= mImageHeight){
            mRect.top = mImageHeight - (int) (mViewHeight / mScale);
            mRect.bottom = mImageHeight;
            mLongImageListener.bottom();
        }
        invalidate();
        return false;
    }

    @Override public void onLongPress(MotionEvent motionEvent){

    }

    @Override public boolean onFling(MotionEvent motionEvent,
                                     MotionEvent motionEvent1, float velocityX, float velocityY){

        // The fling starts from the current top, with the velocity negated so it matches the
        // scroll direction, and is limited to tops between 0 and the last full band.
        mScroller.fling(0, mRect.top, 0, (int) -velocityY
                , 0, 0, 0, mImageHeight - (int) (mViewHeight / mScale));
        return false;
    }

    @Override public void computeScroll(){
        super.computeScroll();

        /**判断是否有剩余的滚动（触摸就不算）*/
       if(mScroller.isFinished()) {
           return;
       }

       // Each step moves the band to the scroller's position and invalidates again, which keeps
       // the fling animating until the scroller finishes.
       if(mScroller.computeScrollOffset()) {
            mRect.top = mScroller.getCurrY();
            mRect.bottom = mRect.top + (int) (mViewHeight / mScale);
            invalidate();
        }
    }

    public void setLongImageListener(LongImageListener longImageListener){
        mLongImageListener = longImageListener;
    }

    /**
     * top and bottom are called from the scroll edge clamps, and click1 from the tap area in
     * onTouch.
     */
    public interface LongImageListener{
        void top();
        void bottom();
        void click1();
    }
}
