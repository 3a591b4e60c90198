/*
 * Drives the startup sequence: setupData shows the privacy policy if still needed, then checks
 * permissions, then either shows a disclaimer on first launch for some devices or waits 2000 ms,
 * and finally opens the guide, main or login screen. Permission progress is judged by storage
 * permission or device permission, where either one is enough, and unmet cases send the user to
 * the app settings screen. The startupScheduled flag guards the shared continuation,
 * showStartupDialogOrDelay, which several callbacks reach.
 */
package com.lanvifen.wisdom.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.activity.base.BaseActivity;
import com.lanvifen.wisdom.teacher.activity.login.LoginMainActivity;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.utils.DeviceUtils;
import com.lanvifen.wisdom.teacher.utils.PermissionUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.SystemUtils;
import com.lanvifen.wisdom.teacher.view.dialog.DisclaimerDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private DisclaimerDialog firstLaunchDialog;
    private Handler handler = new Handler();
    /**
     * Set once the continuation starts; it is never reset, so later permission callbacks do
     * nothing.
     */
    private boolean startupScheduled;

    @Override
    public void setupData() {
        super.setupData();
        checkPrivacyPolicy();
        initUmengAnalytics();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Either check passing is enough to continue; otherwise the user is sent to the system
        // settings screen through the dialog.
        if (PermissionUtils.hasStoragePermissions(activity) || SystemUtils.isDevicePermissionGranted()) {
            showStartupDialogOrDelay();
        } else {
            new AppSettingsDialog.Builder(this).setTitle("提醒")
                    .setRationale("此app需要这些权限才能正常使用").build().show();
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Same rule as onPermissionsGranted: declining the rationale still continues if either
        // permission check holds.
        if (PermissionUtils.hasStoragePermissions(activity) || SystemUtils.isDevicePermissionGranted()) {
            showStartupDialogOrDelay();
        } else {
            new AppSettingsDialog.Builder(this).setTitle("提醒")
                    .setRationale("此app需要这些权限才能正常使用").build().show();
        }
    }

    /**
     * EasyPermissions calls this method again once every permission requested with code 10000 is
     * granted.
     */
    @AfterPermissionGranted(10000)
    private void initPermission() {
        if (PermissionUtils.hasStoragePermissions(activity) || SystemUtils.isDevicePermissionGranted()) {
            showStartupDialogOrDelay();
        } else {
            EasyPermissions.requestPermissions(activity, "此app需要获取相应的权限",
                    10000, PermissionUtils.locationAndStoragePermissions);
        }
    }

    private void openNextScreen() {
        // This first-launch flag is only read here and not cleared in this class.
        if (SpUtils.getBooleanWithSuffix("sp_is_first_launch", true)) {
            startGuideActivity();
        } else {
            checkLoginState();
        }
    }

    private void showStartupDialogOrDelay() {
        // A full grant reaches here twice (onPermissionsGranted, then initPermission): go on once.
        if (startupScheduled) return;
        startupScheduled = true;
        boolean firstLaunch = SpUtils.getBooleanWithSuffix("sp_is_first_launch_hw", true);
        // The disclaimer only appears when the vendor check in DeviceUtils holds and its own flag
        // is still true; confirming clears that flag and moves on, while cancelling exits the app.
        if (DeviceUtils.isHuawei() && firstLaunch) {
            firstLaunchDialog = new DisclaimerDialog(this.activity,
                    new OnDialogActionListener() {
                        @Override
                        public void onConfirm(View v, Dialog d) {
                            SpUtils.putBooleanWithSuffix("sp_is_first_launch_hw", false);
                            openNextScreen();
                        }

                        @Override
                        public void onCancel(View v, Dialog d) {
                            MyApplication.getInstance().exitApp(false);
                        }
                    });
            firstLaunchDialog.show();
        } else {
            // The 2000 ms delay is cancelled in onDestroy, so navigation never fires after the
            // activity is gone.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextScreen();
                }
            }, 2000);
        }
    }

    private void startGuideActivity() {
        Intent intent = new Intent(activity, GuideActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private void startLoginActivity() {
        Intent intent = new Intent(activity, LoginMainActivity.class);
        startActivity(intent);
        finish();
    }

    private void startMainActivity() {
        Intent intent = new Intent(activity, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 1001 code matches the privacy screen launch; only a RESULT_OK return moves on, so
        // other results leave the splash waiting.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            initPermission();
        }
        // Returning from the app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Here both checks must hold to continue, while initPermission continues if either
            // holds.
            if (PermissionUtils.hasStoragePermissions(activity) && SystemUtils.isDevicePermissionGranted()) {
                showStartupDialogOrDelay();
            } else {
                initPermission();
            }
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().setBackgroundDrawable(null);
        if (firstLaunchDialog != null) {
            firstLaunchDialog.dismiss();
            firstLaunchDialog = null;
        }
        if (handler != null) {
            // A null token removes every pending callback, including the delayed openNextScreen.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDeal = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed so the splash cannot be left mid-startup.
            isDeal = true;
        } else {
            isDeal = super.onKeyDown(keyCode, event);
        }
        return isDeal;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which dispatches it to the callbacks above and the
        // method annotated with 10000.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void checkPrivacyPolicy() {
        // Defaults to true, so a fresh install shows the policy first.
        final boolean needShowPolicy = SpUtils.getBooleanWithSuffix("sp_need_show_privacy_policy", true);
        if (needShowPolicy) {
            startActivityForResult(new Intent(activity, PrivacyPolicyActivity.class),
                    1001);
            overridePendingTransition(0, 0);
        } else {
            initPermission();
        }
    }

    private void initUmengAnalytics() {
        //禁止默认的页面统计方式，这样将不会再自动统计Activity
        MobclickAgent.setCatchUncaughtExceptions(false);
        // Turns off the analytics library's automatic activity duration tracking, alongside its
        // uncaught-exception capture above.
        MobclickAgent.openActivityDurationTrack(false);
        //设置页面采集模式
        MobclickAgent.setScenarioType(activity, MobclickAgent.EScenarioType.E_UM_NORMAL);
        String uid = SpUtils.getString("sp_user_uid", "");
        // A stored uid is tied to the analytics profile only when it is non-empty.
        if (StringUtils.isNotEmpty(uid)) {
            MobclickAgent.onProfileSignIn(uid);
        }
    }

    private void checkLoginState() {
        // Defaults to false, so with no stored login state the login screen opens.
        boolean isLogin = SpUtils.getBoolean("sp_is_logined", false);
        if (isLogin) {
            startMainActivity();
        } else {
            startLoginActivity();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Denial still continues if either check holds; otherwise it sends the user to the
        // settings dialog, whose return is handled in onActivityResult.
        if (PermissionUtils.hasStoragePermissions(activity) || SystemUtils.isDevicePermissionGranted()) {
            showStartupDialogOrDelay();
        } else {
            new AppSettingsDialog.Builder(this).setTitle("提醒")
                    .setRationale("此app需要这些权限才能正常使用").build().show();
        }
    }

}
