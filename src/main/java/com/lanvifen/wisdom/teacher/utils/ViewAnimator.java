/*
 * Starts a one-off translationY animation and does not keep the animator, so callers cannot cancel
 * it; a null view is ignored.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class ViewAnimator {

    /**
     * Slides the view vertically from one translation to another over 300 ms.
     */
    public static void translateY(View view, int from, int to) {
        if (view == null) return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(300);
        animator.start();
    }
}
