/*
 * Binds each province row by writing the entity's name into the row view, which must be a
 * TextView; the context and selected position go straight to the base class.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.entity.ProvinceEntity;

public class SelectProvinceAdapter extends BaseAreaAdapter<ProvinceEntity> {

    public SelectProvinceAdapter(Context context, int selectedPosition) {
        super(context, selectedPosition);
    }

    @Override
    public void bindItem(AreaViewHolder holder, ProvinceEntity item, int position) {
        ((TextView) holder.itemView).setText(item.getName());
    }

}
