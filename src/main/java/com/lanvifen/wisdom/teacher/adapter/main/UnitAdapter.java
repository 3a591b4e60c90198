/*
 * Lists units in sections and tracks two marks: the selected row, shown through the view's
 * selected state, and a dot drawable at the right of one row. The selection starts at the row
 * whose id matches the id given to setUnitData, found while rows are bound. A click moves the
 * selection, but the dot stays where it was first placed. getSelectedTitle combines the stored
 * title with the selected unit's name.
 */
package com.lanvifen.wisdom.teacher.adapter.main;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.main.UnitAdapterSection;

import java.util.List;

public class UnitAdapter extends BaseSectionQuickAdapter<UnitAdapterSection, BaseViewHolder> {

    private UnitClickListener clickListener;
    private String selectedUnitId;
    private boolean autoSelect;
    private String unitTitle;
    /**
     * Both are adapter positions, so they count any header layouts; -1 means unset.
     */
    private int selectedPosition = -1;
    private int dotPosition = -1;

    public UnitAdapter(int layoutResId, int sectionHeadResId, List<UnitAdapterSection> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, UnitAdapterSection item) {
        helper.setText(R.id.tv_unit, item.header);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final UnitAdapterSection item) {
        TextView itemView = (TextView) holder.itemView;
        itemView.setText(item.t.getName());
        int position = holder.getAdapterPosition();
        // Only the first bound row with a matching id claims the selection, and only while nothing
        // is selected yet; the dot follows it only when autoSelect is set.
        if (selectedPosition == -1 && item.t.getId().equals(selectedUnitId)) {
            selectedPosition = position;
            if (autoSelect) {
                dotPosition = position;
            }
        }
        if (selectedPosition == position) {
            itemView.setSelected(true);
        } else {
            itemView.setSelected(false);
        }
        if (dotPosition == position) {
            itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.main_unit_dot, 0);
        } else {
            itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the new and the previous row are rebound so only one shows as selected; the
                // old one is skipped when nothing was selected.
                int curPos = holder.getAdapterPosition();
                int oldPos = selectedPosition;
                selectedPosition = curPos;
                notifyItemChanged(selectedPosition);
                if (oldPos >= 0) {
                    notifyItemChanged(oldPos);
                }
                if (clickListener != null) {
                    clickListener.onUnitClick(v, selectedPosition, item.t.getId());
                }
            }
        });
    }

    public void setUnitData(List<UnitAdapterSection> data, String selectedUnitId, boolean autoSelect, String unitTitle) {
        this.selectedUnitId = selectedUnitId;
        this.autoSelect = autoSelect;
        this.unitTitle = unitTitle;
        // Resetting both positions before the new data is bound lets convert resolve them again
        // from selectedUnitId.
        selectedPosition = -1;
        dotPosition = -1;
        setNewData(data);
    }

    public void setClickListener(UnitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public String getSelectedTitle() {
        String title = unitTitle;
        // Turns the adapter position back into a data index: with one header layout, a selected
        // position of 3 reads data index 2. With no selection, or on a section header whose t is
        // null, the result is unitTitle alone.
        int pos = selectedPosition - getHeaderLayoutCount();
        if (pos >= 0 && pos < getData().size()) {
            UnitAdapterSection section = getData().get(pos);
            if (section != null && section.t != null) {
                title = String.format("%s  %s", unitTitle, section.t.getUnitName());
            }
        }
        return title;
    }

    public interface UnitClickListener {
        void onUnitClick(View v, int position, String unitId);
    }
}
