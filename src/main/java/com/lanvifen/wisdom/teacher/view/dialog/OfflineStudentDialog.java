/*
 * Shows a centred, dismissable grid of the students passed in, with a title that counts them and a
 * confirm text that only closes the pop-up. The row height and column count depend on the list
 * size. When the size check fails, the title and grid keep what the layout defines and no adapter
 * is set.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.adapter.WisOfflineAdapter;
import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.util.List;

/*
 * 未在线学生列表
 */
public class OfflineStudentDialog extends Dialog {

    private Context context;
    private List<StudentEntity> students;

    public OfflineStudentDialog(Context context, List<StudentEntity> students) {
        super(context, R.style.CustomDialog);

        setContentView(R.layout.dialog_wis_offline);

        this.context = context;
        this.students = students;

        //Dialog的设置
        setupWindow();

        initViews();
    }

    private void setupWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void initViews() {
        TextView titleText = findViewById(R.id.tv_title);
        RecyclerView studentRecycler = findViewById(R.id.rv_stu);
        TextView confirmText = findViewById(R.id.tv_confirm);

        //条目设置未在线学生
        if (StringUtils.isNotEmpty(students)) {//条目设置未在线学生
            titleText.setText(String.format("未在线人数:%d人", students.size()));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) studentRecycler.getLayoutParams();
            // More than 25 students means more than five full rows of five, so the grid gets the
            // fixed dp_210 height and scrolls. For example, 26 students make six rows.
            if (students.size() > 25) {
                lp.height = context.getResources().getDimensionPixelOffset(R.dimen.dp_210);
            }
            // Columns are the smaller of the count and 5, so 3 students give 3 columns and 12 give
            // 5. A count of 0 would give 0 columns, which GridLayoutManager rejects.
            int columns = students.size() < 5 ? students.size() : 5;
            studentRecycler.setLayoutManager(new GridLayoutManager(context, columns));
            WisOfflineAdapter adapter = new WisOfflineAdapter(context, students);
            studentRecycler.setAdapter(adapter);
        }

        confirmText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // The same check guards show. Neither method clears context, so after a dismiss this
        // dialog can be shown again.
        if (context == null || ((Activity) context).isFinishing()) {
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
}
