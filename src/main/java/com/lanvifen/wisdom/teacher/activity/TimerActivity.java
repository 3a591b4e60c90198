/*
 * Shows a dialog-style timer screen in one of three modes, chosen by the "timer_extra_type" extra.
 * Mode 0 lets the user pick minutes and five-second steps on two wheels, then starts the
 * application-wide timer. Mode 1 shows the running countdown, updated from permission-guarded
 * broadcasts, and lets the user stop it. Mode 2 shows the finished alarm directly. setupData
 * branches on the type read in handleIntent and uses the views found in initViews. onDestroy
 * releases the receiver, alarm sound and animation that a mode may have created.
 */
package com.lanvifen.wisdom.teacher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.libwheel.listener.OnItemSelectedListener;

import com.airbnb.lottie.LottieAnimationView;
import com.lanvifen.libwheel.view.WheelView;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.BaseActivity;
import com.lanvifen.wisdom.teacher.adapter.StringListAdapter;
import com.lanvifen.wisdom.teacher.manager.BeepPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 计时器
 */

public class TimerActivity extends BaseActivity {

    private WheelView minuteWheel;
    private WheelView secondWheel;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView timeText;
    private TextView timeHint;
    private LottieAnimationView animView;
    private TextView notifyHint;
    private BeepPlayer player;

    private List<String> minutes = new ArrayList<>();
    private List<String> seconds = new ArrayList<>();

    /**
     * Created and registered only in mode 1; it stays null in the other modes, so onDestroy skips
     * unregistering.
     */
    private BroadcastReceiver receiver;
    private TextView topHint;
    /**
     * 0 picks a duration, 1 shows the running timer, 2 shows the finished alarm; 0 when the extra
     * is absent.
     */
    private int type;

    /**
     * Each update broadcast carries an already formatted time string that is shown as is. The
     * finished broadcast switches this same screen to the alarm state in place.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("timer_action_update".equals(action)) {
                    String currTime = intent.getStringExtra("timer_curr_time");
                    timeText.setText(currTime);
                } else if ("timer_action_finished".equals(action)) {
                    timeText.setText("计时器");
                    showFinishedState();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The player exists only after showFinishedState ran; stopping it here keeps the alarm
        // from sounding after the screen is gone.
        if (player != null) {
            player.stopPlayback();
            player = null;
        }
        if (animView != null) {
            animView.cancelAnimation();
            animView = null;
        }
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on receiver being non-null only after mode 1 registered it.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void initViews() {
        super.initViews();
        topHint = findViewById(R.id.tv_top_hint);
        minuteWheel = findViewById(R.id.wheel_minute);
        secondWheel = findViewById(R.id.wheel_second);
        timeText = findViewById(R.id.tv_time);
        timeHint = findViewById(R.id.tv_time_hint);
        animView = findViewById(R.id.view_anim);
        notifyHint = findViewById(R.id.tv_notify_hint);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Each listener receives only its own wheel's index, so it reads the other wheel too.
        // Confirm stays disabled while both sit at index 0, so a zero-length timer can't be
        // started.
        minuteWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int second = secondWheel.getCurrentItem();
                if (index == 0 && second == 0) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });
        secondWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int minute = minuteWheel.getCurrentItem();
                if (index == 0 && minute == 0) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the running mode, cancel stops the application timer and returns RESULT_OK
                // with "timer_extra_stop" set to true so the caller can react; in the other modes
                // it only closes.
                if (type == 1) {
                    MyApplication.getInstance().cancelTimer();
                    Intent data = new Intent();
                    data.putExtra("timer_extra_stop", true);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In modes 1 and 2 confirm only closes the window, and any timer keeps running in
                // the application.
                if (type == 0) {
                    //点击统计
                    MobclickAgent.onEvent(activity, "wis_2_04");
                    int minute = minuteWheel.getCurrentItem();
                    int second = secondWheel.getCurrentItem();
                    // The minute index is the minute count, and the second index is a count of
                    // 5-second steps. For example, minute 2 and second index 3 (shown as "15")
                    // give (120 + 15) * 1000 = 135000 ms, ticking every 1000 ms. The 1000L
                    // promotes the product to long.
                    long totalMillisInFuture = (minute * 60 + 5 * second) * 1000L;
                    MyApplication.getInstance().startTimer(totalMillisInFuture, 1000L);
                }
                finish();
            }
        });
    }

    /**
     * Used for mode 2 from setupData and by the receiver when the finished broadcast arrives. It
     * hides the picker, countdown and cancel views, leaves confirm as the only button, and starts
     * the animation and the alarm sound. The player is kept so onDestroy can stop it.
     */
    public void showFinishedState() {
        minuteWheel.setVisibility(View.GONE);
        secondWheel.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        timeHint.setVisibility(View.GONE);
        animView.setVisibility(View.VISIBLE);
        notifyHint.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        confirmButton.setText("知道了");
        animView.playAnimation();
        player = new BeepPlayer(activity, R.raw.alarm, true);
        player.beep();
    }

    @Override
    public void setupData() {
        super.setupData();
        // Tapping outside the dialog window closes it.
        setFinishOnTouchOutside(true);
        if (type == 0) {
            // Both wheels start at index 0, which is a zero duration, so confirm begins disabled
            // until a wheel moves.
            confirmButton.setEnabled(false);
            setupWheel(minuteWheel, "分");
            setupWheel(secondWheel, "秒");
            // Minute labels "00" to "59"; the index equals the minute value.
            for (int i = 0; i < 60; i++) {
                if (i < 10) {
                    minutes.add("0" + i);
                } else {
                    minutes.add(String.valueOf(i));
                }
            }
            // Twelve labels at 5 * i: "00", "05", "10" … "55". Only i < 2 needs padding because 5
            // * 2 = 10 already has two digits. The confirm handler multiplies the index by 5 to
            // get seconds.
            for (int i = 0; i < 12; i++) {
                if (i < 2) {
                    seconds.add("0" + 5 * i);
                } else {
                    seconds.add(String.valueOf(5 * i));
                }
            }
            minuteWheel.setAdapter(new StringListAdapter<>(minutes));
            secondWheel.setAdapter(new StringListAdapter<>(seconds));
            minuteWheel.setCurrentItem(0);
            secondWheel.setCurrentItem(0);
        } else if (type == 1) {
            minuteWheel.setVisibility(View.GONE);
            secondWheel.setVisibility(View.GONE);
            topHint.setText("计时器");
            timeText.setVisibility(View.VISIBLE);
            timeHint.setVisibility(View.VISIBLE);
            cancelButton.setText("结束计时");
            confirmButton.setText("收起窗口");
            initReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("timer_action_update");
            filter.addAction("timer_action_finished");
            // Passing a broadcast permission means only senders holding it get their broadcasts
            // delivered here.
            registerReceiver(receiver, filter, "com.lanvifen.wisdom.permission.BROADCAST", null);
        } else if (type == 2) {
            showFinishedState();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        type = intent.getIntExtra("timer_extra_type", 0);
    }

    /**
     * Shared styling for both wheels. Non-cyclic scrolling stops at the first and last label
     * instead of wrapping.
     */
    private void setupWheel(WheelView wheelView, String label) {
        wheelView.setLabel(label);
        wheelView.setCyclic(false);
        wheelView.setCenterLabel(false);
        wheelView.setTextSizePx(activity.getResources().getDimensionPixelSize(R.dimen.sp_32));
        wheelView.setLineSpacingMultiplier(1.88f);
        wheelView.setDividerColor(ContextCompat.getColor(activity, R.color.common_divider_color_e7));
        wheelView.setTextColorCenter(ContextCompat.getColor(activity, R.color.colorPrimary));
        wheelView.setTextColorOut(ContextCompat.getColor(activity, R.color.common_text_color_6));
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.layout_dialog_timer;
    }

    @Override
    protected boolean isImmersionEnabled() {
        return false;
    }
}
