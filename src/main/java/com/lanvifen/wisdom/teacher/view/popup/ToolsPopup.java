/*
 * Drop-down menu of tools that reports the chosen tool to an OnToolSelectedListener by index and
 * closes after every tap. The constructor inflates the layout into a PopupWindow and wires every
 * item to this class. showDropDown sizes the window from the anchor's screen position and shows it
 * centred under the anchor. setLocked swaps the lock item's icon, and release closes the window
 * and drops the listener.
 */
package com.lanvifen.wisdom.teacher.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.helper.AccountChecker;

public class ToolsPopup implements View.OnClickListener {
    private Context context;
    private PopupWindow popupWindow;
    private OnToolSelectedListener listener;
    private TextView lockView;

    public ToolsPopup(Context context, OnToolSelectedListener listener) {
        this.context = context;
        this.listener = listener;

        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_wis_tools_popup, null, false);
        popupWindow = new PopupWindow(rootView);
        // Giving the window a background, even a transparent one, lets setOutsideTouchable close
        // it when the user taps outside.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // 初始化View
        TextView responderView = rootView.findViewById(R.id.tv_responder);
        TextView selectionView = rootView.findViewById(R.id.tv_selection);
        TextView flagView = rootView.findViewById(R.id.tv_flag_ranking);
        TextView alarmView = rootView.findViewById(R.id.tv_alarm);
        View spaceView = rootView.findViewById(R.id.view_space);
        lockView = rootView.findViewById(R.id.tv_lock);

        //添加锁和间距
        if (AccountChecker.isLockAvailable(this.context)) {
            spaceView.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.VISIBLE);
        }

        responderView.setOnClickListener(this);
        selectionView.setOnClickListener(this);
        flagView.setOnClickListener(this);
        alarmView.setOnClickListener(this);
        lockView.setOnClickListener(this);
    }

    /**
     * 关闭popupWindow
     */
    private void dismissPopup() {
        popupWindow.dismiss();
    }

    /**
     * 根据 isLocked 动态切换 tv_lock 的图标
     *
     * @param isLocked true 时显示锁定的图标，否则显示解锁的图标
     */
    public void setLocked(boolean isLocked) {
        // Only the top compound drawable changes; both selectors keep the item's pressed-state
        // behaviour.
        if (isLocked) {
            lockView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ppt_lock_selector, 0, 0);
        } else {
            lockView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ppt_unlock_selector, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Items map to indices: 0 responder, 1 selection, 2 flag ranking, 3 alarm, 4 lock; the
        // listener is optional.
        switch (v.getId()) {
            case R.id.tv_responder:
                if (listener != null) {
                    listener.onToolSelected(0);
                }
                break;
            case R.id.tv_selection:
                if (listener != null) {
                    listener.onToolSelected(1);
                }
                break;
            case R.id.tv_flag_ranking:
                if (listener != null) {
                    listener.onToolSelected(2);
                }
                break;
            case R.id.tv_alarm:
                if (listener != null) {
                    listener.onToolSelected(3);
                }
                break;
            case R.id.tv_lock:
                if (listener != null) {
                    listener.onToolSelected(4);
                }
            default:
                break;
        }
        // Runs after every click, including ids not listed above, so the popup always closes after
        // a tap.
        dismissPopup();
    }


    public void showDropDown(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorWidth = anchorView.getMeasuredWidth();
        int popupWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_149);
        // 上距离获取头顶的高度
        int popupHeight = location[1] - context.getResources().getDimensionPixelSize(R.dimen.dp_80);
        popupWindow.setWidth(popupWidth);
        popupWindow.setHeight(popupHeight);
        // Centres the popup on the anchor; a 100 px anchor and a 300 px popup give -100.
        int xOffset = (anchorWidth - popupWidth) / 2;

        int yOffset = context.getResources().getDimensionPixelOffset(R.dimen.dp_10);
        // Above API 23 the gap is negated, so the same distance moves the popup up instead of
        // down.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            yOffset = -yOffset;
        }
        PopupWindowCompat.showAsDropDown(popupWindow, anchorView, xOffset, yOffset, Gravity.START);
    }

    public void release() {
        // The window closes first and then the listener is dropped, so later clicks on a reused
        // instance report nothing.
        dismissPopup();
        if (listener != null)
            listener = null;
    }


    /**
     * 底部工具的选择监听
     */
    public interface OnToolSelectedListener {
        /**
         * @param which 被点击工具的序号
         */
        void onToolSelected(int which);
    }
}
