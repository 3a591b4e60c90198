/*
 * Prompt that counts down 30 seconds while asking whether to keep screen sharing, updating the
 * hint every second. Continue schedules the prompt again through ScreenCaptureManager and closes
 * the page. Stop, or the countdown ending, sends the stop request with id 2021, and only success
 * of that request stops capture and closes the page. The exited flag marks a deliberate close, so
 * onDestroy schedules the prompt again whenever the page goes away by any other route. The Back
 * key is swallowed, so it cannot dismiss the prompt.
 */
package com.lanvifen.wisdom.teacher.activity.lesson;

import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.manager.ScreenCaptureManager;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 询问是否继续同屏授课的 Activity
 */
public class CaptureDialogActivity extends NetWorkAct implements View.OnClickListener, NetWorkAct.ResultListener {

    private TextView hintText, stopButton, continueButton;
    private CountDownTimer countDownTimer;

    /**
     * 是否已主动关闭页面
     */
    private boolean exited;

    /**
     * The timer passes false so no loading dialog appears for an unattended stop. The id 2021 is
     * matched again in onSuccess2 and onFailure2.
     */
    private void requestStopLive(boolean showLoading) {
        final int id = 2021;
        Map<String, String> map = new HashMap<>();
        map.put("swst", "0");
        requestJson("https://mapi.service.example/wise/index/swlive", map, tag, id, this, showLoading);
    }

    /**
     * Marks the exit as intended before finishing, which keeps onDestroy from scheduling the
     * prompt again. Zero animations make the close instant.
     */
    private void exitWithoutAnimation() {
        exited = true;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void initViews() {
        super.initViews();
        stopButton = findViewById(R.id.tv_stop);
        continueButton = findViewById(R.id.tv_continue);
        hintText = findViewById(R.id.tv_hint_info);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        continueButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_continue:
                ScreenCaptureManager.scheduleCaptureDialog(activity);
                exitWithoutAnimation();
                break;
            case R.id.tv_stop:
                requestStopLive(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any destruction not marked by exitWithoutAnimation schedules the prompt again.
        if (!exited) {
            ScreenCaptureManager.scheduleCaptureDialog(activity);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_capture_dialog;
    }

    @Override
    public void setupData() {
        super.setupData();
        // Counts 30,000 ms in 1,000 ms ticks. Integer division truncates, so a millisUntilFinished
        // of 29,400 shows 29.
        countDownTimer = new CountDownTimer(30_000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                hintText.setText(String.format(Locale.getDefault(), "%d秒后自动结束同屏，是否继续同屏授课？", (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // The page does not exit here. It closes only if the stop request succeeds; on
                // failure a toast is shown and the page stays open.
                requestStopLive(false);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onSuccess2(String result, int requestTag) {
        if (requestTag == 2021) {
            // 结束同屏
            ScreenCaptureManager.stopCapture(true);
            exitWithoutAnimation();
        }
    }

    @Override
    public void onFailure2(int errorCode, String msg, int requestTag) {
        if (requestTag == 2021) {
            ToastUtils.showToast(msg);
        }
    }
}
