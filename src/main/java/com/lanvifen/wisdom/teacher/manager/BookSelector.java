/*
 * Drives a book-picking dialog from two server lookups: the categories for a grade, and the books
 * in a category. setSelection stores the current grade, category and book, then asks for
 * categories and, when the category has an id, for that category's books. Each reply reaches
 * onSuccess, which unwraps "data" when status is 0 and routes it by request code through
 * handleResponse. The code decides whether a result creates and positions the dialog, replaces the
 * category list and reloads the first category's books, or only replaces the book list. The
 * categories and books fields hold the lists last given to the dialog, and onConfirm reads books
 * to pass the chosen id to the listener.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.content.Context;
import android.view.View;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.helper.ErrorMessageUtil;
import com.lanvifen.wisdom.teacher.entity.main.BookEntity;
import com.lanvifen.wisdom.teacher.entity.main.CategoryEntity;
import com.lanvifen.wisdom.teacher.net.HttpRequester;
import com.lanvifen.wisdom.teacher.net.RequestCallback;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.dialog.SelectBookDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSelector implements RequestCallback {

    private HttpRequester requester;
    private SelectBookDialog pickerDialog;
    private Context context;
    private List<CategoryEntity> categories;
    private List<BookEntity> books;
    private CategoryEntity selectedCategory;
    private BookEntity selectedBook;
    private String grade;
    /**
     * Grade values by dialog position: onGradeSelected reads grades[position] and setGrade gets
     * this array's indexOf(grade).
     */
    private String[] grades = new String[]{"1", "2", "3"};

    /**
     * These codes go out with each request and come back to onSuccess and onFailure, where they
     * alone decide how a reply is applied.
     */
    private static final int REQUEST_CATEGORY_BY_BOOK = 1000;//请求类别 展示 未选书本时请求第一个类别的书籍
    private static final int REQUEST_BOOK_BY_CATEGORY = 1001;//切换年级后请求类别 再请求书籍
    private static final int REQUEST_BOOK_BY_CATEGORY_ALL = 1002;//请求已选类别的书籍 展示
    private static final int
            REQUEST_BOOK_BY_CATEGORY_ONLY = 1003;//请求书籍列表 直接赋值书籍

    private BookSelectListener listener;

    public BookSelector(Context context, BookSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.requester = new HttpRequester(context);
    }

    // 按年级请求教材类别
    private void requestCategories(int requestCode, String grade) {
        // context is only set in the constructor, so a null context means no request is sent and
        // no callback follows.
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("grade", grade);
        String saveUrl = "https://mapi.school-app.example/wise/index/getbookcategory";
        requester.postAuthorized(
                "https://mapi.school-app.example/wise/index/getbookcategory", params, saveUrl, requestCode,
                this);
    }

    // 按类别请求书籍列表
    private void requestBooks(int requestCode, String categoryId) {
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", categoryId);
        String saveUrl = "https://mapi.school-app.example/wise/index/getbooklist";
        requester.postAuthorized(
                "https://mapi.school-app.example/wise/index/getbooklist", params, saveUrl, requestCode,
                this);
    }

    /**
     * Both requests below are issued on every call, and either successful reply may call
     * showPicker, so the dialog opens on whichever non-empty list comes back.
     */
    public void setSelection(String grade, CategoryEntity category, BookEntity book) {
        this.grade = grade;
        this.selectedCategory = category;
        this.selectedBook = book;
        // An empty grade falls back to grades[1], so categories are asked for grade "2" while the
        // stored grade stays empty.
        requestCategories(REQUEST_CATEGORY_BY_BOOK,
                          StringUtils.isEmpty(grade) ? grades[1] : grade);
        // The book request is skipped when there is no category or its id is empty. The dialog
        // then opens from the category reply alone.
        if (category != null && StringUtils.isNotEmpty(category.getId())) {
            requestBooks(REQUEST_BOOK_BY_CATEGORY_ALL, category.getId());
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onSuccess(String url, String message, int requestCode, long time) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // A reply without "status" is read as 1, so it takes the error path, like any non-zero
            // status.
            int status = jsonObject.optInt("status", 1);
            if (status == 0) {
                handleResponse(requestCode, jsonObject.optString("data"));
            } else {
                // The message is pulled from the raw reply. A toast shows only when that message
                // is non-empty.
                String errorMsg = ErrorMessageUtil.getErrorMessage(message);
                if (StringUtils.isNotEmpty(errorMsg)) {
                    ToastUtils.showToast(errorMsg);
                }
            }
        } catch (JSONException e) {
            // A reply that is not JSON is printed and dropped, so the lists and dialog keep their
            // previous contents.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String url, int statusCode, String message, int requestCode, long time) {
        // With no dialog yet there is nothing to clear. A failed first load leaves the dialog
        // unopened.
        if (pickerDialog == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CATEGORY_BY_BOOK:
                break;
            // A failed grade switch empties both lists. Otherwise the dialog would show the old
            // grade's categories and books under the new grade.
            case REQUEST_BOOK_BY_CATEGORY:
                categories = null;
                books = null;
                pickerDialog.setCategories(null, 0);
                pickerDialog.setBooks(null, 0);
                break;
            // Only the book list is cleared, so the category tabs stay and confirming is ignored
            // until books load.
            case REQUEST_BOOK_BY_CATEGORY_ONLY:
                books = null;
                pickerDialog.setBooks(null, 0);
                break;
            case REQUEST_BOOK_BY_CATEGORY_ALL:
                break;
        }
    }

    private void handleResponse(int requestCode, String data) {
        switch (requestCode) {
            case REQUEST_CATEGORY_BY_BOOK:
                categories = JsonHelper.fromJsonList(data, CategoryEntity.class);
                if (StringUtils.isNotEmpty(categories)) {
                    showPicker();
                    // indexOf relies on CategoryEntity equality. A selection not found gives -1,
                    // and the next line maps it to 0, the first category.
                    int position = selectedCategory == null ? 0 : categories.indexOf(selectedCategory);
                    position = position < 0 ? 0 : position;
                    pickerDialog.setCategories(categories, position);
                    pickerDialog.setGrade(Arrays.asList(grades).indexOf(grade));
                    // With no selected book, the books of the category at position are loaded.
                    // With a selected book, the REQUEST_BOOK_BY_CATEGORY_ALL reply from
                    // setSelection fills the book list instead.
                    if (selectedBook == null || StringUtils.isEmpty(selectedBook.getId())) {
                        //如果没有选中过书本，直接默认加载第一本
                        requestBooks(REQUEST_BOOK_BY_CATEGORY_ONLY,
                                     categories.get(position).getId());
                    }
                }
                break;
            case REQUEST_BOOK_BY_CATEGORY:
                // This code is only sent from the dialog's grade callback. The guard still stops a
                // late reply from touching a dialog that was never built.
                if (pickerDialog == null) {
                    return;
                }
                categories = JsonHelper.fromJsonList(data, CategoryEntity.class);
                // books is cleared before the new list arrives, so onConfirm rejects every
                // position until the first category's books load.
                books = null;
                pickerDialog.setCategories(categories, 0);
                if (StringUtils.isNotEmpty(categories)) {
                    requestBooks(REQUEST_BOOK_BY_CATEGORY_ONLY,
                                 categories.get(0).getId());
                } else {
                    // With no categories for the grade, there is nothing to load books from, so
                    // the book list is emptied.
                    pickerDialog.setBooks(null, 0);
                }
                break;
            case REQUEST_BOOK_BY_CATEGORY_ONLY:
                if (pickerDialog == null) {
                    return;
                }
                books = JsonHelper.fromJsonList(data, BookEntity.class);
                pickerDialog.setBooks(books, 0);
                break;
            case REQUEST_BOOK_BY_CATEGORY_ALL:
                books = JsonHelper.fromJsonList(data, BookEntity.class);
                if (StringUtils.isNotEmpty(books)) {
                    showPicker();
                    // As with categories, a selected book missing from the list, or no selection
                    // at all, places the dialog on index 0.
                    int position = selectedBook == null ? 0 : books.indexOf(selectedBook);
                    position = position < 0 ? 0 : position;
                    pickerDialog.setBooks(books, position);
                }
                break;
        }
    }

    private void showPicker() {
        if (pickerDialog == null) {
            // The dialog is built once and reused. Later calls only show it again, keeping the
            // same listener.
            pickerDialog = new SelectBookDialog(context, new SelectBookDialog.OnBookSelectListener() {
                @Override
                public void onGradeSelected(int position) {
                    // position must be within 0..2 to index grades. The reply arrives as
                    // REQUEST_BOOK_BY_CATEGORY, which resets categories and books.
                    requestCategories(REQUEST_BOOK_BY_CATEGORY,
                                      String.valueOf(grades[position]));
                }

                @Override
                public void onCategorySelected(int position) {
                    if (position < 0 || categories == null || position >= categories.size()) {
                        return;
                    }
                    CategoryEntity category = categories.get(position);
                    requestBooks(REQUEST_BOOK_BY_CATEGORY_ONLY, category.getId());
                }

                @Override
                public void onConfirm(View view, SelectBookDialog dialog, int position) {
                    // Confirm does nothing while books is null or empty, for example right after a
                    // grade switch, or when position is out of range.
                    if (!StringUtils.isNotEmpty(books) || position < 0 || position >= books.size()) {
                        return;
                    }
                    final String bookId = books.get(position).getId();
                    // The dialog closes before the listener runs. The listener is skipped when the
                    // chosen book equals selectedBook, and selectedBook is not updated here.
                    pickerDialog.dismiss();
                    if (listener != null && !books.get(position).equals(selectedBook)) {
                        listener.onBookSelected(bookId);
                    }
                }

                @Override
                public void onCancel(View view, SelectBookDialog dialog) {

                }
            });
        }
        pickerDialog.show();
    }

    public interface BookSelectListener {
        void onBookSelected(String bookId);
    }
}
