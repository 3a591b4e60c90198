/*
 * Shows an exercise web page on top of WebBaseFragment and requires the host activity to implement
 * ExerWebListener. It handles two page events itself and passes every other event to the base
 * class: "changeLocal" forwards its argument string to the host, and "postMsg" opens a full-screen
 * image viewer. When the fragment is destroyed it sends "wiseGoback" to the page.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import android.content.Context;
import android.os.Bundle;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.activity.ZoomableImageActivity;
import com.lanvifen.wisdom.teacher.entity.ZoomableEntity;
import com.lanvifen.wisdom.teacher.fragment.base.WebBaseFragment;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * <p/>
 * 功能描述:习题Web
 */
public class ExerWebFragment extends WebBaseFragment {

    private ExerWebListener listener;

    public static ExerWebFragment newInstance(String url) {
        ExerWebFragment newFragment = new ExerWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * 通知网页返回
     */
    private void notifyGoBack() {
        if (null != webView) {
            webView.send("wiseGoback");
        }
    }

    @Override
    public boolean customizedLocalEvent(String event, String args) {
        LogUtils.logDebug(tag, "customizedLocalEvent===> type=" + event + " json=" + args);

        switch (event) {
            case "changeLocal":
                if (listener != null) {
                    // The raw argument string is passed on unparsed as the exercise id.
                    listener.onChangeLocal(args);
                }
                return true;
            case "postMsg":
                // 全屏显示图片
                MobclickAgent.onEvent(activity, "wis_1_26");

                // If the JSON fails to parse or the URL is invalid, a toast is shown instead of
                // opening the viewer.
                ZoomableEntity zoomableEntity = JsonHelper.parse(args, ZoomableEntity.class);
                if (zoomableEntity != null && StringUtils.isValidUrl(zoomableEntity.getUrl())) {
                    ZoomableImageActivity.start(activity, zoomableEntity);
                } else {
                    ToastUtils.showToast("数据解析异常~");
                }
                return true;
        }
        return super.customizedLocalEvent(event, args);
    }

    /**
     * Loads another URL into the same web view, for use after the fragment is shown.
     */
    public void openView(String url) {
        loadUrl(url);
        LogUtils.logDebug(tag, "loadUrl===>" + url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement ExerWebListener.
        if (context instanceof ExerWebListener) {
            listener = (ExerWebListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnExerFragmentListener");
        }
    }

    @Override
    public void onDestroy() {
        // Sent before super.onDestroy so the base teardown has not yet run; the null check skips
        // it when no web view exists.
        notifyGoBack();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    public interface ExerWebListener {

        void onChangeLocal(String exerID);

    }

}
