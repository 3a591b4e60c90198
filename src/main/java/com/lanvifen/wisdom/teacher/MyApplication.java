/*
 * Process-wide singleton that sets up the image and analytics libraries at start and keeps two
 * registries of open activities. Activities add and remove themselves; finishAllActivities and
 * exitApp finish from copies of both lists. It also owns a countdown timer that reports through
 * broadcasts, so it outlives the screen that started it.
 */
package com.lanvifen.wisdom.teacher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.CountDownTimer;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.lanvifen.http.okgoclient.ConfigManager;
import com.lanvifen.wisdom.teacher.utils.TimeFormatter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of open activities (EkActivity registers each one) and, apart from it, the web
 * activities opened by JS openView.
 */
public class MyApplication extends Application {

    /**
     * Receivers must hold this permission to get the timer broadcasts.
     */
    private static final String TIMER_PERMISSION = "com.lanvifen.wisdom.permission.BROADCAST";

    /**
     * Set in onCreate; null before the Application has been created.
     */
    private static MyApplication instance;

    private final List<Activity> activities = new ArrayList<>();
    private final List<Activity> webActivities = new ArrayList<>();
    private CountDownTimer timer;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the library setup, so getInstance works from then on.
        instance = this;
        // Images load on the network layer's client, so they go wherever its requests go. The build
        // has Fresco without its native modules: bytes in Java buffers, the Java transcoder.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory
                .newBuilder(this, ConfigManager.getInstance().getOkHttpClient())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        // Same settings as SplashActivity, so they also hold when the process starts elsewhere.
        MobclickAgent.setCatchUncaughtExceptions(false);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public void addActivity(Activity activity) {
        // Duplicates are ignored, so an activity registered twice is held once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void addWebActivity(Activity activity) {
        if (!webActivities.contains(activity)) {
            webActivities.add(activity);
        }
    }

    public void removeWebActivity(Activity activity) {
        webActivities.remove(activity);
    }

    /**
     * Finishes every registered activity except the newest one, which is the caller when it runs
     * from its own setup (MainActivity closes the launch and login screens below it).
     */
    public void finishAllActivities() {
        // A merged copy of both lists, with an activity found in both taken once.
        List<Activity> list = new ArrayList<>(activities);
        for (Activity activity : webActivities) {
            if (!list.contains(activity)) {
                list.add(activity);
            }
        }
        // Only the newest entry of the main list is spared, e.g. [A, B, C] finishes A and B; every
        // web activity is finished unless it is that same one.
        Activity newest = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        for (Activity activity : list) {
            // Activities already finishing are skipped, so finish is not called on them again.
            if (activity != newest && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every activity. With killProcess the process ends as well; otherwise it stays, so
     * a caller may still start a new screen (SearchSchoolActivity reopens the login screen).
     */
    public void exitApp(boolean killProcess) {
        List<Activity> list = new ArrayList<>(activities);
        list.addAll(webActivities);
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Both lists are emptied at once instead of waiting for each activity to remove itself.
        activities.clear();
        webActivities.clear();
        if (killProcess) {
            // MobclickAgent is told before the process is killed; System.exit runs only if
            // killProcess returns.
            MobclickAgent.onKillProcess(this);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * HTTPS is used for the API paths given with an https scheme; plain http paths (such as the
     * LAN server's) stay on http.
     */
    public boolean isHttpsUrl(String url) {
        return url != null && url.startsWith("https://");
    }

    /**
     * Starts the class timer, replacing a running one. It lives here so it keeps running when
     * the timer screen closes: each interval it broadcasts timer_action_update with the time left
     * (timer_curr_time, whole seconds rounded up), and timer_action_finished at the end, both
     * only to receivers that require the app's broadcast permission.
     */
    public void startTimer(long millis, long interval) {
        // Only one timer runs: a new start cancels the old one, whose finish broadcast is then
        // never sent.
        cancelTimer();
        timer = new CountDownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                Intent intent = new Intent("timer_action_update");
                intent.putExtra("timer_curr_time",
                        TimeFormatter.formatDuration((millisUntilFinished + 999) / 1000 * 1000));
                sendBroadcast(intent, TIMER_PERMISSION);
            }

            @Override
            public void onFinish() {
                // Cleared before the broadcast, so a cancelTimer afterwards does nothing.
                timer = null;
                sendBroadcast(new Intent("timer_action_finished"), TIMER_PERMISSION);
            }
        };
        timer.start();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
