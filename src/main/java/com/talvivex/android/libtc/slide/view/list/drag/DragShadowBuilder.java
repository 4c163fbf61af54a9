package com.talvivex.android.libtc.slide.view.list.drag;

import android.graphics.Point;
import android.view.View;

/**
 * Shadow of the whole item view, held at the touch point given by setTouchPosition rather than at
 * its centre.
 */
public class DragShadowBuilder extends View.DragShadowBuilder {

    private int touchX;

    private int touchY;

    public DragShadowBuilder(View view) {
        super(view);
    }

    public void setTouchPosition(int x, int y) {
        touchX = x;
        touchY = y;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        View view = getView();
        outShadowSize.set(view.getWidth(), view.getHeight());
        outShadowTouchPoint.set(touchX, touchY);
    }
}
