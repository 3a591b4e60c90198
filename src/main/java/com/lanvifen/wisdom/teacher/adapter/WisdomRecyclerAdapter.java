/*
 * Feeds a recycling pager with one page per image entity. Each new page view is inflated from a
 * fixed layout and, when the layout type is 0, padded and given a background color. Each bind
 * attaches a click callback carrying the bound position and hands the entity's URL to the holder,
 * which resolves and loads the image.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.WisdomImageEntity;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;

import java.util.List;

public class WisdomRecyclerAdapter extends RecyclePagerAdapter<WisdomPagerHolder> {

    private Context context;

    private LayoutInflater inflater;

    private List<WisdomImageEntity> entities;

    private OnViewClickListener listener;

    private int horizontalPadding;

    private int verticalPadding;

    private int layoutType;

    public WisdomRecyclerAdapter(Context context, List<WisdomImageEntity> entities, int layoutType,
                                 int horizontalPadding, int verticalPadding) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.entities = entities;
        this.layoutType = layoutType;
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
    }

    public void setOnItemClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getPageCount() {
        return entities.size();
    }

    @NonNull
    @Override
    public WisdomPagerHolder onCreateViewHolder(@NonNull ViewGroup container, int viewType) {
        View view = inflater.inflate(R.layout.item_wisdom_pager, container, false);
        // Only layout type 0 gets the padding and the background; any other value keeps the
        // layout's own settings.
        if (layoutType == 0) {
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_color_f6));
        }
        return new WisdomPagerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WisdomPagerHolder holder, int position) {
        // The listener field is read when the click happens, not at bind time, so
        // setOnItemClickListener also reaches pages that are already bound; the position is the
        // one captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClick(v, position);
                }
            }
        });
        holder.setImageUrl(entities.get(position).getUrl());
    }

    @Override
    public void onViewRecycled(@NonNull WisdomPagerHolder holder) {
        super.onViewRecycled(holder);
    }
}
