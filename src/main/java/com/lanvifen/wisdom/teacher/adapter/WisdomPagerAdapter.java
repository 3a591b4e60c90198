/*
 * Backs a ViewPager with page views supplied by the caller, one image per page, pairing each view
 * with the entity at the same index. When a page is instantiated, the adapter wires a click
 * callback that carries the page position. It then resolves the image URL to a cached local file
 * or a bundled drawable where possible, loads it unless the view already shows that URL, and
 * attaches the view to the container. destroyItem detaches the view again, so the same view can be
 * added back later.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.entity.WisdomImageEntity;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.ImageLoader;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WisdomPagerAdapter extends PagerAdapter {

    private List<WisdomImageEntity> entities = new ArrayList<>();

    private List<View> views = new ArrayList<>();

    private OnViewClickListener listener;

    /**
     * Both lists are kept as given. getCount reads only views, so entities must hold at least as
     * many items, or instantiateItem will ask for an index that does not exist.
     */
    public WisdomPagerAdapter(List<View> views, List<WisdomImageEntity> entities) {
        this.views = views;
        this.entities = entities;
    }

    public void setOnItemClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE tells the ViewPager that every page is stale after
        // notifyDataSetChanged, so all pages are destroyed and instantiated again.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        WisdomImageEntity entity = entities.get(position);
        View view = views.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onViewClick(view, position);
                }
            }
        });
        SimpleDraweeView imageView = view.findViewById(R.id.image_pager);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.logDebug("WisdomPagerAdapter", "imagePager===> width = " + imageView.getWidth() + " height = " + imageView.getHeight());
            }
        });
        String imgUrl = entity.getUrl();
        File localImage = new File(StoragePaths.pptDir + FileUtils.getFileName(imgUrl));
        if (imgUrl.startsWith("http") && localImage.exists()) {
            imgUrl = "file:///" + localImage.getAbsolutePath();
        } else if (imgUrl.startsWith("res")) {
            imgUrl = "res:///" + R.drawable.local_wisdom_course_package;
        }
        // 避免滑动时反复加载
        if (imageView.getTag() == null || !imageView.getTag().equals(imgUrl)) {
            imageView.setTag(imgUrl);
            ImageLoader.loadImage(imageView, imgUrl, true);
        }
        container.addView(view);
        return view;
    }

}
