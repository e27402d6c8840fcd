/*
 * Subclass of the SDK's real-time measure circle view that adds no behaviour of its own; each of
 * its four constructors passes its arguments unchanged to the matching superclass constructor, so
 * the view can be inflated from layout XML or created in code.
 */
package com.obvifen.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.norvotix.sdk.ui.view.NorvoTixRealtimeMeasureCircleView;

/**
 * The real-time measure circle of the app's own screens; the drawing is the NorvoTix one.
 */
public class RealtimeMeasureCircleView extends NorvoTixRealtimeMeasureCircleView {

    public RealtimeMeasureCircleView(Context context) {
        super(context);
    }

    public RealtimeMeasureCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealtimeMeasureCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RealtimeMeasureCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
