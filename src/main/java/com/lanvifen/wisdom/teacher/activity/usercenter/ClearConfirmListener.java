/*
 * Confirm callback for the cache-clear dialog. It starts ClearCacheTask on a new thread, shows a
 * loading dialog stored on SettingActivity, and posts ClearFinishTask to the activity's handler,
 * which later updates that activity's fields.
 */
package com.lanvifen.wisdom.teacher.activity.usercenter;

import android.app.Dialog;
import android.view.View;

import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.view.dialog.LoadingDialog;

class ClearConfirmListener implements OnDialogActionListener {
    final SettingActivity settingActivity;
    final boolean clearAll;

    ClearConfirmListener(SettingActivity settingActivity, boolean clearAll) {
        this.settingActivity = settingActivity;
        this.clearAll = clearAll;
    }

    @Override
    public void onConfirm(View v, Dialog dialog) {
        new Thread(new ClearCacheTask(this)).start();
        // The loading dialog is built once and kept on the activity, so repeated clears reuse it
        // and onDestroy can dismiss it.
        if (settingActivity.clearingDialog == null) {
            settingActivity.clearingDialog = new LoadingDialog(settingActivity);
            settingActivity.clearingDialog.setMessage("清理中...");
        }
        if (settingActivity.clearingDialog != null) {

            settingActivity.clearingDialog.show();
        }
        // ClearFinishTask runs after a fixed 2000 ms on the handler's thread. That timing does not
        // depend on when the deletion thread ends.
        settingActivity.handler.postDelayed(new ClearFinishTask(this), 2000);
    }

    @Override
    public void onCancel(View v, Dialog dialog) {

    }
}
