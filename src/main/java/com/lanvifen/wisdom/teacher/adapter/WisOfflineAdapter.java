/*
 * Shows one name per student in a plain RecyclerView list, inflating the offline item layout and
 * writing each student's username into its tv_title view. The list passed to the constructor is
 * kept by reference, so getItemCount reads its current size. After changing that list, the caller
 * must call the adapter's notify methods before the rows update.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;

import java.util.List;

public class WisOfflineAdapter extends RecyclerView.Adapter<WisOfflineAdapter.OfflineViewHolder> {

    private Context context;
    /**
     * Shared with the caller, not copied.
     */
    private List<StudentEntity> students;

    public WisOfflineAdapter(Context context, List<StudentEntity> data) {
        this.context = context;
        students = data;
    }

    @Override
    public void onBindViewHolder(OfflineViewHolder holder, int position) {
        StudentEntity entity = students.get(position);
        holder.titleView.setText(entity.getUsername());
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public OfflineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_wis_offline, parent, false);
        return new OfflineViewHolder(view);
    }

    class OfflineViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public OfflineViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

}
