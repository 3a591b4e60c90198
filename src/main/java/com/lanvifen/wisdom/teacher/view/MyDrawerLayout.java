/*
 * Wraps `DrawerLayout` so that an open drawer gives vertical gestures to its content. While a
 * drawer is open, a move past the touch slop is intercepted only when it is strongly horizontal,
 * and more vertical moves are left to children. When no drawer is open, interception is left to
 * `DrawerLayout`. An `IllegalArgumentException` thrown by the superclass during touch handling is
 * caught, printed and reported as unhandled. A drawer listener keeps `drawerOpen` in step with the
 * drawer's state.
 */
package com.lanvifen.wisdom.teacher.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MyDrawerLayout extends DrawerLayout {
    private float downX;
    private float downY;
    private int touchSlop;
    /**
     * Set only by the listener in `initListeners`, when a drawer finishes opening or closing.
     */
    private boolean drawerOpen = false;

    public MyDrawerLayout(@NonNull Context context) {
        this(context, null);
    }

    public MyDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!drawerOpen) {
                return super.onInterceptTouchEvent(ev);
            } else {
                float currentX = ev.getX();
                float currentY = ev.getY();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The down point is recorded only while a drawer is open; it is the origin
                        // for the slop and direction tests.
                        downX = currentX;
                        downY = currentY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) Math.abs(currentX - downX);
                        int dy = (int) Math.abs(currentY - downY);
                        // With a touch slop of 8, a move of dx 20 and dy 4 passes the slop check
                        // (416 > 64) and is intercepted because 20 > 16. With dy 6, 20 > 24 is
                        // false, so the move goes to the child.
                        boolean moveFlag = dx * dx + dy * dy > touchSlop * touchSlop;
                        if (moveFlag) {
                            return dx > dy * 4;
                        }
                        break;
                }
                // Down events and moves within the slop still reach `DrawerLayout`, which keeps
                // its own drag tracking up to date.
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 重写 onTouchEvent 来防止崩溃
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initListeners() {
        // The slop is read once and scaled for the screen density; it is compared as a squared
        // distance above.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpen = false;
            }
        });
    }
}
