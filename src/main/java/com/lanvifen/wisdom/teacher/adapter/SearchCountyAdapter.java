/*
 * RecyclerView adapter for county search results. setData replaces the list, each row's root view
 * is the name TextView, and taps pass the row's current position to an optional
 * OnViewClickListener.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.SearchCountyEntity;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchCountyAdapter extends RecyclerView.Adapter<SearchCountyAdapter.CountyViewHolder> {
    private Context context;
    private List<SearchCountyEntity> counties;

    private OnViewClickListener itemClickListener;


    public SearchCountyAdapter(Context context) {
        counties = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return counties.size();
    }

    public void setOnItemClickListener(OnViewClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public CountyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_county, parent, false);
        return new CountyViewHolder(view);
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not appear. A list rejected by StringUtils.isNotEmpty leaves it empty, and every row is
     * redrawn either way.
     */
    public void setData(List<SearchCountyEntity> items){
        if(this.counties.size()>0)
            this.counties.clear();
        if (StringUtils.isNotEmpty(items))
            this.counties.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final CountyViewHolder holder, int position) {
        // A bind past the end of the list returns early and leaves that row's earlier text and
        // click listener in place.
        if (counties == null || position >= counties.size())
            return;
        SearchCountyEntity county = counties.get(position);
        holder.nameView.setText(county.getName());
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects moves since the row was bound.
                if (itemClickListener != null) itemClickListener.onViewClick(v, holder.getAdapterPosition());
            }
        });
    }


    class CountyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        public CountyViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must itself be a TextView, or this cast throws.
            nameView = (TextView) itemView;
        }
    }
}
