/*
 * Binds each county row by writing the entity's name into the row view, which must be a TextView;
 * the context and selected position go straight to the base class.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.entity.CountyEntity;

public class SelectCountyAdapter extends BaseAreaAdapter<CountyEntity> {

    public SelectCountyAdapter(Context context, int selectedPosition) {
        super(context, selectedPosition);
    }

    @Override
    public void bindItem(AreaViewHolder holder, CountyEntity item, int position) {
        ((TextView) holder.itemView).setText(item.getName());
    }

}
