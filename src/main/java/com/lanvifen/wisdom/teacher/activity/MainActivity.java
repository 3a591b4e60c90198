/*
 * Runs the main tab screen: three tabs (online, offline, user center) switch fragments held in a
 * fixed array, and extra icons open scan, settings and a course description web page. A single
 * currentTab value drives the tab highlight, the shown fragment and the screen-sharing guard,
 * which asks the user to confirm stopping the share before leaving tab 1. While the activity
 * lives, a connectivity receiver triggers update checks, and the offline class list is fetched
 * with request id 5000 and cached. Dialogs, the popup, the receiver and the update manager are
 * torn down in onDestroy.
 */
package com.lanvifen.wisdom.teacher.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.BaseLanvifenWebViewAct;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.activity.lesson.LectureActivity;
import com.lanvifen.wisdom.teacher.activity.scan.CaptureActivity;
import com.lanvifen.wisdom.teacher.activity.usercenter.SettingActivity;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.helper.AccountChecker;
import com.lanvifen.wisdom.teacher.helper.CacheInitializer;
import com.lanvifen.wisdom.teacher.helper.DeviceChecker;
import com.lanvifen.wisdom.teacher.fragment.UserCenterFragment;
import com.lanvifen.wisdom.teacher.fragment.WisMainFragment;
import com.lanvifen.wisdom.teacher.fragment.WisOffLineFragment;
import com.lanvifen.wisdom.teacher.fragment.WisOnLineFragment;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.manager.ScreenCaptureManager;
import com.lanvifen.wisdom.teacher.manager.UpdateManager;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.NetworkUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.TabMainContainer;
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog;
import com.lanvifen.wisdom.teacher.view.dialog.EndOtherDialog;
import com.lanvifen.wisdom.teacher.view.popup.LanTipsPopup;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

public class MainActivity extends NetWorkAct implements View.OnClickListener, NetWorkAct.ResultListener, WisOnLineFragment.OnPkgDownloadListener {

    /**
     * When a connectivity broadcast arrives and a network is available, this runs the update check
     * in checkUpdate. It is registered in setupData and unregistered in onDestroy.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.checkNetwork(activity)) {
                checkUpdate();
            }
        }
    }

    private ImageView settingIcon, scanIcon, courseDescIcon;
    private TabMainContainer tabOnline, tabOffline, tabCenter;
    /**
     * Slots 0, 1 and 2 hold the online, offline and user-center fragments, indexed by currentTab;
     * initFragments fills them.
     */
    private SupportFragment[] fragments = new SupportFragment[4];
    /**
     * Tab index 0, 1 or 2; it is set from the launch intent in handleIntent and changed by
     * handleTabClick.
     */
    private int currentTab;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime;
    private LanTipsPopup downloadPopup;
    private UpdateManager updateManager;
    /**
     * Built once on the first ended-elsewhere result and then reused for later results.
     */
    private EndOtherDialog tipDialog;
    /**
     * Replaced on every share-disconnect prompt; dismissConfirmDialog drops the old one first.
     */
    private CommonHintDialog confirmDialog;
    private ConnectivityReceiver connectivityReceiver;

    @Override
    protected void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true, 0.5f).init();
    }

    @Override
    public void initViews() {
        super.initViews();
        tabOnline = findViewById(R.id.tab_online);
        tabOffline = findViewById(R.id.tab_offline);
        tabCenter = findViewById(R.id.tab_center);
        settingIcon = findViewById(R.id.tab_iv_setting);
        scanIcon = findViewById(R.id.tab_iv_scan);
        courseDescIcon = findViewById(R.id.iv_course_des);
        // With a valid account the offline tab is shown and the center tab is re-anchored below
        // it, so the three tabs stack in order.
        if (AccountChecker.isAccountValid(activity)) {
            tabOffline.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabCenter.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.tab_offline);
            courseDescIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        settingIcon.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        tabOnline.setOnClickListener(this);
        tabOffline.setOnClickListener(this);
        tabCenter.setOnClickListener(this);
        courseDescIcon.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks only the result code, so any child activity returning RESULT_ENDED_ELSEWHERE
        // shows the notice; the listener takes no action.
        if (resultCode == LectureActivity.RESULT_ENDED_ELSEWHERE) {
            if (tipDialog == null) {
                EndOtherDialog dialog = new EndOtherDialog(activity);
                dialog.setConfirmText("知道了 ");
                dialog.setListener(new OnDialogActionListener() {
                    @Override
                    public void onConfirm(View v, Dialog d) {

                    }

                    @Override
                    public void onCancel(View v, Dialog d) {

                    }
                });
                tipDialog = dialog;
            }
            tipDialog.show();
        }
    }

    /**
     * The tab switch only runs from onConfirm, so cancelling leaves currentTab and the share
     * untouched.
     */
    private void showMirrorDisconnectDialog(final int tabId) {
        dismissConfirmDialog();
        // On tab 1 the message also asks to disconnect the course server; on other tabs it only
        // warns that sharing will stop.
        String content = (currentTab == 1) ? "当前正在同屏，若要继续操作需要断开课程服务器连接且中断同屏，是否断开课程服务器？" : "当前正在同屏，若要继续操作将中断同屏，是否断开？";
        CommonHintDialog.Builder builder = new CommonHintDialog.Builder(activity);
        builder.setContent(content);
        confirmDialog = builder.build(new OnDialogActionListener() {
            @Override
            public void onConfirm(View v, Dialog d) {
                // Sharing is stopped before the switch, so handleTabClick runs with capture
                // already ended.
                ScreenCaptureManager.stopSharing(false);
                handleTabClick(tabId);
            }

            @Override
            public void onCancel(View v, Dialog d) {

            }
        });
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tab_center:
            case R.id.tab_online:
            case R.id.tab_iv_setting:
                // Leaving tab 1 while capturing needs confirmation; from tabs 0 or 2 these taps
                // switch at once. For example, capturing on tab 1 and tapping online shows the
                // dialog, and confirming sets currentTab to 0.
                if (currentTab == 1 && ScreenCaptureManager.capturing) {
                    showMirrorDisconnectDialog(id);
                } else {
                    handleTabClick(id);
                }
                break;
            case R.id.tab_offline:
                // Unlike the other tabs, this prompts whenever capture is on, even when tab 1 is
                // already selected.
                if (ScreenCaptureManager.capturing) {
                    showMirrorDisconnectDialog(id);
                } else {
                    handleTabClick(id);
                }
                break;
            default:
                // Scan and course-description taps never hit the share guard.
                handleTabClick(id);
                break;
        }
    }

    /**
     * Tab cases set currentTab and switch the fragment; scan and setting open other screens. With
     * a valid account, every case except the offline tab resets the LAN status, and the course
     * icon is shown only on the online and offline tabs.
     */
    private void handleTabClick(int id) {
        switch (id) {
            case R.id.tab_iv_scan:
                Intent i = new Intent(activity, CaptureActivity.class);
                startActivity(i);
                if (AccountChecker.isAccountValid(activity)) {
                    LANHelper.resetLanStatus();
                    courseDescIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_course_des:
                Intent intent = new Intent(activity, BaseLanvifenWebViewAct.class);
                intent.putExtra("newJsType", true);
                intent.putExtra("url", "https://res.school.example/js/wisetea/comm/course_desc_local.html");
                startActivity(intent);
                break;
            case R.id.tab_online:
                currentTab = 0;
                updateTabState(true);
                if (AccountChecker.isAccountValid(activity)) {
                    LANHelper.resetLanStatus();
                    courseDescIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tab_offline:
                currentTab = 1;
                updateTabState(true);
                if (AccountChecker.isAccountValid(activity)) {
                    tabOffline.setDotVisible(false);
                    courseDescIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tab_center:
                currentTab = 2;
                updateTabState(true);
                MobclickAgent.onEvent(activity, "wis_1_28");
                if (AccountChecker.isAccountValid(activity)) {
                    LANHelper.resetLanStatus();
                    courseDescIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.tab_iv_setting:
                MobclickAgent.onEvent(activity, "wis_1_31");
                Intent intentSetting = new Intent(activity, SettingActivity.class);
                startActivity(intentSetting);
                if (AccountChecker.isAccountValid(activity)) {
                    LANHelper.resetLanStatus();
                }
                break;
            default:
                break;
        }
        // Runs for every id, including unknown ones, so any tap closes the first-download hint.
        dismissDownloadPopup();
    }

    @Override
    protected void onDestroy() {
        // Releasing the update manager and unregistering the receiver here pairs with their
        // creation in checkUpdate and setupData; the receiver is nulled so it is never
        // unregistered twice.
        if (updateManager != null) {
            updateManager.release();
            updateManager = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        dismissConfirmDialog();
        dismissDownloadPopup();
        super.onDestroy();
        // Called after super.onDestroy, so pending tracker events are flushed as the last step.
        ZhugeTracker.flushEvents();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms exit: a press at 10000 ms shows the toast, one at 11500
            // ms (gap 1500) exits, one at 12500 ms (gap 2500) only shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showToast(getResources().getString(R.string.exit_double_click));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exitApp(false);
                finish();
            }
            // Back is always consumed here, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setupData() {
        super.setupData();
        // Other activities are closed first, before this screen builds its fragments.
        MyApplication.getInstance().finishAllActivities();
        hasFragment = true;
        initFragments();
        // Tab 0 needs no highlight update here; the fragment switch is skipped because loading or
        // restoring the fragments already settles which one shows.
        if (currentTab != 0) {
            updateTabState(false);
        }
        // When starting on the offline tab, the class list is not fetched here.
        if (currentTab != 1) {
            requestClassList();
        }
        registerNetworkReceiver();
        CacheInitializer.init();
        ZhugeTracker.identifyUser();
    }

    /**
     * Exactly one tab is highlighted; when switching, currentTab must be 0 to 2 since it indexes
     * fragments.
     */
    private void updateTabState(boolean isSwitchFragment) {
        tabOnline.setTabSelected(currentTab == 0);
        tabOffline.setTabSelected(currentTab == 1);
        tabCenter.setTabSelected(currentTab == 2);
        if (isSwitchFragment) {
            showHideFragment(fragments[currentTab]);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            String pageType = uri.getQueryParameter("pageType");
            String scheme = uri.getQueryParameter("scheme");
            // A pageType of usercenter opens tab 2; otherwise LAN mode picks tab 1, else tab 0.
            // The scheme parameter is only logged, and an intent without data leaves currentTab
            // unchanged.
            if ("usercenter".equals(pageType)) {
                currentTab = 2;
            } else {
                currentTab = LANHelper.isLanMode() ? 1 : 0;
            }
            LogUtils.logDebug(tag, "scheme===>" + scheme + " pageType=" + pageType + " currTab=" + currentTab);
        }
    }

    @Override
    public void onSuccess2(String result, int requestId) {
        // Request id 5000 ties this result to requestClassList; the raw response is stored as the
        // cached offline class list.
        if (requestId == 5000) {
            SpUtils.putUserString("sp_off_class_list", result);
        }
    }

    /**
     * A failure leaves any previously cached class list in place.
     */
    @Override
    public void onFailure2(int errorNo, String strMsg, int requestId) {

    }

    private void checkUpdate() {
        // The manager is created lazily on the first broadcast that passes the device check, then
        // reused by later connectivity changes.
        if (DeviceChecker.isUpdateRequired()) {
            if (updateManager == null) {
                updateManager = new UpdateManager(activity, false);
            }
            updateManager.checkUpdate();
        }
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    private void dismissDownloadPopup() {
        if (downloadPopup != null) {
            downloadPopup.dismiss();
            downloadPopup = null;
        }
    }

    private void requestClassList() {
        String url = "https://mapi.school.example/wise/index/teaclasslist";
        // Uses request id 5000, which onSuccess2 matches to store the result.
        requestJson(url, null, tag, 5000, this, false);
    }

    private void initFragments() {
        // If a main fragment already exists (for example after the activity is recreated), the
        // existing tab fragments are looked up instead of creating duplicates.
        WisMainFragment mainFragment = findFragment(WisMainFragment.class);
        if (mainFragment == null) {
            fragments[0] = WisOnLineFragment.newInstance();
            fragments[1] = WisOffLineFragment.newInstance();
            fragments[2] = UserCenterFragment.newInstance();
            // currentTab chooses which of the three root fragments is shown first.
            loadMultipleRootFragment(R.id.fl_main_container, currentTab,
                    fragments[0],
                    fragments[1],
                    fragments[2]);
        } else {
            fragments[0] = findFragment(WisOnLineFragment.class);
            fragments[1] = findFragment(WisOffLineFragment.class);
            fragments[2] = findFragment(UserCenterFragment.class);
        }
    }

    private void registerNetworkReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering usually delivers the current
        // state at once and can trigger an update check right away.
        registerReceiver(connectivityReceiver, filter);
    }

    private void showFirstDownloadPopup() {
        // The stored flag is cleared as soon as the hint is shown, so the popup appears at most
        // once while that flag stays false.
        boolean firstDownPkg = SpUtils.getUserBoolean("sp_first_down_pkg", true);
        if (firstDownPkg) {
            downloadPopup = new LanTipsPopup(activity);
            // Non-focusable and not dismissed by outside touches; dismissDownloadPopup closes it
            // on the next tab tap or in onDestroy.
            downloadPopup.setFocusable(false);
            downloadPopup.setOutsideTouchable(false);
            downloadPopup.showAtFixedOffset(tabOffline);
            SpUtils.putUserBoolean("sp_first_down_pkg", false);
        }
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onPkgDownloadRequested() {
        showFirstDownloadPopup();
        // The dot on the offline tab is set on every download request; a tap on the offline tab
        // with a valid account clears it.
        tabOffline.setDotVisible(true);
    }
}
