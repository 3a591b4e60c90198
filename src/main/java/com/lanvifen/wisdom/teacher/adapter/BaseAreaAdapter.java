/*
 * Single-choice list adapter for area items. It keeps its own item list and one selected position,
 * marks the selected row with View.setSelected, and on a tap moves the selection before notifying
 * an optional listener. Every row inflates item_login_select_city; subclasses fill it in bindItem.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAreaAdapter<T> extends RecyclerView.Adapter<BaseAreaAdapter.AreaViewHolder> {
    private Context context;
    private List<T> items;

    /**
     * Index of the selected row. A negative value means none, because the click handler skips
     * refreshing a negative old position.
     */
    private int selectedPosition;

    private OnViewClickListener itemClickListener;

    public BaseAreaAdapter(Context context, int selectedPosition) {
        items = new ArrayList<>();
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_login_select_city, parent, false);
        return new AreaViewHolder(view);
    }

    public void setOnItemClickListener(OnViewClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final AreaViewHolder holder, int position) {
        if (selectedPosition == position) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time rather than captured at bind
                // time, so it follows later inserts and moves.
                int pos = holder.getAdapterPosition();
                // Both the old and the new row are rebound so only one shows as selected. For
                // example, a tap moving the selection from 2 to 5 refreshes rows 2 and 5.
                int lastPosition = selectedPosition;
                selectedPosition = pos;
                if (lastPosition >= 0) {
                    notifyItemChanged(lastPosition);
                }
                notifyItemChanged(pos);
                if (itemClickListener != null) itemClickListener.onViewClick(v, pos);
            }
        });
        bindItem(holder, items.get(position), position);
    }

    public abstract void bindItem(AreaViewHolder holder, T t, int pos);


    /**
     * Sets the selection and the contents in one step. The given items are copied into the
     * adapter's own list, and a list rejected by StringUtils.isNotEmpty leaves the adapter empty.
     */
    public void setData(List<T> items,int pos){
        selectedPosition = pos;
        if(this.items.size()>0)
            this.items.clear();
        if (StringUtils.isNotEmpty(items))
            this.items.addAll(items);
        notifyDataSetChanged();
    }


    static class AreaViewHolder extends RecyclerView.ViewHolder {

        public AreaViewHolder(View itemView) {
            super(itemView);
        }
    }
}
