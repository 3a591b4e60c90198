/*
 * Receives a dialog's cancel and confirm actions, with its content view and the dialog itself.
 */
package com.lanvifen.wisdom.teacher.listener;

import android.app.Dialog;
import android.view.View;

/**
 * desc   : 对话框点击监听器
 */
public interface OnDialogActionListener {
    void onCancel(View contentView, Dialog dialog);

    void onConfirm(View contentView, Dialog dialog);
}
