/*
 * Before the lecture screen opens, warns the teacher about lesson content this app version cannot
 * handle. showLessonFilter parses the lesson JSON and builds an online message from the filter
 * list. In LAN mode it also builds an offline message from the offlineFilter list. It then shows
 * the online dialog, the offline dialog, or goes straight to LectureActivity. Closing the online
 * dialog chains to the offline one when that has text, so both notices appear in turn before the
 * lecture opens. The original JSON string is passed unchanged to LectureActivity.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.activity.UpdateDialogActivity;
import com.lanvifen.wisdom.teacher.activity.lesson.LectureActivity;
import com.lanvifen.wisdom.teacher.entity.UpdateEntity;
import com.lanvifen.wisdom.teacher.entity.WisLessonEntity;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.view.dialog.CommonPicDialog;

import java.util.List;

public class LessonFilterDialogManager {
    private Activity activity;
    private CommonPicDialog filterDialog;
    private CommonPicDialog offlineDialog;

    public LessonFilterDialogManager(Activity activity) {
        this.activity = activity;
    }

    public void showLessonFilter(final String json) {
        WisLessonEntity entity = JsonHelper.parse(json, WisLessonEntity.class);
        // If the JSON does not parse into an entity, nothing is shown and the lecture is not
        // opened.
        if (entity != null) {
            StringBuilder onlineMsg = new StringBuilder();
            // Example: a filter list of ["X","Y"] gives "课程中X、Y" followed by one of the two
            // endings below.
            if (StringUtils.isNotEmpty(entity.getFilter())) {
                List<String> modules = entity.getFilter();
                onlineMsg.append("课程中");
                for (int i = 0; i < modules.size(); i++) {
                    if (i > 0) {
                        onlineMsg.append("、");
                    }
                    onlineMsg.append(modules.get(i));
                }
                // The ending asks for an upgrade when a newer version is known outside LAN mode.
                // Otherwise it says a new version is coming.
                if (isUpgradeRequired()) {
                    onlineMsg.append("为新增功能，当前版本暂不支持，系统已为您屏蔽；若需完整支持，请升级到最新版本进行授课～");
                } else {
                    onlineMsg.append("为新增功能，当前版本暂不支持，系统已为您屏蔽；知行学堂最新版本即将上线，敬请期待～");
                }
            }
            StringBuilder offlineMsg = new StringBuilder();
            // The offline message is only built in LAN mode, so outside it offlineFilter is
            // ignored.
            if (LANHelper.isLanMode() && StringUtils.isNotEmpty(entity.getOfflineFilter())) {
                List<String> modules = entity.getOfflineFilter();
                offlineMsg.append("离线授课暂不支持使用");
                for (int i = 0; i < modules.size(); i++) {
                    if (i > 0) {
                        offlineMsg.append("、");
                    }
                    offlineMsg.append(modules.get(i));
                }
                offlineMsg.append("题型，系统已为您屏蔽，若需完整支持，请使用在线授课～");
            }
            // The online notice takes precedence. The offline text rides along to be shown after
            // it.
            if (StringUtils.isNotEmpty(onlineMsg.toString())) {// 有在线屏蔽信息
                showFilterPrompt(onlineMsg.toString(), offlineMsg.toString(), json);
            } else if (StringUtils.isNotEmpty(offlineMsg.toString())) {// 有离线屏蔽信息
                showOfflinePrompt(offlineMsg.toString(), json);
            } else {
                openLecture(json);
            }
        }
    }

    private void dismissFilterDialog() {
        if (filterDialog != null) {
            filterDialog.dismiss();
            filterDialog = null;
        }
    }

    private void dismissOfflineDialog() {
        if (offlineDialog != null) {
            offlineDialog.dismiss();
            offlineDialog = null;
        }
    }

    private boolean isUpgradeRequired() {
        // Compares the stored latest version code with 30000 and is always false in LAN mode.
        return !LANHelper.isLanMode() && SpUtils.getInt("sp_update_latest_version_code", 0) > 30000;
    }

    // 离线模式
    private void showOfflinePrompt(String content, final String json) {
        // Dismissing first keeps repeated calls from stacking dialogs.
        dismissOfflineDialog();
        offlineDialog = new CommonPicDialog(activity);
        offlineDialog.setContent(content);
        // Only the confirm button is shown, so the empty onCancel is never reached from the button
        // and confirming always continues to the lecture.
        offlineDialog.setCancelVisible(false);
        offlineDialog.setConfirmText("我知道了");
        offlineDialog.setListener(new OnDialogActionListener() {
            @Override
            public void onConfirm(View v, Dialog dialog) {
                openLecture(json);
            }

            @Override
            public void onCancel(View v, Dialog dialog) {

            }
        });
        offlineDialog.show();
    }

    /**
     * In upgrade mode, confirm opens UpdateDialogActivity and does not open the lecture, while
     * cancel continues to the offline notice or the lecture. Otherwise a single "我知道了" button
     * continues.
     */
    private void showFilterPrompt(String onlineMsg, final String offlineMsg, final String json) {
        dismissFilterDialog();
        filterDialog = new CommonPicDialog(activity);
        filterDialog.setContent(onlineMsg);
        filterDialog.setListener(new OnDialogActionListener() {
            @Override
            public void onCancel(View v, Dialog dialog) {
                if (LANHelper.isLanMode() && StringUtils.isNotEmpty(offlineMsg)) {
                    showOfflinePrompt(offlineMsg, json);
                } else {
                    openLecture(json);
                }
            }

            @Override
            public void onConfirm(View v, Dialog dialog) {
                // Re-evaluated at click time rather than taken from when the dialog was built.
                if (isUpgradeRequired()) {
                    String jsonResult = SpUtils.getString("sp_update_json_result", "");
                    UpdateEntity updateEntity = JsonHelper.parse(jsonResult, UpdateEntity.class);
                    // If the stored update JSON does not parse, confirming does nothing and the
                    // dialog's own handling decides what remains.
                    if (updateEntity != null) {
                        Intent intent = new Intent(activity, UpdateDialogActivity.class);
                        intent.putExtra("updateEntity", updateEntity);
                        activity.startActivity(intent);
                    }
                } else {
                    if (LANHelper.isLanMode() && StringUtils.isNotEmpty(offlineMsg)) {
                        showOfflinePrompt(offlineMsg, json);
                    } else {
                        openLecture(json);
                    }
                }
            }
        });
        if (isUpgradeRequired()) {
            filterDialog.setCancelVisible(true);
            filterDialog.setConfirmText("立即升级");
        } else {
            filterDialog.setCancelVisible(false);
            filterDialog.setConfirmText("我知道了");
        }
        filterDialog.show();
    }

    private void openLecture(String json) {
        Intent intent = new Intent(activity, LectureActivity.class);
        intent.putExtra("jsonData", json);
        // Request code 10002 lets the host activity recognise the lecture's result in
        // onActivityResult.
        activity.startActivityForResult(intent, 10002);
    }

    /**
     * Dialogs are dismissed and cleared, so a later showLessonFilter starts with none pending.
     */
    public void release() {
        activity = null;
        dismissFilterDialog();
        dismissOfflineDialog();
    }
}
