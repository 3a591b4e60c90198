/*
 * Lists plain text lines, writing each string into the tv_info view of the given row layout and
 * setting the row's top margin by position.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvifen.wisdom.teacher.R;

import java.util.List;

public class UpdateAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context context;

    public UpdateAdapter(Context context, int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The row's layout params must be RecyclerView.LayoutParams. They are changed in place, so
        // both branches set the margin for reused rows.
        ViewGroup.MarginLayoutParams marginParams = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        // The first row gets the larger dp_24 top gap and every other row gets dp_16.
        if (helper.getAdapterPosition() == 0) {
            marginParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_24);
        } else {
            marginParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_16);
        }
        helper.setText(R.id.tv_info, item);
    }

}
