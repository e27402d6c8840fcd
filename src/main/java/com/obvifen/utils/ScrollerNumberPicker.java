package com.obvifen.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: items are drawn one per unitHeight row, and the item in the middle row is the
 * selected one. The scroll tasks move the items from worker threads and ask RedrawHandler to
 * redraw.
 */
public class ScrollerNumberPicker extends View {
    List<ScrollItem> itemList = new ArrayList<>();
    Handler handler = new RedrawHandler(this);
    OnSelectListener selectListener;
    int unitHeight = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Rows shown at once; the middle one holds the selection. */
    static final int SHOW_COUNT = 5;
    /** A release within this many ms of the touch, after more than one row, flings five rows on. */
    static final long FLING_TIME = 200;
    private int downY;
    private long downTime;
    /** Index to bring to the middle row once the height is known; -1 for none. */
    private int pendingDefault = -1;

    public ScrollerNumberPicker(Context context) {
        super(context);
        unitHeight = (int) (40 * getResources().getDisplayMetrics().density);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        unitHeight = (int) (40 * getResources().getDisplayMetrics().density);
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Replaces the items; the first one stands in the middle row until setDefault moves another
     * there. A new list is built and swapped in, so a draw in progress keeps the old one.
     */
    public void setData(List<String> data) {
        List<ScrollItem> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            list.add(new ScrollItem(i, data.get(i)));
        }
        itemList = list;
        setDefault(0);
    }

    /** Brings the item at index to the middle row (at the next layout when not measured yet). */
    public void setDefault(int index) {
        if (getHeight() == 0) {
            pendingDefault = index;
            return;
        }
        pendingDefault = -1;
        if (index < 0 || index >= itemList.size()) {
            return;
        }
        int middleTop = (getHeight() - unitHeight) / 2;
        int offset = middleTop - itemList.get(index).y;
        for (ScrollItem item : itemList) {
            item.moveHeight = 0;
            item.move(offset);
        }
        invalidate();
    }

    /** Index of the item in the middle row, -1 when there is none. */
    public int getSelected() {
        for (ScrollItem item : itemList) {
            if (item.isSelected()) {
                return item.index;
            }
        }
        return -1;
    }

    /** Text of the item in the middle row, "" when there is none. */
    public String getSelectedText() {
        for (ScrollItem item : itemList) {
            if (item.isSelected()) {
                return item.value;
            }
        }
        return "";
    }

    public int getListSize() {
        return itemList.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : unitHeight * SHOW_COUNT;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingDefault >= 0) {
            setDefault(pendingDefault);
        }
    }

    /**
     * A drag moves the items with the finger; on release the move is kept and the picker settles
     * on the nearest item off the UI thread. A quick flick goes five rows further first
     * (SmoothScrollTask).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemList.isEmpty()) {
            return true;
        }
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                moveItems(y - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final int move = y - downY;
                finishMove(move);
                if (System.currentTimeMillis() - downTime < FLING_TIME && Math.abs(move) > unitHeight) {
                    new Thread(new SmoothScrollTask(this, move)).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            onScrollEnd();
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnSelectListener {
        void onItemSelected(int index, String value);
    }

    /**
     * Shows all items shifted by offset without committing it; finishMove commits.
     */
    void moveItems(int offset) {
        for (ScrollItem item : itemList) {
            item.moveHeight = offset;
        }
        handler.sendEmptyMessage(1);
    }

    void finishMove(int offset) {
        for (ScrollItem item : itemList) {
            item.moveHeight = 0;
            item.move(offset);
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Settles the picker after a scroll: the item nearest the middle row (the first or last one when
     * scrolled past an end) is moved into it by FlingScrollTask, which then reports the selection.
     * Runs on a worker thread, one settle at a time: a touch released during a settle waits for it
     * and settles from where it ended.
     */
    synchronized void onScrollEnd() {
        List<ScrollItem> list = itemList;
        if (list.isEmpty()) {
            return;
        }
        int middleTop = (getHeight() - unitHeight) / 2;
        int target = Math.round((middleTop - list.get(0).y) / (float) unitHeight);
        target = Math.max(0, Math.min(list.size() - 1, target));
        int offset = middleTop - list.get(target).y;
        if (offset == 0) {
            ScrollItem item = list.get(target);
            if (selectListener != null) {
                selectListener.onItemSelected(item.index, item.value);
            }
            return;
        }
        // FlingScrollTask moves |steps| - 1 pixels, so one more step is asked for.
        new FlingScrollTask(this, offset > 0 ? offset + 1 : offset - 1).run();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(unitHeight / 2f);
        for (ScrollItem item : itemList) {
            paint.setColor(item.isSelected() ? Color.BLACK : Color.GRAY);
            float y = item.y + item.moveHeight + (unitHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(item.value, getWidth() / 2f, y, paint);
        }
    }

    class ScrollItem {
        int index;
        String value;
        int y;
        int moveHeight;

        ScrollItem(int index, String value) {
            this.index = index;
            this.value = value;
            this.y = index * unitHeight;
        }

        synchronized void move(int offset) {
            y += offset;
        }

        boolean isSelected() {
            int top = y + moveHeight;
            int middleTop = (getHeight() - unitHeight) / 2;
            return top > middleTop - unitHeight / 2 && top <= middleTop + unitHeight / 2;
        }
    }
}
