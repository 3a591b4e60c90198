/*
 * Shows full-screen zoomable images in a pager, opened at a chosen page. start() packs a
 * ZoomableEntity into the intent, and handleIntent unpacks its URL list and position under the
 * same extra key. setupData builds every page up front. Each page loads its URL into its own
 * ZoomableDraweeView and wires rotate-left, rotate-right and close buttons.
 */
package com.lanvifen.wisdom.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.BaseActivity;
import com.lanvifen.wisdom.teacher.adapter.ZoomableAdapter;
import com.lanvifen.wisdom.teacher.entity.ZoomableEntity;
import com.lanvifen.wisdom.teacher.utils.ImageLoader;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.view.zoomable.ZoomableDraweeView;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面名称:放大的缩略图
 * 详情描述:支持旋转等等
 */
public class ZoomableImageActivity extends BaseActivity {
    private View statusBarView;
    private ViewPager pager;
    private List<String> urls;
    private int position;

    @Override
    protected void initImmersionBar() {
        // The status bar area is painted black through statusBarView so it matches the image
        // background.
        immersionBar = ImmersionBar.with(this).statusBarView(statusBarView).statusBarColorInt(android.graphics.Color.BLACK);
        immersionBar.init();
    }

    @Override
    public void initViews() {
        super.initViews();
        statusBarView = findViewById(R.id.status_bar_view);
        pager = findViewById(R.id.vp_img);
    }

    @Override
    public void setupData() {
        super.setupData();
        // With no URLs the pager gets no adapter and stays empty.
        if (StringUtils.isEmpty(urls))
            return;
        List<View> items = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // One page per URL, all inflated at once. The drawee is final so each page's buttons
        // rotate only their own image.
        for (String url : urls) {
            View v = inflater.inflate(R.layout.item_zoomable_drawee, null);
            final ZoomableDraweeView drawee = v.findViewById(R.id.zoomable_drawee);
            ImageLoader.loadZoomableImage(activity, drawee, url);
            View right = v.findViewById(R.id.btn_right);//右旋按钮
            View left = v.findViewById(R.id.btn_left);//左旋按钮
            View close = v.findViewById(R.id.btn_close);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawee.rotateRight();
                    // Both rotate directions log the same analytics event.
                    MobclickAgent.onEvent(activity, "wis_1_27");
                }
            });
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawee.rotateLeft();
                    MobclickAgent.onEvent(activity, "wis_1_27");
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            items.add(v);
        }
        ZoomableAdapter adapter = new ZoomableAdapter(items);
        pager.setAdapter(adapter);
        // The start page is applied only when in range. With 3 URLs, position 3 or -1 is ignored
        // and the pager stays on the first page.
        if (position >= 0 && urls != null && position < urls.size()) {
            pager.setCurrentItem(position);
        }
    }

    @Override
    public int getDefaultLayoutId() {
        return R.layout.activity_zoomable_image;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The key, including its leading space, must match the one start() writes or no entity is
        // found.
        ZoomableEntity zoomableEntity = (ZoomableEntity) intent.getSerializableExtra(" zoomableEntity");
        if (zoomableEntity != null) {
            urls = zoomableEntity.getUrl();
            position = zoomableEntity.getPosition();
        }
    }

    //开始Activity
    public static void start(Context context, ZoomableEntity zoomableEntity) {
        // The entity travels as a Serializable extra under the key read in handleIntent.
        Intent intent = new Intent(context, ZoomableImageActivity.class);
        intent.putExtra(" zoomableEntity", zoomableEntity);
        context.startActivity(intent);
    }
}
