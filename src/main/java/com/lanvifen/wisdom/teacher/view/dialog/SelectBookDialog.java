/*
 * Shows three wheels for school level, category and book. The dialog fills only the level wheel;
 * the caller fills the other two. Turning the level wheel asks the listener for categories, which
 * the caller supplies through setCategories, and turning the category wheel asks for books,
 * supplied through setBooks, so the wheels form a chain that runs through the listener. Confirm
 * reports only the book wheel's current index and leaves the dialog open, while cancel closes it
 * first and then tells the listener. The constructor finds the views before binding and styling
 * them, because both steps use the wheel fields.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvifen.libwheel.listener.OnItemSelectedListener;
import com.lanvifen.libwheel.view.WheelView;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.adapter.StringListAdapter;
import com.lanvifen.wisdom.teacher.adapter.main.BookPickerAdapter;
import com.lanvifen.wisdom.teacher.adapter.main.CategoryPickerAdapter;
import com.lanvifen.wisdom.teacher.entity.main.BookEntity;
import com.lanvifen.wisdom.teacher.entity.main.CategoryEntity;

import java.util.Arrays;
import java.util.List;

public class SelectBookDialog extends Dialog {

    private Context context;

    private TextView cancelButton;
    private TextView confirmButton;

    private WheelView gradeWheel;
    private WheelView categoryWheel;
    private WheelView bookWheel;

    private OnBookSelectListener listener;

    /**
     * Fixed labels for the level wheel; setGrade and onGradeSelected use indices into this array,
     * from 0 to 2.
     */
    private String[] gradeNames = {"小学", "初中", "高中"};

    public SelectBookDialog(@NonNull Context context, OnBookSelectListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_select_book);
        this.context = context;
        this.listener = listener;

        initViews();
        bindListeners();

        //设置Dialog属性
        setupWindow();

        // Only the level wheel has rows after construction. The category and book wheels stay
        // empty until their setters run.
        gradeWheel.setAdapter(new StringListAdapter<>(Arrays.asList(gradeNames)));
    }

    /**
     * 初始化View
     */
    private void initViews() {
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
        gradeWheel = findViewById(R.id.wheel_grade);
        categoryWheel = findViewById(R.id.wheel_category);
        bookWheel = findViewById(R.id.wheel_book);
    }

    @Override
    public void dismiss() {
        // Dismissed also while the host Activity finishes, so the window does not leak.
        if (context == null) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }

    /**
     * grade is an index into gradeNames, not a grade number.
     */
    public void setGrade(int grade) {
        gradeWheel.setCurrentItem(grade);
    }

    /**
     * Each call builds a new adapter and then moves the wheel to index, so index must fall within
     * the new list.
     */
    public void setCategories(List<CategoryEntity> categories, int index) {
        categoryWheel.setAdapter(new CategoryPickerAdapter(categories));
        categoryWheel.setCurrentItem(index);
    }

    public void setBooks(List<BookEntity> books, int index) {
        bookWheel.setAdapter(new BookPickerAdapter(books));
        bookWheel.setCurrentItem(index);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        gradeWheel.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int i) {
                Log.i("SelectBookDialog", "onItemSelected: ====> grade=" + i);
                if (listener != null) {
                    listener.onGradeSelected(i);
                }
            }
        });

        categoryWheel.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int i) {
                Log.i("SelectBookDialog", "onItemSelected: ====> category=" + i);
                if (listener != null) {
                    listener.onCategorySelected(i);
                }
            }
        });

        // Book changes are only logged. The book index is read from the wheel when confirm is
        // pressed.
        bookWheel.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int i) {
                Log.i("SelectBookDialog", "onItemSelected: ====> book=" + i);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel(view, SelectBookDialog.this);
                }
            }
        });

        // Confirm does not dismiss. Closing after a confirm is left to the listener, the back key
        // or an outside touch.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm(view, SelectBookDialog.this, bookWheel.getCurrentItem());
                }
            }
        });
    }

    private void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        styleWheel(gradeWheel);
        styleWheel(categoryWheel);
        styleWheel(bookWheel);
    }

    /**
     * Gives all three wheels the same look: nine visible rows, no wrap-around, no centre label,
     * text size from the sp_21 dimension, a line spacing multiplier of 2.57, and bold text on the
     * centre row with a separate colour for the other rows.
     */
    private void styleWheel(WheelView wheelView) {
        wheelView.setItemVisible(9);
        wheelView.setCyclic(false);
        wheelView.setCenterLabel(false);

        // Reads context, so it must already be set when setupWindow runs; the constructor assigns
        // it before that call.
        wheelView.setTextSizePx(context.getResources().getDimensionPixelSize(R.dimen.sp_21));
        wheelView.setLineSpacingMultiplier(2.57f);
        wheelView.setDividerColor(ContextCompat.getColor(context, R.color.common_divider_color_e7));

        wheelView.setTextColorCenter(ContextCompat.getColor(context, R.color.common_text_color_6), Typeface.DEFAULT_BOLD);
        wheelView.setTextColorOut(ContextCompat.getColor(context, R.color.common_text_color_9));
    }

    public interface OnBookSelectListener {

        /**
         * 年级被选择，需要更新【类别】列表
         *
         * @param grade 年级
         */
        void onGradeSelected(int grade);

        /**
         * 类别被选择，需要更新【书名】列表
         *
         * @param category 类别在类别列表中的索引
         */
        void onCategorySelected(int category);

        /**
         * 取消监听器
         *
         * @param v View
         * @param dialog 对话框
         */
        void onCancel(View v, SelectBookDialog dialog);

        /**
         * 确定监听器
         *
         * @param v View
         * @param dialog 对话框
         * @param index 书在列表中的索引
         */
        void onConfirm(View v, SelectBookDialog dialog, int index);
    }

}
