package com.lanvifen.wisdom.teacher.adapter;

import android.view.View;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.ImageLoader;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class WisdomPagerHolder extends RecyclePagerAdapter.PageViewHolder {

    public WisdomPagerHolder(View itemView) {
        super(itemView);
    }

    /**
     * Same URL mapping as WisdomPagerAdapter: cached http files load from pptDir, and "res" URLs
     * load the bundled drawable.
     */
    public void setImageUrl(String url) {
        SimpleDraweeView imageView = itemView.findViewById(R.id.image_pager);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.logDebug("WisdomPagerHolder", "imagePager===> width = " + imageView.getWidth() + " height = " + imageView.getHeight());
            }
        });
        File localImage = new File(StoragePaths.pptDir + FileUtils.getFileName(url));
        if (url.startsWith("http") && localImage.exists()) {
            url = "file:///" + localImage.getAbsolutePath();
        } else if (url.startsWith("res")) {
            url = "res:///" + R.drawable.local_wisdom_course_package;
        }
        // The tag holds the last loaded URL, so rebinding the same page skips a second load.
        if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
            imageView.setTag(url);
            ImageLoader.loadImage(imageView, url, true);
        }
    }
}
