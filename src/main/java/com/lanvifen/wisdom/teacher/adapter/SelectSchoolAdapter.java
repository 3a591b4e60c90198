/*
 * Shows a list of schools keyed by a string, with a letter heading above the first row of each
 * letter group. getSectionPosition decides whether a row starts a group by scanning from the top
 * for the first school whose uppercased key begins with that row's character. Rows that share an
 * initial must therefore be adjacent for a heading to appear once per group. The adapter owns its
 * list and replaces it as a whole in setSchools, and clicks on a name go to the registered
 * listener.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.SchoolEntity;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolAdapter extends RecyclerView.Adapter<SelectSchoolAdapter.SchoolViewHolder> {

    private Context context;
    private List<SchoolEntity> schools = new ArrayList<>();
    private OnSchoolClickListener listener;

    public SelectSchoolAdapter(Context context) {
        this.context = context;
    }

    /**
     * 获取该位置的首字母
     */
    public int getSectionChar(int position) {
        // Returns the first character of the key as an int; keys must be non-empty, or charAt
        // throws.
        return schools.get(position).getKey().charAt(0);
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    public void setOnSchoolClickListener(OnSchoolClickListener l) {
        listener = l;
    }

    @Override
    public SchoolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_school, parent, false);
        return new SchoolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SchoolViewHolder holder, int position) {
        final SchoolEntity entity = schools.get(position);
        // Example: with keys A, A, B, row 1 finds row 0 and hides its heading, while row 2 is the
        // first B and shows one.
        if (position == getSectionPosition(getSectionChar(position))) {
            // The cast requires the heading view's parent to be a LinearLayout.
            ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams)
                    holder.alphaView.getLayoutParams();
            // The first heading gets no top gap, and later headings are spaced from the previous
            // group by dp_18.
            if (position == 0) {
                params.topMargin = 0;
            } else {
                params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_18);
            }
            holder.alphaView.setVisibility(View.VISIBLE);
            holder.alphaView.setText(entity.getKey());
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }
        holder.titleView.setText(entity.getName());
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read from the holder when the click happens, so it reflects
                    // changes made after binding.
                    listener.onItemClick(v, holder.getAdapterPosition(), entity);
                }
            }
        });
    }

    /**
     * Copies the argument into the adapter's own list, so later edits to the caller's list are not
     * shown. When StringUtils reports the argument empty, the list stays cleared.
     */
    public void setSchools(List<SchoolEntity> schools) {
        if (this.schools.size() > 0) {
            this.schools.clear();
        }
        if (StringUtils.isNotEmpty(schools)) {
            this.schools.addAll(schools);
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan, so each bind costs time proportional to the list size; returns -1 when no key
     * starts with the character.
     */
    public int getSectionPosition(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            if ((schools.get(i).getKey().toUpperCase().charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    class SchoolViewHolder extends RecyclerView.ViewHolder {

        private TextView alphaView;
        private TextView titleView;

        public SchoolViewHolder(View itemView) {
            super(itemView);
            alphaView = itemView.findViewById(R.id.tv_alpha);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnSchoolClickListener {
        void onItemClick(View v, int position, SchoolEntity entity);
    }
}
