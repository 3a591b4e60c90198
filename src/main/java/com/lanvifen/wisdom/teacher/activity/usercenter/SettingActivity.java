/*
 * Settings screen. It shows the current and latest version and the cache and offline cache sizes,
 * with rows to clear caches, check for updates, open the privacy policy and log out. Clearing goes
 * through showClearDialog, and its ClearConfirmListener, ClearCacheTask and ClearFinishTask reach
 * back into the package-private fields cacheText, offlineCacheText, clearingDialog, handler,
 * cacheSize and offlineCacheSize. The string "0.0B" in the size fields doubles as the empty marker
 * that suppresses the clear dialog.
 */
package com.lanvifen.wisdom.teacher.activity.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.helper.AccountChecker;
import com.lanvifen.wisdom.teacher.manager.LoginSession;
import com.lanvifen.wisdom.teacher.activity.base.BaseLanvifenWebViewAct;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.manager.UpdateManager;
import com.lanvifen.wisdom.teacher.utils.AppUtils;
import com.lanvifen.wisdom.teacher.utils.CacheUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog;
import com.lanvifen.wisdom.teacher.view.dialog.LoadingDialog;

public class SettingActivity extends NetWorkAct implements View.OnClickListener, NetWorkAct.ResultListener {

    private ImageView closeImage;
    private LinearLayout clearCacheLayout;
    private LinearLayout clearOfflineLayout;
    /**
     * Package-private so ClearFinishTask can rewrite the labels after a clear.
     */
    TextView cacheText;
    TextView offlineCacheText;
    private View updateLayout;
    private UpdateManager updateManager;
    private TextView newestVersionText;
    private TextView versionText;
    private LinearLayout privacyLayout;
    private TextView exitText;
    private ImageView updateImage;
    /**
     * Created lazily by ClearConfirmListener and dismissed in onDestroy.
     */
    LoadingDialog clearingDialog;
    /**
     * Built with the activity, so posted tasks run on the thread that constructed it. onDestroy
     * removes every pending message, which drops a ClearFinishTask still waiting.
     */
    Handler handler = new Handler();
    /**
     * Size texts from CacheUtils. onClick compares them with "0.0B" to decide whether anything is
     * left to clear.
     */
    String cacheSize;
    String offlineCacheSize;
    private CommonHintDialog clearCacheDialog;
    private CommonHintDialog logoutDialog;

    /**
     * Builds the logout dialog once and reuses it. On confirm it sends the logout request with
     * request code 3001 and calls LoginSession.logout at once, without waiting for a reply;
     * onSuccess2 and onFailure2 ignore the result.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null) {
            CommonHintDialog.Builder builder = new CommonHintDialog.Builder(activity);
            builder.setTitle("退出登录");
            builder.setContent("确认要退出登录吗？");
            logoutDialog = builder.build(new OnDialogActionListener() {
                @Override
                public void onConfirm(View view, Dialog dialog) {
                    requestJson("https://mapi.example/wise/login/logout", null,
                            "https://mapi.example/wise/login/logout", 3001, SettingActivity.this, false);
                    LoginSession.logout(activity);
                }

                @Override
                public void onCancel(View view, Dialog dialog) {
                }
            });
        }
        if (logoutDialog != null) {

            logoutDialog.show();
        }
    }

    @Override
    protected boolean isImmersionEnabled() {
        return false;
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews() {
        super.initViews();
        closeImage = findViewById(R.id.iv_user_close);
        clearCacheLayout = findViewById(R.id.ll_clear_cache);
        clearOfflineLayout = findViewById(R.id.ll_clear_offline_cache);
        cacheText = findViewById(R.id.tv_cache);
        offlineCacheText = findViewById(R.id.tv_offline_cache);
        View divider = findViewById(R.id.divider_offline_clear);
        updateLayout = findViewById(R.id.ll_update);
        newestVersionText = findViewById(R.id.tv_newest_version);
        versionText = findViewById(R.id.tv_version);
        privacyLayout = findViewById(R.id.ll_privacy_policy);
        updateImage = findViewById(R.id.iv_update);
        exitText = findViewById(R.id.tv_exit);
        // For a device login the exit row is hidden, and the offline cache row and its divider are
        // shown instead.
        if (AccountChecker.isDeviceLogin(activity)) {
            exitText.setVisibility(View.GONE);
            clearOfflineLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        closeImage.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        clearOfflineLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        exitText.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_close:
                finish();
                break;
            case R.id.ll_clear_cache:
                // Only the exact text "0.0B" counts as empty and shows the toast. Any other value
                // opens the confirmation dialog with clearAll true.
                if ("0.0B".equals(cacheSize)) {
                    ToastUtils.showToast(getResources().getString(R.string.setting_no_cache));
                } else {
                    showClearDialog(true);
                }
                break;
            case R.id.ll_clear_offline_cache:
                if ("0.0B".equals(offlineCacheSize)) {
                    ToastUtils.showToast(getResources().getString(R.string.setting_no_cache));
                } else {
                    showClearDialog(false);
                }
                break;
            case R.id.ll_update:
                // Created on the first tap and reused afterwards; onDestroy releases it.
                if (updateManager == null) {
                    updateManager = new UpdateManager(activity, true);
                }
                updateManager.checkUpdate();
                break;
            case R.id.tv_exit:
                showLogoutDialog();
                break;
            case R.id.ll_privacy_policy:
                // Opens the privacy policy page in the shared web view activity, with newJsType
                // true and showShadow false.
                Intent intent = new Intent(this, BaseLanvifenWebViewAct.class);
                intent.putExtra("newJsType", true);
                intent.putExtra("url", "http://res.example/js/wisetea/comm/privacypolicy.html");
                intent.putExtra("showShadow",false);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and handler work removed before super.onDestroy, so no dialog or
        // pending clear-finish task outlives the window.
        StringUtils.dismissDialogs(clearCacheDialog, clearingDialog, logoutDialog);
        if (updateManager != null) updateManager.release();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    @Override
    public void setupData() {
        super.setupData();
        versionText.setText(String.format("当前版本V%s", AppUtils.getVersionName()));
        //检验更新
        int latestCode = SpUtils.getInt("sp_update_latest_version_code", 100);
        if (latestCode > 30000) {
            String versionName = SpUtils.getString("sp_update_latest_version_name", "");
            newestVersionText.setText(String.format("有新版本V%s", versionName));
            newestVersionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_update_dot, 0, 0, 0);
        } else {
            updateImage.setVisibility(View.INVISIBLE);
            String versionName = AppUtils.getVersionName();
            newestVersionText.setText(String.format("当前为最新版本V%s", versionName));
        }
        //初始化Dialog属性
        setFinishOnTouchOutside(true);
        //获取缓存
        cacheSize = CacheUtils.getCacheSize();
        // Both sizes are read again on every setupData. The fields keep the exact text that
        // onClick checks and ClearFinishTask overwrites.
        cacheText.setText(cacheSize);
        offlineCacheSize = CacheUtils.getOfflineCacheSize();
        offlineCacheText.setText(offlineCacheSize);
    }

    /**
     * Any earlier clear dialog is dismissed and dropped, so each tap builds a new dialog whose
     * ClearConfirmListener carries the current choice. Only the hint text differs between a full
     * clear and an offline clear.
     */
    private void showClearDialog(boolean isClearAll) {
        if (clearCacheDialog != null) {
            clearCacheDialog.dismiss();
            clearCacheDialog = null;
        }
        clearCacheDialog = new CommonHintDialog.Builder(activity).build(new ClearConfirmListener(this, isClearAll));
        if (isClearAll) {
            clearCacheDialog.setContent(getResources().getString(R.string.dialog_clear_hint));
        } else {
            clearCacheDialog.setContent(getResources().getString(R.string.dialog_clear_offline_hint));
        }
        clearCacheDialog.show();
    }

    @Override
    public void onSuccess2(String json, int requestCode) {

    }

    @Override
    public void onFailure2(int statusCode, String msg, int requestCode) {

    }

}
