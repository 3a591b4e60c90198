/*
 * Drives a lesson screen from a WisLessonEntity parsed in handleExtras. setupData fills the side
 * menu fragment and shows one item, and showItem swaps in a content fragment chosen by the item's
 * type, first saving any audio or video position in playPositions. Server answers arrive in
 * onSuccess2, keyed by request tag: 6003 reloads the items after an exercise changes and 6010
 * feeds the flag ranking drawer, and either can close the screen with RESULT_ENDED_ELSEWHERE. The
 * shared flags locked, timerRunning and timerShowing are changed by clicks, by the timer broadcast
 * receiver and by onActivityResult. isInClass gates the class tools, the lock and screen sharing.
 */
package com.lanvifen.wisdom.teacher.activity.lesson;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.TimerActivity;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.entity.OnlineInfoEntity;
import com.lanvifen.wisdom.teacher.entity.WisLessonEntity;
import com.lanvifen.wisdom.teacher.entity.WisdomExerciseEntity;
import com.lanvifen.wisdom.teacher.fragment.lesson.AudioFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.DocWebFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.ExerMenuFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.ExerWebFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.FlagFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.ImageFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.LANPPTFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.VideoFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.WebPPTFragment;
import com.lanvifen.wisdom.teacher.fragment.lesson.WebsiteFragment;
import com.lanvifen.wisdom.teacher.helper.AccountChecker;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.manager.CaptureNetManager;
import com.lanvifen.wisdom.teacher.manager.ScreenCaptureManager;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.MyDrawerLayout;
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog;
import com.lanvifen.wisdom.teacher.view.popup.ToolsPopup;

import org.jalrinix.push.MediaStream;
import org.jalrinix.util.OfflineCaptureManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上课页面: the lesson's items in a side menu and the chosen item's content (PPT, exercise, audio,
 * video, website, picture or document), with the class tools. Started for result with extra
 * jsonData, the lesson (WisLessonEntity) as JSON; "下课" ends it with RESULT_OK, and a lesson ended
 * elsewhere returns 10002.
 */
public class LectureActivity extends NetWorkAct implements View.OnClickListener,
        ExerMenuFragment.ExerMenuListener, ExerWebFragment.ExerWebListener,
        VideoFragment.OnVideoFragmentListener, NetWorkAct.ResultListener, ToolsPopup.OnToolSelectedListener {

    /**
     * Returned to the caller when a server answer shows that the class bag or the lesson is no
     * longer running.
     */
    public static final int RESULT_ENDED_ELSEWHERE = 10002;
    /**
     * Each request code selects its own branch in onActivityResult.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 10004;
    private static final int REQUEST_TIMER = 10005;
    /** The port of the classroom server's screen-share receiver. */
    private static final String LAN_PUSH_PORT = "8555";

    private MyDrawerLayout drawerLayout;
    private View topBar, bottomBar;
    private TextView titleView;
    private ImageView lockView, pushView;
    private ToolsPopup toolsPopup;

    private WisLessonEntity lesson;
    /**
     * Starts empty rather than null, so setupData and showItem can check its size when the lesson
     * has no list.
     */
    private ArrayList<WisdomExerciseEntity> items = new ArrayList<>();
    /**
     * -1 means nothing has been shown yet, so showItem's same-index check never blocks the first
     * item. Afterwards it holds the index shown in fl_container_content.
     */
    private int currentIndex = -1;
    /**
     * Mirrors the lesson's lockscreen field, where 1 means locked. toggleLock keeps both of them
     * and the icons in step.
     */
    private boolean locked;
    private ExerMenuFragment menuFragment;
    private CommonHintDialog endDialog;
    private FlagFragment flagFragment;
    private BroadcastReceiver timerReceiver;
    /**
     * Set by every update broadcast and cleared when the timer finishes or the timer screen
     * returns timer_extra_stop. It decides whether the timer tool opens as a countdown or as a new
     * setup.
     */
    private boolean timerRunning;
    /** The timer screen opened from the tools is showing (it turns into the alarm itself). */
    private boolean timerShowing;
    // Where audio and video items were left, by their key, so coming back resumes there.
    private Map<String, Integer> playPositions = new HashMap<>();

    @Override
    protected void handleExtras(Bundle extras) {
        super.handleExtras(extras);
        lesson = JsonHelper.parse(extras.getString("jsonData"), WisLessonEntity.class);
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_lecture;
    }

    @Override
    public void initViews() {
        super.initViews();
        drawerLayout = findViewById(R.id.drawer_layout);
        topBar = findViewById(R.id.layout_topbar);
        bottomBar = findViewById(R.id.layout_bottom);
        titleView = findViewById(R.id.tv_title);
        lockView = findViewById(R.id.iv_lock);
        pushView = findViewById(R.id.iv_push);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.iv_menu).setOnClickListener(this);
        findViewById(R.id.iv_tools).setOnClickListener(this);
        pushView.setOnClickListener(this);
        findViewById(R.id.tv_end_lesson).setOnClickListener(this);
        lockView.setOnClickListener(this);
    }

    @Override
    public void setupData() {
        super.setupData();
        // Checked before anything else, because every later step and the click handlers
        // dereference lesson.
        if (lesson == null) {
            ToastUtils.showToast("数据解析异常~");
            finish();
            return;
        }
        if (lesson.getList() != null) {
            items = lesson.getList();
        }
        titleView.setText(lesson.getTitle());
        locked = lesson.getLockscreen() == 1;
        // The lock and the tools act on a class, so they are offered only during a lesson.
        if (!isInClass()) {
            findViewById(R.id.iv_tools).setVisibility(View.GONE);
            findViewById(R.id.iv_push).setVisibility(View.GONE);
        } else if (AccountChecker.isLockAvailable(this)) {
            lockView.setVisibility(View.VISIBLE);
        }
        updateLockView();

        // An out-of-range saved index falls back to 0. For example, index 5 with 3 items, or index
        // -1, starts at the first item.
        int index = lesson.getIndex() >= 0 && lesson.getIndex() < items.size() ? lesson.getIndex() : 0;
        menuFragment = ExerMenuFragment.newInstance(items, index, isInClass(),
                lesson.getNetControl() == WisLessonEntity.NET_CONTROL_CLOSE, lesson.getClassId());
        // commitAllowingStateLoss lets the transaction run even after the activity's state has
        // been saved, at the cost of losing it if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container_exer, menuFragment)
                .commitAllowingStateLoss();
        // Registered only after the null-lesson check, so an early finish never leaves a receiver.
        // onDestroy unregisters it only when it was set.
        registerTimerReceiver();
        if (items.isEmpty()) {
            ToastUtils.showToast("本课暂无内容");
        } else {
            showItem(index);
        }
    }

    private boolean isInClass() {
        // Needs both a running status of 1 and a non-empty class id. Otherwise the lesson is
        // treated as preparation, without tools or lock.
        return lesson.getLessonStatus() == 1 && StringUtils.isNotEmpty(lesson.getClassId());
    }

    /**
     * Shows the fragment of the item's type in the content area.
     */
    private void showItem(int index) {
        // Re-selecting the item already shown returns early, so its fragment is not rebuilt and
        // playback is not restarted.
        if (index < 0 || index >= items.size() || index == currentIndex) {
            return;
        }
        // Must run before currentIndex changes and before the replace, while the outgoing fragment
        // is still in the container.
        savePlayPosition();
        currentIndex = index;
        WisdomExerciseEntity item = items.get(index);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container_content, createFragment(item, index))
                .commitAllowingStateLoss();
    }

    private Fragment createFragment(WisdomExerciseEntity item, int index) {
        String url = item.getUrl();
        // Example: item 2 with url v.mp4 gives the key 2_v.mp4. The index keeps apart two items
        // that share a url.
        String key = index + "_" + url;
        Integer position = playPositions.get(key);
        // Items never played before start at 0.
        int startPosition = position == null ? 0 : position;
        switch (item.getType()) {
            case 0:
                // On the LAN the slides are a .ppt file opened in another app; online they are a page.
                if (LANHelper.isLanMode()) {
                    return LANPPTFragment.newInstance(item.getName(), url);
                }
                return WebPPTFragment.openView(url);
            case 2:
                return AudioFragment.newInstance(url, item.getName(), key, startPosition);
            case 3:
                return VideoFragment.newInstance(url, item.getName(), key, startPosition);
            case 4:
                return WebsiteFragment.newInstance(item.getName(), url);
            case 5:
                return ImageFragment.newInstance(url);
            case 6:
                return DocWebFragment.openView(url);
            // Type 1 and any type not listed above open as an exercise page.
            default:
                return ExerWebFragment.newInstance(url);
        }
    }

    private void savePlayPosition() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fl_container_content);
        if (current instanceof VideoFragment) {
            VideoFragment video = (VideoFragment) current;
            // A negative position is not stored, which leaves any position saved earlier under
            // that key in place.
            if (video.getPlayPosition() >= 0) {
                playPositions.put(video.getVideoKey(), video.getPlayPosition());
            }
        } else if (current instanceof AudioFragment) {
            AudioFragment audio = (AudioFragment) current;
            if (audio.getPlaybackPosition() >= 0) {
                playPositions.put(audio.getAudioKey(), audio.getPlaybackPosition());
            }
        }
    }

    @Override
    public void onExerSelected(int index) {
        showItem(index);
        // Closed after the switch so the teacher sees the new content straight away.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onMenuClick(int menuId) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (menuId) {
            case R.id.tv_responder:
                onToolSelected(0);
                break;
            case R.id.tv_selection:
                onToolSelected(1);
                break;
            case R.id.tv_demo:
                toggleSharing();
                break;
        }
    }

    /**
     * The exercise page changed an exercise (published or ended it): the lesson is read again so
     * the menu shows the new states.
     */
    @Override
    public void onChangeLocal(String exerID) {
        Map<String, String> params = new HashMap<>();
        params.put("bagid", lesson.getBagId());
        // The bag id names the lesson to reload. Tag 6003 routes the answer to the refresh branch
        // of onSuccess2.
        requestJson("https://mapi.example/wise/index/exevot", params, tag, 6003, this, false);
    }

    @Override
    public void onSuccess2(String result, int requestTag) {
        if (requestTag == 6010) {
            OnlineInfoEntity info = JsonHelper.parse(result, OnlineInfoEntity.class);
            // An answer that cannot be parsed is ignored without a message.
            if (info == null) {
                return;
            }
            // Any class bag status other than 1 ends this screen instead of opening the flag
            // ranking.
            if (info.getClassBagStatus() != 1) {
                setResult(RESULT_ENDED_ELSEWHERE);
                finish();
                return;
            }
            showFlags(info);
        } else if (requestTag == 6003) {
            WisLessonEntity refreshed = JsonHelper.parse(result, WisLessonEntity.class);
            if (refreshed == null) {
                return;
            }
            // A lesson this screen was giving that is no longer on has been ended on another device.
            if (isInClass() && refreshed.getLessonStatus() != 1) {
                setResult(RESULT_ENDED_ELSEWHERE);
                finish();
                return;
            }
            if (refreshed.getList() != null) {
                // Only the item list is taken from the refreshed lesson; the title, status and
                // lock stay as opened. Setting it on lesson keeps the two in step.
                items = refreshed.getList();
                lesson.setList(items);
            }
            // isAdded guards against an answer that arrives while the menu fragment is not
            // attached.
            if (menuFragment != null && menuFragment.isAdded()) {
                menuFragment.updateExercises(items, currentIndex, isInClass());
            }
        }
    }

    @Override
    public void onFailure2(int errorCode, String msg, int requestTag) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        // Full-screen video takes the bars' room too.
        topBar.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        bottomBar.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.iv_tools:
                // Created on first use and kept. setLocked before each showing syncs it with
                // changes made from the lock icon.
                if (toolsPopup == null) {
                    toolsPopup = new ToolsPopup(this, this);
                }
                toolsPopup.setLocked(locked);
                toolsPopup.showDropDown(v);
                break;
            case R.id.iv_push:
                toggleSharing();
                break;
            case R.id.iv_lock:
                toggleLock();
                break;
            case R.id.tv_end_lesson:
                showEndDialog();
                break;
        }
    }

    @Override
    public void onToolSelected(int which) {
        Intent intent;
        // Tools 0 to 2 need a running class. The timer (3) and the lock (4) pass this check
        // outside class too.
        if (which <= 2 && !isInClass()) {
            ToastUtils.showToast("上课后才能使用");
            return;
        }
        switch (which) {
            case 0:
            case 1:
                // The quick-answer game and the picker play with the class of the lesson.
                intent = new Intent(this, which == 0 ? ResponderActivity.class : SelectStudentActivity.class);
                intent.putExtra("classId", lesson.getClassId());
                intent.putExtra("classBag", lesson.getClassBag());
                startActivity(intent);
                break;
            case 2:
                requestRoster();
                break;
            case 3:
                // A running timer is shown counting down (1); otherwise a new one is set (0).
                intent = new Intent(this, TimerActivity.class);
                intent.putExtra("timer_extra_type", timerRunning ? 1 : 0);
                // Set before starting, so a finish broadcast that arrives while the timer screen
                // is up does not open a second alarm screen. onActivityResult clears it.
                timerShowing = true;
                startActivityForResult(intent, REQUEST_TIMER);
                break;
            case 4:
                toggleLock();
                break;
        }
    }

    /**
     * The flag ranking needs the class's roster, which comes with the lesson's state.
     */
    private void requestRoster() {
        Map<String, String> params = new HashMap<>();
        params.put("classid", lesson.getClassId());
        params.put("classbag", lesson.getClassBag());
        requestJson("https://mapi.example/wise/index/getonlineinfo", params, tag, 6010, this, true);
    }

    private void showFlags(OnlineInfoEntity info) {
        // Example: a total of 40 with 35 online gives 5 offline.
        int offline = info.getTotal() - info.getOnline();
        // The fragment is created and attached once; later answers only pass it new students.
        if (flagFragment == null) {
            flagFragment = FlagFragment.newInstance(info.getStudentlist(), offline, lesson.getClassBag(), lesson.getClassId());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container_flag, flagFragment)
                    .commitAllowingStateLoss();
        } else {
            flagFragment.setStudents(info.getStudentlist(), offline);
        }
        // The ranking lives in the end-side drawer, apart from the start-side item menu.
        drawerLayout.openDrawer(GravityCompat.END);
    }

    /**
     * The class timer runs in the application and reports by broadcast: while it ticks, the timer
     * tool shows it; when it is up, the alarm screen opens, unless the timer screen is showing.
     */
    private void registerTimerReceiver() {
        timerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("timer_action_update".equals(intent.getAction())) {
                    timerRunning = true;
                } else if ("timer_action_finished".equals(intent.getAction())) {
                    timerRunning = false;
                    // When the timer screen opened from the tools is up, it handles the alarm
                    // itself, so none is started here.
                    if (!timerShowing) {
                        Intent alarm = new Intent(LectureActivity.this, TimerActivity.class);
                        alarm.putExtra("timer_extra_type", 2);
                        startActivity(alarm);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("timer_action_update");
        filter.addAction("timer_action_finished");
        // The permission argument accepts only senders that hold it. The null handler runs
        // onReceive on the main thread, the same thread as the other code that touches these
        // flags.
        registerReceiver(timerReceiver, filter, "com.lanvifen.wisdom.permission.BROADCAST", null);
    }

    /**
     * Shares the screen with the class, or stops sharing: online through the live push, on the LAN
     * to the classroom server once the system has allowed the capture. The class is told (swlive)
     * when the push is up.
     */
    private void toggleSharing() {
        // ScreenCaptureManager.capturing is the shared sharing state. onResume and endLesson read
        // it too, so the icon is always taken from it.
        if (ScreenCaptureManager.capturing) {
            ScreenCaptureManager.stopSharing(true);
            pushView.setSelected(false);
        } else if (LANHelper.isLanMode()) {
            // The result of this capture request comes back to onActivityResult under
            // REQUEST_SCREEN_CAPTURE, where the LAN push is started.
            OfflineCaptureManager.getScreenCapturePm(this, this, REQUEST_SCREEN_CAPTURE,
                    new OfflineCaptureManager.OnPushListener() {
                        @Override
                        public void onPushSuc(MediaStream.PushingState state, MediaStream ms) {
                            // The class is told about the share only once the push succeeded,
                            // using the stream url it reports.
                            new CaptureNetManager(LectureActivity.this).requestCapture(true, state.url, true);
                            pushView.setSelected(true);
                        }

                        @Override
                        public void onPushFailed(@Nullable MediaStream.PushingState state) {
                            ToastUtils.showToast("同屏失败，请检查网络后重试");
                        }
                    });
        } else {
            ScreenCaptureManager.startCapture(this, lesson.getClassBag(), new ScreenCaptureManager.PushCallback() {
                @Override
                public void onPushConnected(int event, Bundle bundle, String playUrl) {
                    new CaptureNetManager(LectureActivity.this).requestCapture(true, playUrl, true);
                    pushView.setSelected(true);
                }

                @Override
                public void onPushError(int event, Bundle bundle) {
                    // ScreenCaptureManager has stopped the capture and told the teacher.
                    pushView.setSelected(false);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every return from the timer screen, whatever its result, so later finish
        // broadcasts can open the alarm again.
        if (requestCode == REQUEST_TIMER) {
            timerShowing = false;
        }
        // Only an explicit timer_extra_stop clears timerRunning. A plain return leaves it as the
        // broadcasts set it.
        if (requestCode == REQUEST_TIMER && data != null && data.getBooleanExtra("timer_extra_stop", false)) {
            timerRunning = false;
        } else if (requestCode == REQUEST_SCREEN_CAPTURE) {
            if (resultCode == RESULT_OK && data != null) {
                // LAN_IP may carry the web server's port; the screen goes to the receiver's.
                String host = LANHelper.LAN_IP.split(":")[0];
                OfflineCaptureManager.startPush(resultCode, data, this, this, host, LAN_PUSH_PORT, lesson.getClassId());
            } else {
                ToastUtils.showToast("未允许录屏，无法同屏");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pushView != null) {
            // Sharing can stop while this screen is hidden, so the icon is re-read on every
            // resume. pushView stays null until initViews has run.
            pushView.setSelected(ScreenCaptureManager.capturing);
        }
    }

    /**
     * The teacher's lockscreen state of the lesson; the lock icons follow it.
     */
    private void toggleLock() {
        locked = !locked;
        // Stored on the lesson as 1 or 0, matching how setupData read it.
        lesson.setLockscreen(locked ? 1 : 0);
        updateLockView();
        if (toolsPopup != null) {
            toolsPopup.setLocked(locked);
        }
        ToastUtils.showToast(locked ? "已锁屏" : "已解除锁屏");
    }

    private void updateLockView() {
        lockView.setImageResource(locked ? R.drawable.ppt_lock_selector : R.drawable.ppt_unlock_selector);
    }

    private void showEndDialog() {
        // Built once and reused. Its text is fixed by isInClass at the first showing.
        if (endDialog == null) {
            CommonHintDialog.Builder builder = new CommonHintDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_title));
            builder.setContent(isInClass() ? "确定要下课吗？" : "确定要退出备课吗？");
            endDialog = builder.build(new OnDialogActionListener() {
                @Override
                public void onConfirm(View view, Dialog dialog) {
                    endLesson();
                }

                @Override
                public void onCancel(View view, Dialog dialog) {
                }
            });
        }
        endDialog.show();
    }

    /**
     * Ends the lesson: the caller gets RESULT_OK with the lesson's bag id.
     */
    private void endLesson() {
        // An active share is stopped before the screen closes.
        if (ScreenCaptureManager.capturing) {
            ScreenCaptureManager.stopSharing(false);
        }
        Intent data = new Intent();
        // The bag id tells the caller which lesson was ended.
        data.putExtra("bagId", lesson.getBagId());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressedSupport() {
        // Back first closes whichever drawer is open. Only with both drawers closed does it offer
        // to end.
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
            return;
        }
        showEndDialog();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog window from outliving the destroyed activity.
        if (endDialog != null) {
            endDialog.dismiss();
            endDialog = null;
        }
        if (toolsPopup != null) {
            toolsPopup.release();
            toolsPopup = null;
        }
        // The null check covers the early finish in setupData, where no receiver was registered.
        if (timerReceiver != null) {
            unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
        super.onDestroy();
    }
}
