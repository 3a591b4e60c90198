/*
 * Reports a click on a view together with a position.
 */
package com.lanvifen.wisdom.teacher.listener;

import android.view.View;

public interface OnViewClickListener {
    void onViewClick(View view, int position);
}
