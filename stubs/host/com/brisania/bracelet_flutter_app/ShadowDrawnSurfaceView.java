// Host stand-in: the display's surface behind a SurfaceView. Robolectric's SurfaceHolder hands out no canvas
// (lockCanvas gives null), so nothing a SurfaceView draws from its own thread can be seen. With this shadow
// (a test's @Config(shadows = ShadowDrawnSurfaceView.class)) lockCanvas gives a canvas that keeps the lines
// drawn on it; lines() lists them, oldest first, as {startX, startY, stopX, stopY}.
package com.brisania.bracelet_flutter_app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@Implements(SurfaceView.class)
public class ShadowDrawnSurfaceView extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The lines drawn on the surface so far. */
    public List<float[]> lines() {
        synchronized (holder.lines) {
            return new ArrayList<>(holder.lines);
        }
    }

    private static final class Holder extends FakeSurfaceHolder {
        final List<float[]> lines = new ArrayList<>();

        @Override
        public Canvas lockCanvas() {
            return canvas();
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return canvas();
        }

        private Canvas canvas() {
            // Only drawLine is recorded here; paths, text, bitmaps and other draw calls leave no
            // trace, unlike a real surface's canvas.
            return new Canvas() {
                @Override
                public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                    synchronized (lines) {
                        lines.add(new float[]{startX, startY, stopX, stopY});
                    }
                }
            };
        }
    }
}
