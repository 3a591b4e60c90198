/*
 * Runs on the settings activity's handler after a clear. It dismisses the loading dialog, resets
 * the matching size label to "0.0B" and shows a completion toast.
 */
package com.lanvifen.wisdom.teacher.activity.usercenter;

import com.lanvifen.wisdom.teacher.utils.ToastUtils;

class ClearFinishTask implements Runnable {
    final ClearConfirmListener listener;

    ClearFinishTask(ClearConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.settingActivity.clearingDialog != null) {
            listener.settingActivity.clearingDialog.dismiss();
        }
        if (listener.clearAll) {
            // Storing exactly "0.0B" also matters to SettingActivity.onClick, which treats that
            // string as nothing left to clear.
            listener.settingActivity.cacheSize = "0.0B";
            listener.settingActivity.cacheText.setText(listener.settingActivity.cacheSize);
        } else {
            listener.settingActivity.offlineCacheSize = "0.0B";
            listener.settingActivity.offlineCacheText.setText(listener.settingActivity.offlineCacheSize);
        }
        ToastUtils.showToast("清理完成!");
    }
}
