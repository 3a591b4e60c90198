/*
 * Seat grid for responders, where each StudentInfoEntity fills one seat. An entry with an empty
 * name is drawn as an open seat labelled by its position. A named entry shows a rank badge,
 * avatar, name, flag count and a clickable award button.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.StudentInfoEntity;
import com.lanvifen.wisdom.teacher.utils.ImageLoader;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.util.List;

public class ResponderAdapter extends BaseQuickAdapter<StudentInfoEntity, BaseViewHolder> {
    /**
     * Badge drawables for ranks one to eight, indexed by adapter position, so named entries belong
     * only in positions 0 to 7.
     */
    private int[] numberDrawables = new int[8];

    public ResponderAdapter(int layoutResId, @Nullable List<StudentInfoEntity> data) {
        super(layoutResId, data);
        numberDrawables[0] = R.drawable.responder_num_1;
        numberDrawables[1] = R.drawable.responder_num_2;
        numberDrawables[2] = R.drawable.responder_num_3;
        numberDrawables[3] = R.drawable.responder_num_4;
        numberDrawables[4] = R.drawable.responder_num_5;
        numberDrawables[5] = R.drawable.responder_num_6;
        numberDrawables[6] = R.drawable.responder_num_7;
        numberDrawables[7] = R.drawable.responder_num_8;
    }

    @Override
    protected void convert(BaseViewHolder helper, StudentInfoEntity item) {

        // Open seat: the badge is cleared, the placeholder is shown, flags are gone and take no
        // space, and the head and award views are only made invisible. The label appends the
        // 1-based position; for example, adapter position 2 gives 3.
        if (StringUtils.isEmpty(item.getName())) {
            helper.setImageResource(R.id.iv_num, 0);
            helper.setVisible(R.id.fl_no_body, true);
            helper.setVisible(R.id.iv_head, false);
            helper.setGone(R.id.tv_flags, false);
            helper.setVisible(R.id.tv_award, false);
            helper.setText(R.id.tv_name,"席位"+(helper.getAdapterPosition()+1));
        } else {
            // Every view changed in the empty branch is set back here, because a recycled row may
            // still carry the other state.
            helper.setImageResource(R.id.iv_num, numberDrawables[helper.getAdapterPosition()]);
            helper.setVisible(R.id.fl_no_body, false);
            helper.setVisible(R.id.iv_head, true);
            helper.setVisible(R.id.tv_flags, true);
            helper.setVisible(R.id.tv_award, true);
            ImageLoader.loadImage(helper.getView(R.id.iv_head), item.getAvator(), true);
            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_flags, String.valueOf(item.getAwarded()));
            // Only named seats register the award click, which goes to the adapter's child-click
            // listener.
            helper.addOnClickListener(R.id.tv_award);
        }
    }
}
