/*
 * Supplies a wheel's row count and the display text of each row.
 */
package com.lanvifen.libwheel.adapter;

/**
 * The rows a WheelView shows: their count and the text of each.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    String getItem(int index);
}
