/*
 * Shows a centred pop-up with the caller's classes in a two-column grid, remembers the last tapped
 * position, and reports it to the listener when either bottom button is pressed. The constructor
 * inflates the layout, sets up the window, finds the views and wires the adapter and buttons, in
 * that order, so every view field is set before a click can arrive. dismiss clears the context and
 * listener, which turns any later show or dismiss into a no-op, so one instance is shown at most
 * once.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.adapter.WisdomSelectClassAdapter;
import com.lanvifen.wisdom.teacher.entity.main.ClassEntity;
import com.lanvifen.wisdom.teacher.helper.AccountChecker;
import com.lanvifen.wisdom.teacher.listener.OnDialogPositionListener;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;

import java.util.List;

public class ClassSelectDialog extends Dialog {

    private Context context;

    /**
     * Passed straight to the adapter; only the height rule below checks it for null.
     */
    private List<ClassEntity> classes;

    /**
     * Index of the last tapped grid item. It starts at 0, so a button press with no tap reports
     * the first class.
     */
    private int selectedPosition;

    private TextView titleText;
    private TextView cancelButton;
    private TextView confirmButton;

    private OnDialogPositionListener listener;

    /**
     * The context must be an Activity, because show() casts it.
     */
    public ClassSelectDialog(@NonNull Context context, List<ClassEntity> classes, OnDialogPositionListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_wis_class);
        this.context = context;
        this.classes = classes;
        this.listener = listener;
        //设置Dialog属性
        setupWindow();

        //初始化View
        initViews();

        //绑定监听器
        bindListeners();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        titleText = findViewById(R.id.tv_title_tip);
        RecyclerView recyclerView = findViewById(R.id.recycler_class);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();//处理班级布局高度
        // With two columns, more than 8 classes means more than four rows, so the list gets the
        // fixed dp_320 height and scrolls. For example, 9 classes make five rows; with 8 or fewer
        // the list keeps its layout height.
        if (classes != null && classes.size() > 8) {
            lp.height = context.getResources().getDimensionPixelSize(R.dimen.dp_320);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        WisdomSelectClassAdapter accountClassAdapter = new WisdomSelectClassAdapter(context);
        recyclerView.setAdapter(accountClassAdapter);
        accountClassAdapter.setClassList(classes);
        accountClassAdapter.setOnItemClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View view, int position) {
                selectedPosition = position;
            }
        });

        // The hint line appears only when AccountChecker.check passes, and its wording follows
        // whether LANHelper reports LAN mode; otherwise the title keeps the visibility the layout
        // gives it.
        if (AccountChecker.check(context)) {
            if (LANHelper.isLanMode()) {
                titleText.setText("请提示学生使用【离线授课】进入课堂");
            } else {
                titleText.setText("请提示学生使用【在线授课】进入课堂");
            }
            titleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // Dismissed also while the host Activity finishes, so the window does not leak.
        if (context == null) {
            return;
        }
        // Clearing context makes the guard above return on a second call, and show then refuses to
        // run, because it checks the same field.
        context = null;
        listener = null;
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
     * 绑定监听器
     */
    private void bindListeners() {
        // Both buttons pass the current selectedPosition and then dismiss. Closing by the back key
        // or an outside touch reaches neither listener call.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPositive(view, ClassSelectDialog.this, selectedPosition);
                }
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNegative(view, ClassSelectDialog.this, selectedPosition);
                }
                dismiss();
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
    }
}
