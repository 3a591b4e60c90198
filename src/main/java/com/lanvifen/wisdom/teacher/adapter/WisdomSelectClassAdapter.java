/*
 * Shows a single-choice list of classes in a RecyclerView. Only the row whose position equals
 * selectedPosition is marked selected and shows the check icon. Tapping a row moves the selection
 * there, redraws the list, and then reports the tap to the listener. setClassList replaces the
 * contents with the items of the given list.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.main.ClassEntity;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WisdomSelectClassAdapter extends RecyclerView.Adapter<WisdomSelectClassAdapter.ClassViewHolder> {

    private List<ClassEntity> classes = new ArrayList<>();

    private Context context;

    private OnViewClickListener listener;

    /**
     * Defaults to 0, so the first row appears selected before any tap; setClassList does not reset
     * it.
     */
    private int selectedPosition;

    public WisdomSelectClassAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    @NonNull
    @Override
    public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wisdom_select_class, parent, false);
        return new ClassViewHolder(view);
    }

    public void setOnItemClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ClassViewHolder holder, final int position) {
        ClassEntity classEntity = classes.get(position);
        // Both branches set the selection and the icon visibility because a recycled holder may
        // still carry the look of a previously selected row.
        if (selectedPosition == position) {
            holder.itemView.setSelected(true);
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setSelected(false);
            holder.checkIcon.setVisibility(View.GONE);
        }
        holder.titleView.setText(classEntity.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // A full refresh is used because the previously selected row, wherever it is, must
                // also be redrawn without its check mark.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onViewClick(v, position);
                }
            }
        });
    }

    public void setClassList(List<ClassEntity> list) {
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen. When StringUtils.isNotEmpty rejects the argument, the adapter ends up with no
        // rows.
        if (StringUtils.isNotEmpty(classes)) {
            classes.clear();
        }
        if (StringUtils.isNotEmpty(list)) {
            classes.addAll(list);
        }
        notifyDataSetChanged();
    }

    class ClassViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private ImageView checkIcon;

        private View itemView;

        public ClassViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            this.itemView = itemView;
            checkIcon = itemView.findViewById(R.id.iv_select);
        }
    }

}
