/*
 * Feeds a wheel picker from a list of strings: a null list counts as zero items, and any index at
 * or past the end gives an empty string instead of an item.
 */
package com.lanvifen.wisdom.teacher.adapter;

import java.util.List;

public class StringListAdapter<T> implements com.lanvifen.libwheel.adapter.WheelAdapter<T> {

    private List<String> items;

    public StringListAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int i) {
        if (items == null || i >= items.size()) {
            return "";
        }
        return items.get(i);
    }
}
