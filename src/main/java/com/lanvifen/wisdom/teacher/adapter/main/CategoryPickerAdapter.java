/*
 * Feeds a wheel picker with category names, one per list entry in list order. A null list counts
 * as empty, and a position at or past the end yields an empty label instead of throwing.
 */
package com.lanvifen.wisdom.teacher.adapter.main;

import com.lanvifen.wisdom.teacher.entity.main.CategoryEntity;

import java.util.List;

public class CategoryPickerAdapter implements com.lanvifen.libwheel.adapter.WheelAdapter<CategoryEntity> {
    private List<CategoryEntity> categories;

    public CategoryPickerAdapter(List<CategoryEntity> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemsCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public String getItem(int position) {
        return (categories == null || position >= categories.size()) ? "" : categories.get(position).getName();
    }
}
