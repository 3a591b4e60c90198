/*
 * BaseQuickAdapter binding for OvernameBean rows. Each row shows the real name, the phone number
 * and the logo image, and the caller supplies the layout and the data.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.OverNameEntity;
import com.lanvifen.wisdom.teacher.utils.ImageLoader;

import java.util.List;

public class OverNameAdapter extends BaseQuickAdapter<OverNameEntity.DataBean.OvernameBean, BaseViewHolder> {
    public OverNameAdapter(int layoutResId, @Nullable List<OverNameEntity.DataBean.OvernameBean> data) {
        super(layoutResId, data);
    }

    @Override
    //在界面显示
    protected void convert(BaseViewHolder helper, OverNameEntity.DataBean.OvernameBean item) {
        helper.setText(R.id.tv_name,item.getRealName());
        helper.setText(R.id.tv_phone,item.getTel());
        // The image is requested on every bind, so a recycled row always gets the logo of its new
        // item.
        ImageLoader.loadImage(helper.getView(R.id.iv_head), item.getLogo(), true);
    }
}
