/*
 * Asks the server whether a newer app build exists, stores the answer in shared preferences, and
 * opens UpdateDialogActivity when the reported version code is above a fixed threshold. The
 * constructor's showProgress flag picks interactive mode: a loading dialog is built, shown in
 * onStart and dismissed on any reply, and "already latest" and error toasts are shown. Without
 * that flag the check runs silently. release drops the context and dialog, so a reply arriving
 * afterwards still saves preferences but cannot start the activity.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.content.Context;
import android.content.Intent;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.activity.UpdateDialogActivity;
import com.lanvifen.wisdom.teacher.helper.ErrorMessageUtil;
import com.lanvifen.wisdom.teacher.entity.UpdateEntity;
import com.lanvifen.wisdom.teacher.net.HttpRequester;
import com.lanvifen.wisdom.teacher.net.RequestCallback;
import com.lanvifen.wisdom.teacher.utils.AppUtils;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    private     HttpRequester   requester;
    private     LoadingDialog progressDialog;
    private     Context         context;
    private boolean showProgress;// 是否展示检测中的弹框

    public UpdateManager(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
        requester = new HttpRequester(context);
        // In silent mode progressDialog stays null, so the show and dismiss calls elsewhere do
        // nothing.
        if (showProgress) {
            progressDialog = new LoadingDialog(this.context);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void checkUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("v", "1.0");
        // The channel value is read from the app's manifest metadata under this key on each check.
        params.put("channel", AppUtils.getMetaData("UMENG_CHANNEL"));
        params.put("app_type", "wisetea");
        String saveUrl = "https://mapi.school-app.example/comm/index/checkupdate";
        // The callback is created just for this request, so the request code 3002 is never
        // inspected.
        requester.postAuthorized(
                "https://mapi.school-app.example/comm/index/checkupdate", params, saveUrl, 3002,
                new RequestCallback() {

                    @Override
                    public void onStart(int requestCode) {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(String url, String message, int requestCode, long time) {
                        LogUtils.logDebug("UpdateManager", " onSuccess ===> " + message);
                        // The dialog is dismissed before parsing, so it closes even when the reply
                        // is not valid JSON.
                        dismissProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            // A missing status counts as 1 and goes to the error branch.
                            int status = jsonObject.optInt("status", 1);
                            if (status == 0) {
                                String data = jsonObject.optString("data");
                                // The raw data string is saved before parsing, so it is kept even
                                // when fromJson returns null.
                                SpUtils.putString("sp_update_json_result", data);
                                UpdateEntity updateEntity = JsonHelper.fromJson(data, UpdateEntity.class);
                                if (updateEntity != null) {
                                    int versionCode = updateEntity.getVersionCode();
                                    SpUtils.putInt("sp_update_latest_version_code", versionCode);
                                    SpUtils.putString("sp_update_latest_version_name", updateEntity.getLatestversion());
                                    // Example: version code 30100 opens the update screen, while
                                    // 30000 or lower only toasts in interactive mode. A null
                                    // context, after release, also skips the screen.
                                    if (versionCode > 30000 && context != null) {
                                        Intent intent = new Intent(context, UpdateDialogActivity.class);
                                        // putExtra with an object needs UpdateEntity to be
                                        // Serializable or Parcelable.
                                        intent.putExtra("updateEntity", updateEntity);
                                        context.startActivity(intent);
                                    } else if (showProgress) {
                                        ToastUtils.showToast("已经是最新版本哦");
                                    }
                                }
                            } else {
                                String errorMsg = ErrorMessageUtil.getErrorMessage(message);
                                // Server errors show a toast only in interactive mode, and only
                                // when a message could be extracted.
                                if (showProgress && StringUtils.isNotEmpty(errorMsg)) {
                                    ToastUtils.showToast(errorMsg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String url, int statusCode, String message, int
                            requestCode, long time) {
                        LogUtils.logDebug("UpdateManager", " onFailure ===> " + message);
                        dismissProgress();
                    }
                });
    }


    /**
     * The context is cleared first so a later success cannot start an activity. The dialog
     * reference is dropped so it is not reused.
     */
    public void release() {
        context = null;
        dismissProgress();
        progressDialog = null;
    }
}
