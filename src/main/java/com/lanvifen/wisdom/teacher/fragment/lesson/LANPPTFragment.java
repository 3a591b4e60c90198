/*
 * Shows a PPT's name and a button that opens the file in an external app, downloading the file
 * first when there is no local copy. initEvents builds the local path from the PPT storage folder
 * and the file name in the URL, and starts the download at once if that file is missing. Tapping
 * the button opens the file if it exists and otherwise starts the download again. While a download
 * dialog is running, the button shows a loading label.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.fragment.base.BaseFragment;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.dialog.PptDownloadDialog;

import java.io.File;

public class LANPPTFragment extends BaseFragment {

    private TextView openButton, pptNameView;
    private String pptName, pptUrl, pptPath;
    private PptDownloadDialog downloadDialog;

    /**
     * Each call creates a new dialog. Both outcomes put the button label back, and a failure also
     * shows a toast.
     */
    private void startDownload() {
        setOpenButtonLoading(true);

        downloadDialog = new PptDownloadDialog(activity, pptUrl);
        downloadDialog.setListener(new PptDownloadDialog.PptDownloadListener() {
            @Override
            public void onFailure() {
                setOpenButtonLoading(false);
                ToastUtils.showToast("PPT资源下载失败");
            }

            @Override
            public void onSuccess(String totalPath) {
                setOpenButtonLoading(false);
            }
        });
        downloadDialog.show();
    }

    @Override
    protected void initArguments(Bundle args) {
        super.initArguments(args);
        pptName = args.getString("pptName");
        pptUrl = args.getString("pptUrl");
    }

    @Override
    public void initListener() {
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is checked on every tap, so a download that has finished since the page
                // opened is opened directly.
                if (FileUtils.exists(pptPath)) {
                    openPpt(pptPath);
                } else{
                    startDownload();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed together with the fragment, so it does not outlive the page.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    @Override
    public void initData() {
        super.initData();
        openButton = findView(R.id.tv_open_ppt);
        pptNameView = findView(R.id.tv_ppt_name);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        pptNameView.setText(pptName);
        // With no URL, pptPath stays null and no download starts by itself.
        if (StringUtils.isNotEmpty(pptUrl)) {
            pptPath = StoragePaths.pptDir + FileUtils.fileNameFromUrl(pptUrl);
            if (!FileUtils.exists(pptPath)) {
                startDownload();
            }
        }

        ZhugeTracker.trackEventWithType("【播放PPT】-页面-PPT资源", true);
    }

    public static LANPPTFragment newInstance(String pptName, String pptUrl){
        LANPPTFragment fragment = new LANPPTFragment();
        Bundle args = new Bundle();
        args.putString("pptName", pptName);
        args.putString("pptUrl", pptUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lan_ppt;
    }

    private void setOpenButtonLoading(boolean isloading) {
        if (isloading) {
            openButton.setText("加载中...");
        } else {
            openButton.setText("打开PPT");
        }
    }

    public void openPpt(String pptPath) {
        File file = new File(pptPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        Uri uri;
        //7.0之后需要兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity,"com.lanvifen.wisdom.teacher.fileprovider", file);
            //临时权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");

        PackageManager manager = activity.getPackageManager();
        ComponentName actName = intent.resolveActivity(manager);
        // Some app must resolve the intent, and handlers whose short component name contains "qq"
        // or "explorer" are turned away; both of these cases end in the toast.
        if (actName != null && !actName.toShortString().contains("qq")
                && !actName.toShortString().contains("explorer")) {

            startActivity(intent);
            // Passing 0 for both animations opens the viewer without a transition.
            activity.overridePendingTransition(0, 0);

        } else {
            ToastUtils.showToast("没有找到可以打开该文件的应用程序~");
        }
    }
}
