package com.obvifen.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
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

    public ScrollerNumberPicker(Context context) {
        super(context);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    void onScrollEnd() {
        for (ScrollItem item : itemList) {
            if (item.isSelected()) {
                if (selectListener != null) {
                    selectListener.onItemSelected(item.index, item.value);
                }
                break;
            }
        }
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

        void move(int offset) {
            y += offset;
        }

        boolean isSelected() {
            int top = y + moveHeight;
            int middleTop = (getHeight() - unitHeight) / 2;
            return top > middleTop - unitHeight / 2 && top <= middleTop + unitHeight / 2;
        }
    }
}
