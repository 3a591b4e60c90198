/*
 * Opens a document resource URL in the shared web fragment and records a page-view analytics event
 * each time initEvents runs.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import android.os.Bundle;

import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.fragment.base.WebBaseFragment;

/**
 * <p/>
 * 功能描述:文档资源文件打开封装web
 */
public class DocWebFragment extends WebBaseFragment {

    public static DocWebFragment openView(String url) {
        DocWebFragment newFragment = new DocWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Unlike ExerWebFragment.newInstance, also sets key_url_outside to true for the base
        // class.
        bundle.putBoolean("key_url_outside", true);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void initEvents() {
        super.initEvents();
        ZhugeTracker.trackEventWithType("【文档】-页面-文档资源", true);
    }
}
