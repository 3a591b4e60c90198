/*
 * Lists the offline course packages stored on the device, grouped under download-date headers, and
 * manages the LAN link to a classroom server that offline teaching needs. Each time the fragment
 * becomes visible, it reloads courses from the database on a worker thread and restarts server
 * discovery through LanIpManager. A found IP is probed with a teacher-status request, and its
 * success marks the link as connected and passes the in-class bag to the adapter. Starting a
 * course is a chain of calls: upload the saved class list (7001), upload the package file with a
 * progress dialog, pick a class, then begin class (2001). A course already in class goes straight
 * to the vote request (6003) and opens the lecture screen. Request ids link each response in
 * onSuccess2/onFailure2 to its step, while bagId and filePath carry the chosen course between
 * steps.
 */
package com.lanvifen.wisdom.teacher.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.activity.lesson.LectureActivity;
import com.lanvifen.wisdom.teacher.adapter.main.CourseOffAdapter;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.helper.CacheInitializer;
import com.lanvifen.wisdom.teacher.entity.WisLessonEntity;
import com.lanvifen.wisdom.teacher.entity.main.ClassEntity;
import com.lanvifen.wisdom.teacher.entity.main.ClassInfoEntity;
import com.lanvifen.wisdom.teacher.entity.main.CourseAdapterSection;
import com.lanvifen.wisdom.teacher.entity.main.LessonStatusEntity;
import com.lanvifen.wisdom.teacher.net.UploadCallback;
import com.lanvifen.wisdom.teacher.fragment.base.BaseFragment;
import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;
import com.lanvifen.wisdom.teacher.db.dao.CourseDatabase;
import com.lanvifen.wisdom.teacher.manager.LessonFilterDialogManager;
import com.lanvifen.wisdom.teacher.manager.LanIpManager;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.listener.OnDialogPositionListener;
import com.lanvifen.wisdom.teacher.utils.CacheUtils;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog;
import com.lanvifen.wisdom.teacher.view.dialog.LanSettingDialog;
import com.lanvifen.wisdom.teacher.view.dialog.UploadPkgDialog;
import com.lanvifen.wisdom.teacher.view.dialog.ClassSelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responses from activity.requestJson come back through onSuccess2/onFailure2 and are told apart
 * only by the integer request id passed with each call.
 */
public class WisOffLineFragment extends BaseFragment implements NetWorkAct.ResultListener, View.OnClickListener {

    private RecyclerView courseRecycler;
    private CourseOffAdapter courseAdapter;
    private LessonFilterDialogManager lessonManager;
    private LinearLayout connLayout;
    private TextView firstIndexView, firstDescrView, secondIndexView, secondDescrView;
    private ImageView loadingIcon;
    private TextView connectStatusView, retryView;
    private TextView ipView, settingIpView;
    private LanSettingDialog ipDialog;
    private String serverIp;
    private Animation rotateAnimation;
    /**
     * removeHandlerCallbacks checks this field for null because onDestroy sets it to null after
     * clearing it.
     */
    private Handler handler = new Handler();
    private UploadPkgDialog uploadDialog;
    /**
     * Absolute cache path of the package to upload; onStartCourse sets it before uploadClassList,
     * and uploadCoursePkg reads it once request 7001 succeeds.
     */
    private String filePath;
    private ClassSelectDialog classSelectDialog;
    /**
     * Bag id of the course being started, kept across the asynchronous chain and sent by
     * beginClass.
     */
    private long bagId;
    private CommonHintDialog noClassDialog;
    private CommonHintDialog deleteDialog;

    /**
     * Reads the class list JSON from user preferences. If it does not parse or holds no classes,
     * the no-class dialog ends the chain. Otherwise the raw JSON string is sent unchanged as the
     * "class" parameter, and success (7001) triggers uploadCoursePkg.
     */
    private void uploadClassList() {
        String json = SpUtils.getUserString("sp_off_class_list", "");
        ClassInfoEntity data = JsonHelper.parse(json, ClassInfoEntity.class);
        if (data == null || StringUtils.isEmpty(data.getClassList())) {
            showNoClassDialog();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("class", json);
            activity.requestJson("https://api.teacher.example/wise/index/uploadclass", map, tag, 7001, this, true);
        }
    }

    private void uploadCoursePkg() {
        // An empty path means no course was chosen, so this returns without any feedback to the
        // user.
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        Log.i(tag, "uploadCoursePkg: ====> filePath=" + filePath + " exists=" + file.exists());
        // The upload reports through this callback rather than onSuccess2, so its request code
        // 7002 has no case there.
        activity.uploadFile("https://api.teacher.example/wise/index/uploadbag", "file", filePath, 7002, new UploadCallback() {
            @Override
            public void onStart(int requestCode) {
                // Any earlier upload dialog is closed first so that at most one is tracked.
                dismissUploadDialog(false);
                uploadDialog = new UploadPkgDialog(activity);
                uploadDialog.show();
            }

            @Override
            public void onLoading(float progress, int requestCode) {
                if (uploadDialog != null) {
                    // The float progress is truncated, so 42.7 shows as 42.
                    uploadDialog.setProgress((int) progress);
                }
                Log.i(tag, "onLoading: uploadPkg====>" + progress);
            }

            @Override
            public void onSuccess(String url, String content, int requestCode, long costTime) {
                // On success the dialog is left in its success state instead of being dismissed,
                // and the field is cleared.
                dismissUploadDialog(true);
                // The class list is read from preferences again here. If it is now unparsable or
                // empty, no dialog appears and the chain stops quietly.
                String json = SpUtils.getUserString("sp_off_class_list", "");
                ClassInfoEntity data = JsonHelper.parse(json, ClassInfoEntity.class);
                if (data != null) {
                    List<ClassEntity> classList = data.getClassList();
                    if (StringUtils.isNotEmpty(classList)) {
                        if (classSelectDialog != null) {
                            classSelectDialog.dismiss();
                            classSelectDialog = null;
                        }
                        // Any earlier class-selection dialog is dismissed and replaced, so its
                        // listener never fires for an outdated list.
                        classSelectDialog = new ClassSelectDialog(activity, classList, new OnDialogPositionListener() {
                            @Override
                            public void onPositive(View view, Dialog dialog, int position) {
                            }

                            @Override
                            public void onNegative(View view, Dialog dialog, int position) {
                                // The class is started from the negative callback; the positive
                                // one does nothing. The bounds check drops out-of-range positions
                                // such as -1, and the id is turned into a string by concatenation.
                                if (position >= 0 && position < classList.size()) {
                                    String selectClassId = "" + classList.get(position).getId();
                                    beginClass(selectClassId);
                                }
                            }
                        });
                        classSelectDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(String url, int errorCode, String errorContent, int requestCode, long costTime) {
                dismissUploadDialog(false);
                ToastUtils.showToast("课程包上传失败~");
            }
        });
    }

    /**
     * Passing true keeps the dialog on screen showing success, and false dismisses it. Either way
     * the field is nulled, so a second call does nothing.
     */
    private void dismissUploadDialog(boolean isSuccess) {
        if (uploadDialog != null) {
            if (isSuccess) {
                uploadDialog.showSuccess();
            } else {
                uploadDialog.dismiss();
            }
            uploadDialog = null;
        }
    }

    private void dismissNoClassDialog() {
        if (noClassDialog != null) {
            noClassDialog.dismiss();
            noClassDialog = null;
        }
    }

    /**
     * 加载离线课程数据
     */
    private void loadOfflineCourses() {
        // The database query and file checks run on a new thread. Every adapter change is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<CourseEntity> list = CourseDatabase.getInstance().queryAll();
                // With no rows, the adapter is cleared only if it still shows data. The custom
                // cache directory is then deleted, which removes package files left without
                // database rows.
                if (StringUtils.isEmpty(list)) {
                    if (StringUtils.isNotEmpty(courseAdapter.getData())) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                courseAdapter.setNewData(null);
                            }
                        });
                    }
                    //清除文件
                    CacheUtils.deleteDir(StoragePaths.customDir);
                } else {
                    final List<CourseAdapterSection> sectionList = new ArrayList<>();
                    List<CourseEntity> needDeleteList = new ArrayList<>();
                    // A header is added each time the formatted download time differs from the
                    // previous kept course's. Times A, A, B give header A, two items, header B,
                    // one item. Courses sharing a time fall under one header only if they sit next
                    // to each other in the query result.
                    String compareTime = "";
                    for (CourseEntity entity : list) {
                        File file = CacheInitializer.getPackageFile(entity.getPkgUrl());
                        if (file.exists()) {
                            String downTime = entity.getFormatDownTime();
                            if (!compareTime.equals(downTime)) {
                                compareTime = downTime;
                                sectionList.add(new CourseAdapterSection(true, compareTime));
                            }
                            sectionList.add(new CourseAdapterSection(entity));
                        } else {
                            // A row whose package file is missing is left out of the list and
                            // queued for deletion.
                            needDeleteList.add(entity);
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            courseAdapter.setNewData(sectionList);
                        }
                    });
                    // Stale rows are deleted on the worker thread after the UI update has been
                    // posted, so they will not appear on the next load.
                    if (needDeleteList.size() > 0) {
                        for (CourseEntity entity : needDeleteList) {
                            CourseDatabase.getInstance().delete(entity);
                        }
                    }
                }
            }
        }).start();
    }

    public static WisOffLineFragment newInstance() {
        return new WisOffLineFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wis_off_line;
    }

    @Override
    public void initData() {
        super.initData();
        connLayout = findView(R.id.ll_conn);
        firstIndexView = findView(R.id.tv_index_first);
        firstDescrView = findView(R.id.tv_descr_first);
        secondIndexView = findView(R.id.tv_index_second);
        secondDescrView = findView(R.id.tv_descr_second);
        loadingIcon = findView(R.id.iv_connect_loading);
        connectStatusView = findView(R.id.tv_connect_status);
        settingIpView = findView(R.id.tv_setting_ip);
        ipView = findView(R.id.tv_ip);
        retryView = findView(R.id.tv_retry);
        courseRecycler = findView(R.id.rv_course_off);
        // Two-column grid. The adapter takes the course item layout and the date header layout.
        courseRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
        courseAdapter = new CourseOffAdapter(R.layout.item_main_course, R.layout.item_off_course_header);
        courseAdapter.bindToRecyclerView(courseRecycler);
        // The empty layout covers the no-course case that loadOfflineCourses produces with
        // setNewData(null).
        courseAdapter.setEmptyView(R.layout.layout_course_empty);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The LAN status is reset before reconnecting, so onStartCourse's LAN check reflects the
        // new connection attempt.
        LANHelper.resetLanStatus();
        loadOfflineCourses();//每次重新回到该页面就重新加载数据
        // State 0 shows the connecting UI and starts discovery.
        updateConnectState(0);
    }

    @Override
    public void initListener() {
        super.initListener();
        retryView.setOnClickListener(this);
        settingIpView.setOnClickListener(this);
        courseAdapter.setActionListener(new CourseOffAdapter.CourseActionListener() {
            @Override
            public void onDeleteCourse(int position, long savesId, String filePath) {
                // Positions outside the adapter's current data are ignored.
                if (position >= 0 && position < courseAdapter.getData().size()) {
                    showDeleteConfirm(position, savesId, filePath);
                }
            }

            @Override
            public void onStartCourse(int position, long bagid, String filePath, boolean isOnClass) {
                // Teaching requires LANHelper to report LAN mode. Otherwise only a toast is shown.
                if (!LANHelper.isLanMode()) {
                    ToastUtils.showToast("服务器连接成功后才可离线授课呦~");
                    return;
                }
                if (isOnClass) {//已经在授课状态，直接调用回答页面
                    submitVote("" + bagid);
                } else {//准备开始授课
                    // Stores the bag id and resolved cache path for the later steps, which run
                    // after the class-list upload succeeds.
                    bagId = bagid;
                    WisOffLineFragment.this.filePath = CacheInitializer.getCachePath(filePath);
                    uploadClassList();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_retry) {//重试
            updateConnectState(0);
        } else if (id == R.id.tv_setting_ip) {//设置IP
            // The IP dialog is built once and reused on later clicks.
            if (ipDialog == null) {
                ipDialog = new LanSettingDialog(activity, new LanSettingDialog.LanSettingListener() {
                    @Override
                    public void onConfirm(View view, Dialog dialog, String ip) {
                        // A manually entered IP skips discovery and is probed directly with the
                        // status request, after the LAN status is reset.
                        LANHelper.resetLanStatus();
                        serverIp = ip;
                        requestTeacherStatus(serverIp);
                    }

                    @Override
                    public void onCancel(View view, Dialog dialog) {
                    }
                });
            }
            ipDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown clears the dialogs, the discovery manager, the handler, the spinner animation
        // and the lesson manager. The handler is nulled, and removeHandlerCallbacks guards against
        // that.
        dismissUploadDialog(false);
        dismissNoClassDialog();
        if (ipDialog != null) {
            ipDialog.dismiss();
            ipDialog = null;
        }
        LanIpManager.getInstance().release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        loadingIcon.clearAnimation();
        if (lessonManager != null) {
            lessonManager.release();
            lessonManager = null;
        }
    }

    private void openLecture(String resultJson) {
        Intent pptIntent = new Intent(activity, LectureActivity.class);
        pptIntent.putExtra("jsonData", resultJson);
        startActivityForResult(pptIntent, 10002);
    }

    /**
     * Request 6003; on success the response JSON is handed to openLecture.
     */
    private void submitVote(String bagId) {
        Map<String, String> map = new HashMap<>();
        map.put("bagid", bagId);
        activity.requestJson("https://api.teacher.example/wise/index/exevot", map, tag, 6003, this, true);
    }

    /**
     * Request 2001 sends the selected class id together with the stored bagId.
     */
    private void beginClass(String classId) {
        Map<String, String> map = new HashMap<>();
        map.put("classid", classId);
        map.put("bagid", "" + bagId);
        activity.requestJson("https://api.teacher.example/wise/index/ajbegin", map, tag, 2001, this, true);
    }

    /**
     * State 0 means connecting, 1 connected and 2 failed. Only state 2 sets selected to true, and
     * it is applied to all five views together so their selected styles switch as one. Any other
     * value leaves the icon and texts unchanged but clears selection.
     */
    private void updateConnectState(int state) {
        boolean selected = false;//0正在连接，1连接成功，2连接失败
        switch (state) {
            case 0:
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadingIcon.getLayoutParams();
                // The icon is 19dp while connecting and 21dp on success.
                params.width = getResources().getDimensionPixelSize(R.dimen.dp_19);
                params.height = getResources().getDimensionPixelSize(R.dimen.dp_19);
                loadingIcon.setLayoutParams(params);
                loadingIcon.setImageResource(R.drawable.main_conn_loading);
                loadingIcon.setVisibility(View.VISIBLE);
                connectStatusView.setText("正在连接服务器");
                retryView.setVisibility(View.GONE);
                // Discovery starts here, so calling state 0 twice registers a new listener and
                // restarts listening.
                connectServer();
                ipView.setText("");
                break;
            case 1:
                // States 1 and 2 first stop the spinner and drop any queued handler callbacks.
                cancelPendingTasks();
                params = (LinearLayout.LayoutParams) loadingIcon.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.dp_21);
                params.height = getResources().getDimensionPixelSize(R.dimen.dp_21);
                loadingIcon.setLayoutParams(params);
                loadingIcon.setImageResource(R.drawable.main_conn_succ);
                loadingIcon.setVisibility(View.VISIBLE);
                connectStatusView.setText("服务器连接成功");
                retryView.setVisibility(View.GONE);
                // LAN_IP is set to serverIp in onSuccess2 just before this state is applied.
                ipView.setText(String.format("当前IP: %s", LANHelper.LAN_IP));
                break;
            case 2:
                cancelPendingTasks();
                selected = true;
                loadingIcon.setVisibility(View.GONE);
                connectStatusView.setText("连接服务器失败");
                retryView.setVisibility(View.VISIBLE);
                ipView.setText("");
                break;
        }
        connLayout.setSelected(selected);
        firstIndexView.setSelected(selected);
        firstDescrView.setSelected(selected);
        secondIndexView.setSelected(selected);
        secondDescrView.setSelected(selected);
    }

    /**
     * Each call replaces the manager's listener. A found IP is probed only while the fragment is
     * alive, and a timeout moves straight to the failed state.
     */
    private void connectServer() {
        LanIpManager manager = LanIpManager.getInstance();
        manager.setListener(new LanIpManager.LanIpListener() {
            @Override
            public void onIpFound(String ip) {
                if (isFragmentAlive()) {
                    serverIp = ip;
                    requestTeacherStatus(serverIp);
                }
            }

            @Override
            public void onTimeout() {
                updateConnectState(2);
            }
        });
        manager.startListening();
        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        // The animation is loaded once and reused. The linear interpolator keeps the rotation
        // speed constant.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_always);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(interpolator);
        }
        loadingIcon.startAnimation(rotateAnimation);
    }

    private void stopLoadingAnimation() {
        loadingIcon.clearAnimation();
    }

    private void removeHandlerCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelPendingTasks() {
        removeHandlerCallbacks();
        stopLoadingAnimation();
    }

    /**
     * A valid IP rewrites the status URL through LANHelper.getLanUrl; otherwise the unchanged URL
     * is requested. No parameters are sent.
     */
    private void requestTeacherStatus(String ip) {
        String api = "https://api.teacher.example/wise/index/teastatusinfo";
        if (LANHelper.checkIpValid(ip)) {
            api = LANHelper.getLanUrl(api, ip);
        }
        activity.requestJson(api, null, tag, 7000, this, true);
    }

    @Override
    public void onSuccess2(String result, int requestId) {
        switch (requestId) {
            case 6003://继续授课
                ZhugeTracker.trackContinueLesson(true, "");
                openLecture(result);
                break;
            case 7000://教师状态信息
                // The response is ignored if the fragment is gone. LAN_IP is committed only here,
                // so a failed probe keeps the previous value.
                if (isFragmentAlive()) {
                    LANHelper.LAN_IP = serverIp;
                    updateConnectState(1);
                    LessonStatusEntity statusEntity = JsonHelper.parse(result, LessonStatusEntity.class);
                    if (statusEntity != null) {
                        // An isonclass value of 1 means a lesson is running. That flag and the bag
                        // id go to the adapter, which later passes isOnClass back to
                        // onStartCourse.
                        boolean isClass = statusEntity.getIsonclass() == 1;
                        courseAdapter.setSelectedCourse(isClass, statusEntity.getBagid());
                        Log.i(tag, "refreshStatus: ====> getIsOnClass=" + (statusEntity.getIsonclass() == 1) + " bagId=" + statusEntity.getBagid());
                    }
                }
                break;
            case 2001://开始班级授课
                // The lesson manager is created lazily, reused, and released in onDestroy.
                if (lessonManager == null) {
                    lessonManager = new LessonFilterDialogManager(activity);
                }
                lessonManager.showLessonFilter(result);
                WisLessonEntity lessonEntity = JsonHelper.parse(result, WisLessonEntity.class);
                // The tracked count is the size of the lesson list, or 0 when parsing fails or the
                // list is absent.
                int num = 0;
                if (lessonEntity != null && lessonEntity.getList() != null) {
                    num = lessonEntity.getList().size();
                }
                ZhugeTracker.trackStartLesson(true, "", num);
                break;
            // A successful class-list upload moves the chain on to the package upload.
            case 7001:
                uploadCoursePkg();
                break;
        }
    }

    @Override
    public void onFailure2(int errorCode, String errorMsg, int requestId) {
        // A failed status probe switches to the failed state with no toast, while any other
        // failure shows errorMsg. Failures of 2001 and 6003 are also tracked.
        if (requestId == 7000) {
            updateConnectState(2);
        } else {
            ToastUtils.showToast(errorMsg);
        }
        if (requestId == 2001) {
            ZhugeTracker.trackStartLesson(false, errorMsg, 0);
        } else if (requestId == 6003) {
            ZhugeTracker.trackContinueLesson(false, errorMsg);
        }
    }

    /**
     * Any open delete dialog is replaced. The position, id and path are captured when the dialog
     * is shown.
     */
    private void showDeleteConfirm(final int position, final long savesId, final String filePath) {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        CommonHintDialog.Builder builder = new CommonHintDialog.Builder(activity);
        builder.setContent("确定删除此离线课程包吗?");
        deleteDialog = builder.build(new OnDialogActionListener() {
            @Override
            public void onCancel(View view, Dialog dialog) {
            }

            @Override
            public void onConfirm(View view, Dialog dialog) {
                // Confirming removes the adapter item, then the database row by id, then the
                // package file in the cache.
                courseAdapter.removeItem(position);
                CourseDatabase.getInstance().deleteById(savesId);
                FileUtils.deleteFile(CacheInitializer.getPackageFile(filePath));
            }
        });
        deleteDialog.show();
    }

    private void showNoClassDialog() {
        // Nothing is shown when the activity is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The no-class dialog is built once with only a confirm button and empty listeners, then
        // shown again on later calls.
        if (noClassDialog == null) {
            CommonHintDialog.Builder builder = new CommonHintDialog.Builder(activity);
            builder.setContent(getResources().getString(R.string.dialog_no_class));
            builder.setConfirmText("知道了");
            builder.setShowCancel(false);
            noClassDialog = builder.build(new OnDialogActionListener() {
                @Override
                public void onCancel(View view, Dialog dialog) {
                }

                @Override
                public void onConfirm(View view, Dialog dialog) {
                }
            });
        }
        noClassDialog.show();
    }
}
