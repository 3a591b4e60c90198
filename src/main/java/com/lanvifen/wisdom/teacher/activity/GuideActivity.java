/*
 * Runs a three-page swipe guide. initViews builds one ImageView per entry of PAGE_IMAGES and hands
 * them to GuidePagerAdapter. Every page selection calls showPage, which swaps the title and shows
 * the start button only on the last page. Both the start and the skip button end in finishGuide,
 * which records that the guide was seen and routes on by the stored login flag.
 */
package com.lanvifen.wisdom.teacher.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.BaseActivity;
import com.lanvifen.wisdom.teacher.activity.login.LoginMainActivity;
import com.lanvifen.wisdom.teacher.adapter.GuidePagerAdapter;
import com.lanvifen.wisdom.teacher.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide that SplashActivity opens while sp_is_first_launch is unset. Leaving it (start
 * on the last page, or skip) clears the flag and goes on as the splash does: main when logged in,
 * login otherwise.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * PAGE_IMAGES and PAGE_TITLES are read by the same index in showPage, so they must stay the
     * same length. A shorter title array would throw ArrayIndexOutOfBoundsException on the extra
     * page.
     */
    private static final int[] PAGE_IMAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2,
            R.drawable.guide_page_3};
    private static final String[] PAGE_TITLES = {"在线授课：按教材章节备课、上课",
            "离线授课：课程包在教室局域网内播放", "课堂工具：抢答、随机点名、计时、同屏"};

    private ViewPager guidePager;
    private TextView titleText, startButton, skipButton;

    @Override
    public void initViews() {
        super.initViews();
        guidePager = findViewById(R.id.vp_guide);
        titleText = findViewById(R.id.tv_guide_title);
        startButton = findViewById(R.id.tv_start);
        skipButton = findViewById(R.id.tv_skip);
        List<ImageView> pages = new ArrayList<>();
        for (int image : PAGE_IMAGES) {
            ImageView page = new ImageView(activity);
            // CENTER keeps each picture at its own size, centred, without scaling it to the pager.
            page.setScaleType(ImageView.ScaleType.CENTER);
            page.setImageResource(image);
            pages.add(page);
        }
        guidePager.setAdapter(new GuidePagerAdapter(pages));
        // Setting the adapter does not report the first page as selected, and the listener is only
        // added in initListeners, so page 0's title and button state are set here by hand.
        showPage(0);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        startButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        guidePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    /**
     * The start button appears only on the last page.
     */
    private void showPage(int position) {
        titleText.setText(PAGE_TITLES[position]);
        // Example: with three images the last index is 2, so the button is visible only at
        // position 2. INVISIBLE rather than GONE keeps its space, so the layout does not shift
        // between pages.
        startButton.setVisibility(position == PAGE_IMAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
            case R.id.tv_skip:
                finishGuide();
                break;
            default:
                break;
        }
    }

    private void finishGuide() {
        // Cleared before leaving so that later launches are not sent to the guide again.
        SpUtils.putBooleanWithSuffix("sp_is_first_launch", false);
        boolean isLogin = SpUtils.getBoolean("sp_is_logined", false);
        startActivity(new Intent(activity, isLogin ? MainActivity.class : LoginMainActivity.class));
        // Finishing removes the guide from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_guide;
    }
}
