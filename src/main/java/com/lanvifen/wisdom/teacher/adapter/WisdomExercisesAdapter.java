/*
 * Lists exercises as rows with a type icon, a title and a status badge, and keeps one selected row
 * drawn bold and in selected state. The selection lives in selectedPosition and is set by the
 * constructor, by setSelectedPosition or by a tap, and each change redraws the whole list. A tap
 * on an unselected row logs an analytics event, moves the selection, then notifies the
 * OnViewClickListener. Tapping the selected row does nothing. setExercises copies items into the
 * adapter's own list.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.WisdomExerciseEntity;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WisdomExercisesAdapter extends RecyclerView.Adapter<WisdomExercisesAdapter.ExerciseViewHolder> {

    private Context context;
    private int selectedPosition;
    private OnViewClickListener listener;
    private List<WisdomExerciseEntity> exercises = new ArrayList<>();

    public WisdomExercisesAdapter(Context context, int position) {
        this.context = context;
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    @Override
    public ExerciseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_wisdom_exercises, parent, false);
        return new ExerciseViewHolder(itemView);
    }

    public void setOnItemClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ExerciseViewHolder holder, final int position) {
        WisdomExerciseEntity entity = exercises.get(position);
        int iconResource;
        // The type code picks the icon; any code not listed, including 1, gets the default
        // exercise icon.
        switch (entity.getType()) {
            case 0:
                iconResource = R.drawable.wis_menu_ppt;
                break;
            case 2:
                iconResource = R.drawable.wis_menu_audio;
                break;
            case 3:
                iconResource = R.drawable.wis_menu_video;
                break;
            case 4:
                iconResource = R.drawable.wis_menu_website;
                break;
            case 5:
                iconResource = R.drawable.wis_menu_pic;
                break;
            case 6:
                String url = entity.getUrl();
                // Type 6 is split by URL: a URL containing .pdf or .PDF gets the PDF icon and
                // anything else gets the Word icon, so a mixed case such as .Pdf shows Word.
                if (url.contains(".pdf") || url.contains(".PDF")) {
                    iconResource = R.drawable.wis_menu_pdf;
                } else {
                    iconResource = R.drawable.wis_menu_word;
                }
                break;
            default:
                iconResource = R.drawable.wis_menu_exer;
        }
        holder.iconView.setImageResource(iconResource);
        holder.titleView.setText(entity.getName());
        // Statuses 1 and 2 set a badge, and any other status clears it so a reused row loses an
        // old badge.
        switch (entity.getStatus()) {
            case 1:
                holder.statusView.setImageResource(R.drawable.btn_wisdom_exer_published);
                break;
            case 2:
                holder.statusView.setImageResource(R.drawable.btn_wisdom_exer_ended);
                break;
            default:
                holder.statusView.setImageDrawable(null);
        }
        // Both branches reset the typeface and selected state because rows are reused.
        if (position == selectedPosition) {
            holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.layoutRoot.setSelected(true);
            holder.statusView.setSelected(true);
        } else {
            holder.titleView.setTypeface(Typeface.DEFAULT);
            holder.layoutRoot.setSelected(false);
            holder.statusView.setSelected(false);
        }
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current selection returns early, with no event, no redraw and no
                // listener call.
                if (selectedPosition == position) {
                    return;
                } else {
                    MobclickAgent.onEvent(context, "wis_1_14");
                }
                selectedPosition = position;
                // The whole list is redrawn so the previously selected row loses its highlight.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onViewClick(v, position);
                }
            }
        });
    }

    /**
     * An empty argument leaves the list cleared, and selectedPosition is kept as it was.
     */
    public void setExercises(List<WisdomExerciseEntity> exercises) {
        if (this.exercises.size() > 0) {
            this.exercises.clear();
        }
        if (StringUtils.isNotEmpty(exercises)) {
            this.exercises.addAll(exercises);
        }
        notifyDataSetChanged();
    }

    /**
     * Any int is accepted; a value outside the list matches no row, so no row is highlighted.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    class ExerciseViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutRoot;
        private ImageView iconView;
        private TextView titleView;
        private ImageView statusView;

        public ExerciseViewHolder(View itemView) {
            super(itemView);
            layoutRoot = itemView.findViewById(R.id.layout_root);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            statusView = itemView.findViewById(R.id.image_status);
        }
    }
}
