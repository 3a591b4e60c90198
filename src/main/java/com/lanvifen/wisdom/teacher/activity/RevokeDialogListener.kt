/*
 * Handles the withdrawal reminder's buttons: confirming logs out through LoginSession using the
 * clicked view's context, and cancelling does nothing.
 */
package com.lanvifen.wisdom.teacher.activity

import android.app.Dialog
import android.view.View
import com.lanvifen.wisdom.teacher.manager.LoginSession
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener

/**
 * 撤回提醒点击事件
 */
class RevokeDialogListener : OnDialogActionListener {
    override fun onConfirm(v: View, dialog: Dialog) {
        LoginSession.logout(v.context)
    }

    override fun onCancel(v: View, dialog: Dialog) {}

}
