/*
 * Shows a website resource as a title and an access button instead of loading the page in place.
 * newInstance stores the title and URL, and initArguments reads them back. initData finds both
 * text views, and initEvents sets the title and logs a tracking event. Tapping the button logs a
 * click event and opens the URL: inside the app outside LAN mode, or through the system's
 * ACTION_VIEW handler in LAN mode.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.lesson.RealWebActivity;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.fragment.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

public class WebsiteFragment extends BaseFragment implements View.OnClickListener {

    private String title;
    private String url;

    private TextView titleView;
    private TextView accessButton;

    public static WebsiteFragment newInstance(String title, String url) {
        WebsiteFragment fragment = new WebsiteFragment();
        Bundle args = new Bundle();
        args.putString("extra_title", title);
        args.putString("extra_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        super.initArguments(arguments);
        title = arguments.getString("extra_title");
        url = arguments.getString("extra_url");
    }

    @Override
    public void initListener() {
        super.initListener();
        // accessButton is used without a null check, so initData must already have run.
        accessButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the access button is handled; clicks on any other view are ignored.
        if (v.getId() == R.id.tv_access) {
            MobclickAgent.onEvent(activity, "wis_2_22");
            if (!LANHelper.isLanMode()) {
                // RealWebActivity receives the title and URL, with key_url_outside set to true and
                // newJsType set to false.
                Intent intent = new Intent(activity, RealWebActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                intent.putExtra("key_url_outside", true);
                intent.putExtra("newJsType", false);
                startActivity(intent);
            } else {
                // In LAN mode the URL is parsed and handed to whichever app handles ACTION_VIEW
                // for it.
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        titleView = findView(R.id.tv_title);
        accessButton = findView(R.id.tv_access);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        titleView.setText(title);
        ZhugeTracker.trackEventWithType("【访问网址】-页面-链接资源", true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_website;
    }
}
