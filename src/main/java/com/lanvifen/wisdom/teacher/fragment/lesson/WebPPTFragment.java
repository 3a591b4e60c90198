/*
 * Shows a PPT resource as a web page through WebBaseFragment and logs an analytics event from
 * initEvents. openView stores the URL and sets key_url_outside to true.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import android.os.Bundle;

import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.fragment.base.WebBaseFragment;

public class WebPPTFragment extends WebBaseFragment {

    public static WebPPTFragment openView(String url) {
        WebPPTFragment webFragment = new WebPPTFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("key_url_outside", true);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Override
    public void initEvents() {
        super.initEvents();
        // The event is sent each time initEvents runs.
        ZhugeTracker.trackEventWithType("【播放PPT】-页面-PPT资源", true);
    }
}
