/*
 * Renders a list of courses and drives their offline package downloads. Each bound row shows the
 * lesson state, resource count and update time. When offline mode is enabled, the row also
 * recomputes the package state from the local zip and the database, then shows a download,
 * progress, downloaded or update control to match. Download clicks either start the shared
 * downloader directly or defer to the listener. Downloader callbacks find the row again by looking
 * the entity up in the adapter data and touch its views only while it is on screen.
 */
package com.lanvifen.wisdom.teacher.adapter.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.db.dao.CourseDatabase;
import com.lanvifen.wisdom.teacher.helper.AccountChecker;
import com.lanvifen.wisdom.teacher.helper.CacheInitializer;
import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;
import com.lanvifen.wisdom.teacher.manager.CoursePackageDownloader;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.ProgressButton;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class CourseAdapter extends BaseQuickAdapter<CourseEntity, BaseViewHolder> {

    private CourseActionListener actionListener;

    /**
     * Copied onto each entity just before it goes to the downloader; it is set by setCourses.
     */
    private String sectionInfo;

    /**
     * Created on the first download and reused for every row after that, so progress for all rows
     * arrives through the single callback object built in startDownload.
     */
    private CoursePackageDownloader downloader;

    /**
     * Runs the delayed swap from the full progress bar to the downloaded label after a successful
     * download.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Also handed to the downloader. Download and update clicks return early when it is null or
     * finishing.
     */
    private Activity activity;

    public interface CourseActionListener {

        void onStartLesson(int position, long courseId, boolean isStarted);

        void onAddToPrep(int position, long courseId, boolean isStarted);

        /**
         * Called instead of starting a download when the course is not marked ready or has no
         * package URL.
         */
        void onDownloadRequested(int position, long courseId);

        /**
         * Called after a successful download has been saved to the database.
         */
        void onDownloadFinished();

    }

    public CourseAdapter(Activity activity, int layoutResId) {
        // Starts with no data; rows appear once setCourses supplies a list.
        super(layoutResId, null);
        this.activity = activity;
    }

    // 本地已有课程包时：MD5 与本地记录不一致标记为可更新，否则标记为已下载
    private void updateDownState(CourseEntity item) {
        // Does nothing when the URL is empty or its zip is missing, so the item keeps whatever
        // state it had. With a zip present, a stored record whose MD5 differs from the item's
        // means an update is available; a matching MD5 or no stored record means the package is
        // downloaded.
        String url = item.getPkgUrl();
        File zipFile = CacheInitializer.getPackageFile(url);
        if (StringUtils.isNotEmpty(url) && zipFile.exists()) {
            CourseEntity localEntity = CourseDatabase.getInstance().queryById(item.getId());
            if (localEntity != null && !localEntity.getPkgMd5().equals(item.getPkgMd5())) {
                item.setDownState(CourseEntity.DOWN_STATE_UPDATEABLE);
            } else {
                item.setDownState(CourseEntity.DOWN_STATE_FINISHED);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, final CourseEntity item) {
        // Position at bind time; the click listeners below report this value.
        final int position = helper.getAdapterPosition();
        TextView labelTV = helper.getView(R.id.tv_label);
        TextView startBtn = helper.getView(R.id.tv_start_lesson);
        if (item.isStarted()) {
            labelTV.setVisibility(View.VISIBLE);
            startBtn.setText("继续授课");
            startBtn.setSelected(true);
        } else {
            labelTV.setVisibility(View.GONE);
            startBtn.setText("授课");
            startBtn.setSelected(false);
        }
        int resourceCount = item.getNumber();
        helper.setText(R.id.tv_resource_num, String.format(Locale.getDefault(), "%d个", resourceCount));
        // With zero resources the start button is disabled, and a row tap shows a hint instead of
        // calling onAddToPrep.
        startBtn.setEnabled(resourceCount > 0);
        helper.setText(R.id.tv_course_title, item.getName());
        TextView tvResourceUsed = helper.getView(R.id.tv_resource_used);
        if (item.getIsUsed() >= 1) {
            tvResourceUsed.setVisibility(View.VISIBLE);
        } else {
            tvResourceUsed.setVisibility(View.GONE);
        }
        TextView tvResourceSize = helper.getView(R.id.tv_resource_size);
        TextView tvTime = helper.getView(R.id.tv_update_time);
        tvTime.setText(item.getTime());
        if (AccountChecker.isOfflineEnabled(mContext)) {
            if (item.isPkgReady()) {
                tvResourceSize.setText(item.getPkgSize());
                tvResourceSize.setVisibility(View.VISIBLE);
            } else {
                tvResourceSize.setVisibility(View.INVISIBLE);
            }
            // In offline mode the update time is placed after the package size view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTime.getLayoutParams();
            layoutParams.addRule(RelativeLayout.END_OF, R.id.tv_resource_size);
        } else {
            tvResourceSize.setVisibility(View.GONE);
        }
        if (AccountChecker.isOfflineEnabled(mContext)) {
            final TextView downloadBtn = helper.getView(R.id.tv_download_start);
            View dividerView = helper.getView(R.id.view_divider);
            final TextView downLabelTV = helper.getView(R.id.tv_down_label);
            final TextView cancelTV = helper.getView(R.id.tv_cancel);
            final ProgressButton progressButton = helper.getView(R.id.btn_download);
            final TextView tvUpdate = helper.getView(R.id.tv_update);
            downloadBtn.setEnabled(resourceCount > 0);
            // Must run before the switch so that a package found on disk overrides the stored
            // state. A row with no local package keeps its in-memory state, such as loading with
            // its last progress.
            updateDownState(item);
            // Each case sets visibility because rows are recycled.
            switch (item.getDownState()) {
                // Covers the default state and any value not listed below: only the download
                // button and the divider are shown.
                default:
                    progressButton.setVisibility(View.GONE);
                    cancelTV.setVisibility(View.GONE);
                    downLabelTV.setVisibility(View.GONE);
                    tvUpdate.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    break;
                case CourseEntity.DOWN_STATE_LOADING:
                    tvUpdate.setVisibility(View.GONE);
                    downLabelTV.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.GONE);
                    cancelTV.setVisibility(View.VISIBLE);
                    progressButton.setVisibility(View.VISIBLE);
                    // Restores the last progress stored by onProgress, so a rebound row shows the
                    // right percentage.
                    progressButton.setProgress(item.getDownProgress(), "");
                    break;
                case CourseEntity.DOWN_STATE_FINISHED:
                    downLabelTV.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.GONE);
                    tvUpdate.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    progressButton.setVisibility(View.GONE);
                    cancelTV.setVisibility(View.GONE);
                    break;
                // Update available: the downloaded label stays visible and the update button is
                // offered beside it.
                case CourseEntity.DOWN_STATE_UPDATEABLE:
                    progressButton.setVisibility(View.GONE);
                    cancelTV.setVisibility(View.GONE);
                    downLabelTV.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                    tvUpdate.setVisibility(View.VISIBLE);
                    break;
            }
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // A course marked ready that has a package URL starts downloading in place.
                    // Otherwise only the listener is told, with this row's position and course id.
                    if ("y".equals(item.getIs_ready()) && StringUtils.isNotEmpty(item.getPkgUrl())) {
                        downloadBtn.setVisibility(View.GONE);
                        cancelTV.setVisibility(View.VISIBLE);
                        progressButton.reset();
                        progressButton.setVisibility(View.VISIBLE);
                        startDownload(item);
                    } else {
                        if (actionListener != null) {
                            actionListener.onDownloadRequested(position, item.getId());
                        }
                    }
                    reportDownloadClick("下载");
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the downloader task for this package URL and returns the row to its
                    // download button.
                    controlDownload(item.getPkgUrl(), true);
                    progressButton.setVisibility(View.GONE);
                    cancelTV.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    reportDownloadClick("取消");
                }
            });
            progressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's own text serves as the pause flag. If it shows the
                    // continue-download label, the download is paused and a tap resumes it through
                    // startDownload; any other text pauses the task and sets that label.
                    if ("继续下载".equals(progressButton.getText().toString())) {
                        startDownload(item);
                    } else {
                        controlDownload(item.getPkgUrl(), false);
                        progressButton.setText("继续下载");
                    }
                }
            });
            tvUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    String srcUrl = item.getPkgUrl();
                    File localZip = CacheInitializer.getPackageFile(srcUrl);
                    // The old zip is deleted first, so updateDownState finds no local package
                    // until the new download produces one.
                    if (StringUtils.isNotEmpty(srcUrl) && localZip.exists()) {
                        localZip.delete();
                    }
                    tvUpdate.setVisibility(View.GONE);
                    cancelTV.setVisibility(View.VISIBLE);
                    progressButton.reset();
                    progressButton.setVisibility(View.VISIBLE);
                    startDownload(item);
                    reportDownloadClick("更新离线课程包");
                }
            });
        }
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onStartLesson(position, item.getId(), item.isStarted());
                }
            }
        });
        // A row tap opens the course for preparation only when it has resources.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resourceCount <= 0) {
                    ToastUtils.showToast("没有添加课程资源哦，快去备课模块添加吧");
                } else if (actionListener != null) {
                    actionListener.onAddToPrep(position, item.getId(), item.isStarted());
                }
            }
        });
    }

    /**
     * Sends one analytics event under a fixed event name, with the clicked action label as the
     * property value.
     */
    private void reportDownloadClick(String action) {
        ZhugeTracker.trackProperty("【课程包下载】-点击-课程列表页", "课程包下载",
                action);
    }

    /**
     * Starts a download from outside the row's own buttons. The row is switched to its progress
     * controls if it is on screen, and the download starts whether or not it is visible.
     */
    public void showDownloading(int position, CourseEntity entity) {
        if (isPositionVisible(position)) {
            TextView tvSize = (TextView) getViewByPosition(position, R.id.tv_resource_size);
            if (tvSize != null) {
                tvSize.setText(entity.getPkgSize());
            }
            Button progressButton = (ProgressButton) getViewByPosition(position, R.id.btn_download);
            TextView downloadTV = (TextView) getViewByPosition(position, R.id.tv_download_start);
            TextView cancelTV = (TextView) getViewByPosition(position, R.id.tv_cancel);
            if (downloadTV != null && cancelTV != null && progressButton != null) {
                downloadTV.setVisibility(View.GONE);
                cancelTV.setVisibility(View.VISIBLE);
                progressButton.setVisibility(View.VISIBLE);
            }
        }
        startDownload(entity);
    }

    private void startDownload(final CourseEntity entity) {
        // Built once. The callback works on the entity argument each call receives, not on the
        // entity passed to this first call, so it serves every later download too.
        if (downloader == null) {
            downloader = new CoursePackageDownloader(activity, new CoursePackageDownloader.DownloadCallback() {
                @Override
                public void onProgress(CourseEntity entity, float curLength) {
                    // indexOf relies on the entity's equals. If the course is no longer in the
                    // data, the result is -1, isPositionVisible returns false, and only the
                    // entity's own state is updated.
                    final int position = getData().indexOf(entity);
                    LogUtils.logDebug(TAG, "onLoading: ====> position=" + position + " percent=" + curLength);
                    entity.setDownState(CourseEntity.DOWN_STATE_LOADING);
                    // Fractional progress is truncated; for example, 42.7 becomes 42.
                    int percent = (int) curLength;
                    entity.setDownProgress(percent);
                    if (isPositionVisible(position)) {
                        final ProgressButton progressButton = (ProgressButton) getViewByPosition(position, R.id.btn_download);
                        TextView downloadTV = (TextView) getViewByPosition(position, R.id.tv_download_start);
                        TextView cancelTV = (TextView) getViewByPosition(position, R.id.tv_cancel);
                        if (downloadTV != null && cancelTV != null && progressButton != null) {
                            downloadTV.setVisibility(View.GONE);
                            cancelTV.setVisibility(View.VISIBLE);
                            progressButton.setVisibility(View.VISIBLE);
                            progressButton.setProgress(percent, "");
                        }
                    }
                }

                @Override
                public void onSuccess(CourseEntity entity, String localZipStr) {
                    ToastUtils.showToast("下载完成，已添加至离线课程~");
                    final int position = getData().indexOf(entity);
                    entity.setDownState(CourseEntity.DOWN_STATE_FINISHED);
                    LogUtils.logDebug(TAG, "onSuccess: ====> position=" + position + " fileFullName=" + localZipStr);
                    if (isPositionVisible(position)) {
                        final TextView downLabelTV = (TextView) getViewByPosition(position, R.id.tv_down_label);
                        final ProgressButton progressButton = (ProgressButton) getViewByPosition(position, R.id.btn_download);
                        final TextView cancelTV = (TextView) getViewByPosition(position, R.id.tv_cancel);
                        final View dividerView = getViewByPosition(position, R.id.view_divider);
                        if (progressButton != null && cancelTV != null && dividerView != null && downLabelTV != null) {
                            // Shows 100 with the done text. After 2000 ms the progress and cancel
                            // views and the divider are hidden and the downloaded label is shown.
                            progressButton.setProgress(100, "下载完成");
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressButton.setVisibility(View.GONE);
                                    cancelTV.setVisibility(View.GONE);
                                    dividerView.setVisibility(View.GONE);
                                    downLabelTV.setVisibility(View.VISIBLE);
                                }
                            }, 2000);
                        }
                    }
                    // The download time is stamped before saving, so later binds compare the
                    // item's MD5 against this saved record.
                    entity.refreshDownTime(System.currentTimeMillis());
                    CourseDatabase.getInstance().save(entity);
                    if (actionListener != null) {
                        actionListener.onDownloadFinished();
                    }
                }

                @Override
                public void onError(CourseEntity entity, int errCode, String errMsg) {
                    final int position = getData().indexOf(entity);
                    LogUtils.logDebug(TAG, "onFailure: ====> position=" + position + " errMsg=" + errMsg);
                    // A failed download returns the course to the default state, so the next bind
                    // shows the download button again.
                    entity.setDownState(CourseEntity.DOWN_STATE_DEFAULT);
                    if (isPositionVisible(position)) {
                        final ProgressButton progressButton = (ProgressButton) getViewByPosition(position, R.id.btn_download);
                        TextView cancelTV = (TextView) getViewByPosition(position, R.id.tv_cancel);
                        TextView downloadTV = (TextView) getViewByPosition(position, R.id.tv_download_start);
                        if (progressButton != null && cancelTV != null && downloadTV != null) {
                            progressButton.setVisibility(View.GONE);
                            cancelTV.setVisibility(View.GONE);
                            downloadTV.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastUtils.showToast("课程包下载失败~");
                }
            });
        }
        // Holds whatever setCourses last stored, or null before the first call.
        entity.setSectionInfo(sectionInfo);
        downloader.download(entity);
    }

    private boolean isPositionVisible(int position) {
        // Assumes the attached RecyclerView uses a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // Example: with rows 3 to 8 on screen, position 5 is visible, while 9 and -1 are not.
        return position >= 0 && position >= firstPosition && position <= lastPosition;
    }

    /**
     * Does nothing before the first startDownload, since the downloader does not exist yet.
     */
    private void controlDownload(String url, boolean isCancel) {
        if (downloader != null) {
            downloader.controlTask(url, isCancel);
        }
    }

    public void setCourses(List<CourseEntity> courses, String sectionInfo) {
        this.sectionInfo = sectionInfo;
        // Replaces the whole list; rows are rebuilt through convert, which recomputes each package
        // state.
        setNewData(courses);
    }

    public void setActionListener(CourseActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
