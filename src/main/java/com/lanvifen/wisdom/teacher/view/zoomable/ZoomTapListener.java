package com.lanvifen.wisdom.teacher.view.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap zooms in to 2x about the tapped point, or back out when already zoomed.
 */
public class ZoomTapListener extends GestureDetector.SimpleOnGestureListener {

    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ZoomableDraweeView draweeView;

    public ZoomTapListener(ZoomableDraweeView draweeView) {
        this.draweeView = draweeView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (draweeView.getScale() < DOUBLE_TAP_SCALE * 0.75f) {
            draweeView.zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
        } else {
            draweeView.zoomTo(1f, e.getX(), e.getY());
        }
        return true;
    }
}
