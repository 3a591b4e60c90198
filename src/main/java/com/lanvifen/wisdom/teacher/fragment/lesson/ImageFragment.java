/*
 * Shows one image from a URL in a zoomable view, with a tap area that rotates it. newInstance puts
 * the URL into the arguments and initArguments reads it back. initData finds both views,
 * initListener wires the rotate tap, and initEvents loads the image and records a page-view event.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.fragment.base.BaseFragment;
import com.lanvifen.wisdom.teacher.utils.ImageLoader;
import com.lanvifen.wisdom.teacher.view.zoomable.ZoomableDraweeView;

public class ImageFragment extends BaseFragment {

    private ZoomableDraweeView zoomableImage;
    private FrameLayout rotateLayout;
    private String imageUrl;

    @Override
    protected void initArguments(Bundle args) {
        super.initArguments(args);
        imageUrl = args.getString("img_url");
    }

    @Override
    public void initListener() {
        super.initListener();
        rotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view turns the image itself; nothing in this class keeps track of the angle.
                zoomableImage.rotate();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        zoomableImage = findView(R.id.zoomable_image);
        rotateLayout = findView(R.id.fl_rotate);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image;
    }

    @Override
    public void initEvents() {
        super.initEvents();
        ImageLoader.loadZoomableImage(activity, zoomableImage, imageUrl);
        ZhugeTracker.trackEventWithType("【图片】-页面-图片资源", true);
    }

    public static ImageFragment newInstance(String imageUrl){
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // This key must match the one read in initArguments.
        args.putString("img_url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

}
