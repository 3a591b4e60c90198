/*
 * Supplies a wheel picker with one label per book, taken from each book's subname. A null list
 * reads as zero items, and a position at or past the end gives an empty string.
 */
package com.lanvifen.wisdom.teacher.adapter.main;

import com.lanvifen.wisdom.teacher.entity.main.BookEntity;

import java.util.List;

public class BookPickerAdapter implements com.lanvifen.libwheel.adapter.WheelAdapter<BookEntity> {

    private List<BookEntity> books;

    public BookPickerAdapter(List<BookEntity> books) {
        this.books = books;
    }

    @Override
    public int getItemsCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public String getItem(int position) {
        return (books == null || position >= books.size()) ? "" : books.get(position).getSubname();
    }
}
