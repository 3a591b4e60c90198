/*
 * Renders a mixed list of school search rows through BaseMultiItemQuickAdapter. Items of type 1
 * use the history layout and show only a name, plus a delete button that is reported through the
 * library's child-click callback. Items of type 2 use the result layout and show an address line
 * and a name with the search keyword colored. Subclasses supply the keyword through the abstract
 * getKeyword(), which is read again on every bind. One StringBuilder is reused across all binds
 * and emptied after each use.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.SearchSchoolEntity;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.util.List;

/**
 * 搜索学校列表的adapter
 *
 */
public abstract class SearchSchoolAdapter extends BaseMultiItemQuickAdapter<SearchSchoolEntity.SchoolEntity, BaseViewHolder> {

    private Context context;
    /**
     * Shared scratch buffer for the address text; it must be emptied after each use or the next
     * row would start with the previous row's address.
     */
    private StringBuilder builder = new StringBuilder();

    public SearchSchoolAdapter(Context context, List<SearchSchoolEntity.SchoolEntity> list) {
        super(list);
        this.context = context;
        // Type 2 maps to the result layout and type 1 to the history layout; convert switches on
        // these same two values.
        addItemType(2, R.layout.item_search_school);
        addItemType(1, R.layout.item_search_school_history);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchSchoolEntity.SchoolEntity item) {
        switch (item.getItemType()) {
            case 1:
                helper.setText(R.id.tv_history, item.getSchool_name());
                // Routes taps on the delete button to the library's child-click callback, so the
                // host decides what deleting a history entry does.
                helper.addOnClickListener(R.id.btn_delete_history);
                break;
            case 2:
                // The address is shown only when a province name is present; otherwise it is
                // emptied, so a recycled row keeps no other school's address.
                if (StringUtils.isNotEmpty(item.getProvince_name())) {
                    // For province A, city B and county C the text becomes (A—B—C); city and
                    // county are appended as given whenever the province is non-empty.
                    builder.append("(").append(item.getProvince_name()).append("—").append(item.getCity_name())
                            .append("—").append(item.getCounty_name()).append(")");
                    helper.setText(R.id.tv_address, builder.toString());
                    // Resets the shared builder so the next row starts from an empty buffer.
                    builder.setLength(0);
                } else {
                    helper.setText(R.id.tv_address, "");
                }
                TextView nameView = helper.getView(R.id.tv_name);
                highlightKeyword(item.getSchool_name(), nameView);
                break;
        }
    }

    /**
     * Colors only the first occurrence of the keyword with the primary color and sets plain text
     * otherwise. For example, target "Garden School" with keyword "School" gives index 7, and
     * characters 7 to 13 are colored.
     */
    public void highlightKeyword(String target, TextView view) {
        if (view == null || StringUtils.isEmpty(target)) {
            return;
        }
        String keyword = getKeyword();
        if (StringUtils.isEmpty(keyword)) {
            view.setText(target);
        } else {
            // indexOf is case-sensitive, so only a match with the same letter case is colored.
            int index = target.indexOf(keyword);
            if (index > -1) {
                int lastIndex = index + keyword.length();
                SpannableString spannable = new SpannableString(target);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                        index, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(spannable);
            } else {
                view.setText(target);
            }
        }
    }

    /**
     * Called on every bind; an empty result turns highlighting off for that row.
     */
    public abstract String getKeyword();
}
