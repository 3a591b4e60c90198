/*
 * Shows an app update prompt built from an UpdateEntity passed in the intent: the version, change
 * notes and buttons whose meaning changes as the screen moves through prompt, downloading and
 * failure states. Confirm compares the downloaded APK against the entity's MD5. A match offers
 * installation; otherwise the activity binds DownService to download from the entity's URL and
 * shows the progress and failures reported through the service listener. The entity's per-channel
 * parameters decide whether the update is forced, which hides the cancel choices and makes
 * cancelling the install dialog exit the app. The back key is swallowed throughout. onDestroy
 * releases the install dialog, retry timer and binding.
 */
package com.lanvifen.wisdom.teacher.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.BaseActivity;
import com.lanvifen.wisdom.teacher.adapter.UpdateAdapter;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.helper.DeviceChecker;
import com.lanvifen.wisdom.teacher.entity.UpdateEntity;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.manager.ExLinearLayoutManger;
import com.lanvifen.wisdom.teacher.utils.AppUtils;
import com.lanvifen.wisdom.teacher.utils.DownService;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.Md5Utils;
import com.lanvifen.wisdom.teacher.utils.NetworkUtils;
import com.lanvifen.wisdom.teacher.utils.ServiceUtils;
import com.lanvifen.wisdom.teacher.view.ApkVersionSeekBar;
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 自定义更新界面 , 逻辑差不多就是这样
 * 首先是否强制跟新
 */

public class UpdateDialogActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This temporary file is deleted whenever the views are set up.
     */
    private static final String TEMP_APK_PATH = StoragePaths.packageDir + "wistea.apk.tmp";
    private View rootView;
    private TextView versionText;
    private LinearLayout downingLayout;
    private RecyclerView contentList;
    private TextView cancelButton;
    private TextView confirmButton;

    private LinearLayout failureLayout;
    private TextView retryButton;

    private LinearLayout updateLayout;
    private TextView cancelUpdateButton;
    private TextView downingToast;
    private ApkVersionSeekBar progressBar;
    private UpdateEntity updateEntity;
    /**
     * True only when the update parameter for this build's channel is exactly "T"; it stays false
     * when the map or the key is missing.
     */
    private boolean forceUpdate;
    /**
     * Kept so onDestroy can dismiss it.
     */
    private CommonHintDialog dialog;//弹框提醒安装
    private DownService downService = null;
    /**
     * Holds the result of bindService, so it is already true while the connection is still
     * pending. That lets unbindDownService release a binding that never reached
     * onServiceConnected.
     */
    private boolean bound;
    /**
     * Created only when no network is found; onDestroy cancels it so it can't bind after the
     * activity is gone.
     */
    private CountDownTimer retryTimer;
    /**
     * On connect, it takes the service from its binder and attaches a listener. The listener
     * forwards progress to the bar and failures to the failure layout, reading forceUpdate when
     * each failure arrives.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, IBinder binder) {
            DownService.DownBinder downBinder = (DownService.DownBinder) binder;
            downService = downBinder.getService();
            downService.setDownListener(new DownService.DownListener() {
                @Override
                public void onProgress(final long progress) {
                    // Progress arrives as a long and is narrowed to int for the bar.
                    updateProgress((int) progress);
                }

                @Override
                public void onFailure(String path) {
                    showDownloadFailure(forceUpdate);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches the listener before dropping the reference so the service no longer calls
            // back into this activity.
            downService.setDownListener(null);
            downService = null;
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        rootView = findViewById(R.id.root_view);
        versionText = findViewById(R.id.tv_version);
        downingLayout = findViewById(R.id.ll_downing_show);
        contentList = findViewById(R.id.rv_info);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        updateLayout = findViewById(R.id.ll_update);
        cancelUpdateButton = findViewById(R.id.btn_cancel_update);
        downingToast = findViewById(R.id.tv_downing_toast);
        progressBar = findViewById(R.id.ui_seekBar);
        failureLayout = findViewById(R.id.ll_failure);
        retryButton = findViewById(R.id.tv_retry_down);
        deleteTempApk();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelUpdateButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // Returning true consumes every touch, so the user can't drag the progress bar; it only
        // moves through updateProgress.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    public void onClick(View view) {
        // Confirm does double duty: its tag, set in showUpdating, decides whether it installs or
        // cancels.
        switch (view.getId()) {
            case R.id.btn_cancel:
                DeviceChecker.onUpdateCancelled();
                finish();
                break;
            case R.id.btn_confirm:
                //确定跟新 包括取消更新
                if ("cancelUpdate".equals(view.getTag())) {
                    cancelDownload();
                } else {
                    verifyAndInstall();
                }
                break;
            case R.id.btn_cancel_update:
                cancelDownload();
                break;
            case R.id.tv_retry_down:
                checkNetworkAndDownload(forceUpdate);
                break;
        }

    }

    /**
     * Stops the download and closes only when a service is connected; otherwise the click does
     * nothing.
     */
    private void cancelDownload() {
        //取消下载
        if (downService != null) {
            downService.cancelDownload();
            finish();
        }
    }

    private void verifyAndInstall() {
        //点击确定后需要验证md5
        if (updateEntity == null) {
            return;
        }
        // The finished download is expected at packageDir/wistea.apk, separate from the temporary
        // file.
        File file = new File(StoragePaths.packageDir, "wistea.apk");
        //验证md5值与安装之前是否一样
        String newMd5 = updateEntity.getMD5();
        String localMD5 = Md5Utils.md5OfFile(file);
        LogUtils.logDebug(tag, "===>newMd5:" + newMd5 + " localMD5:" + localMD5);
        // Installation is offered only when the file's MD5 equals the one in the entity; any other
        // result, including no local file, leads to a new download.
        if (newMd5.equals(localMD5)) {
            //显示安装dialog
            showInstallDialog();
        } else {
            //md5不一致需要重新下载
            if (!ServiceUtils.isServiceRunning(activity, "com.lanvifen.wisdom.teacher.utils.DownService")) {
                bindDownService(activity);
            }
            showUpdating(forceUpdate);
        }
    }

    private void deleteTempApk() {
        if (FileUtils.exists(TEMP_APK_PATH)) {
            FileUtils.delete(TEMP_APK_PATH);
        }
    }

    private void showInstallDialog() {
        CommonHintDialog.Builder builder = new CommonHintDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.update_dialog_title));
        builder.setContent("已下载最新版本，是否马上安装？");
        builder.setConfirmText("安装");
        builder.setCancelText("取消");
        // Neither the back key nor an outside tap can dismiss the dialog, so the user must choose
        // install or cancel.
        builder.setCancelable(false);
        builder.setCancelableOnOutside(false);
        dialog = builder.build(new OnDialogActionListener() {
            @Override
            public void onCancel(View v, Dialog dialog) {
                if (forceUpdate) {
                    //强制下载 取消则退出app
                    MyApplication.getInstance().exitApp(true);
                } else {
                    //返回结束本activity
                    finish();
                }
            }

            @Override
            public void onConfirm(View v, Dialog dialog) {
                // After handing the APK to the installer, a forced update exits the app and a
                // normal one just closes this screen.
                DeviceChecker.installApk(activity.getApplicationContext());
                if (forceUpdate) {
                    MyApplication.getInstance().exitApp(false);
                } else {
                    //返回结束本activity
                    finish();
                }
            }
        });
        if (dialog != null) {
            // The prompt behind is hidden so only the install dialog shows.
            rootView.setVisibility(View.INVISIBLE);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (retryTimer != null) {
            retryTimer.cancel();
        }
        unbindDownService();
        Log.i(tag, "onDestroy: UpdateDialogActivity===>downService" + downService);
        super.onDestroy();
    }

    private void unbindDownService() {
        // Unbind whenever bound, also while the connection is pending or after the service
        // disconnected.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键被屏蔽
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setupData() {
        super.setupData();
        //设置显示的内容数据
        if (updateEntity == null) {
            return;
        }
        Map<String, String> updateParam = updateEntity.getUpdateParam();
        String channel = AppUtils.getChannel();
        String latestVersion = updateEntity.getLatestversion();
        if (updateParam != null) {
            forceUpdate = "T".equals(updateParam.get(channel));
        }
        LogUtils.logDebug(tag, "isForceUpdate===>" + forceUpdate);
        // Each line of the content string becomes one row in the notes list.
        List<String> list = Arrays.asList(updateEntity.getContent().split("\\n"));
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
        versionText.setText(String.format("V%s", latestVersion));
        contentList.setLayoutManager(new ExLinearLayoutManger(activity));
        UpdateAdapter adapter = new UpdateAdapter(activity, R.layout.item_update_info, list);
        contentList.setAdapter(adapter);
        // Posted so the list has been laid out before its height is read. Notes taller than dp_230
        // are capped at that height; shorter lists keep their own.
        contentList.post(new Runnable() {
            @Override
            public void run() {
                int height = activity.getResources().getDimensionPixelOffset(R.dimen.dp_230);
                if (contentList.getHeight() > height) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentList.getLayoutParams();
                    params.height = height;
                    contentList.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * 跟新逻辑 首先是判断网络是否连接
     * 1、没有连接显示下载失败，3秒后重新请求
     * 2、连接了开始请求
     */
    private void checkNetworkAndDownload(boolean forceUpdate) {
        // When online, it switches to the downloading area and hides the failure and retry views.
        // When offline, it shows the failure layout and schedules one bind attempt three seconds
        // later.
        if (NetworkUtils.checkNetwork(getApplicationContext())) {
            downingLayout.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.VISIBLE);
            failureLayout.setVisibility(View.GONE);
            cancelUpdateButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            //请求下载
            if (downService != null) {
                bindDownService(activity);
            }
        } else {
            //显示下载失败的界面
            showDownloadFailure(forceUpdate);
            //继续请求
            retryTimer = new CountDownTimer(3000L, 3000L) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    bindDownService(activity);
                }
            };
            retryTimer.start();
        }
    }

    /**
     * The cancel-download button appears only for a non-forced update, so a forced update leaves
     * retry as the only choice.
     */
    private void showDownloadFailure(boolean forceUpdate) {
        downingLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        if (!forceUpdate) {
            cancelUpdateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caps the notes at dp_135 after layout to make room for the progress bar. A non-forced update
     * keeps confirm as a cancel button. A forced update hides both buttons and makes the update
     * layout INVISIBLE, which keeps its space.
     */
    private void showUpdating(boolean forceUpdate) {
        contentList.post(new Runnable() {
            @Override
            public void run() {
                int height = activity.getResources().getDimensionPixelOffset(R.dimen.dp_135);
                if (contentList.getHeight() > height) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentList.getLayoutParams();
                    params.height = height;
                    contentList.setLayoutParams(params);
                }
            }
        });

        if (!forceUpdate) {
            cancelButton.setVisibility(View.GONE);
            confirmButton.setTag("cancelUpdate");
            confirmButton.setText(getResources().getString(R.string.update_cancel));
        } else {
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            updateLayout.setVisibility(View.INVISIBLE);
        }
        progressBar.setVisibility(View.VISIBLE);
        downingToast.setVisibility(View.VISIBLE);
    }

    /**
     * The bar position and its number label always show the same value.
     */
    private void updateProgress(final int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        progressBar.setNumText("" + progress);
        Log.i(tag, "progressChange: progress===>" + progress);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // May be null when the extra is missing; setupData and verifyAndInstall then return early.
        updateEntity = (UpdateEntity) intent.getSerializableExtra("updateEntity");
    }

    /**
     * A connected service is told to start downloading again. Otherwise the service is bound with
     * the entity URL, and BIND_AUTO_CREATE creates it if needed. updateEntity must be non-null on
     * this path.
     */
    private void bindDownService(Context context) {
        if (downService != null) {
            downService.startDownload();
        } else {
            Intent downIntent = new Intent(context, DownService.class);
            downIntent.putExtra("url", updateEntity.getUrl());
            bound = context.bindService(downIntent, connection, BIND_AUTO_CREATE);
        }
    }
}
