/*
 * Receives a dialog's positive and negative actions, with its content view, the dialog and a
 * position.
 */
package com.lanvifen.wisdom.teacher.listener;

import android.app.Dialog;
import android.view.View;

public interface OnDialogPositionListener {
    void onPositive(View contentView, Dialog dialog, int position);

    void onNegative(View contentView, Dialog dialog, int position);
}
