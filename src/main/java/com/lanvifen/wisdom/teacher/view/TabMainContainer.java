/*
 * A tab item that inflates a fixed layout into itself and fills its icon and label from XML
 * attributes. The selection state goes to the indicator, root, icon and label together, so their
 * state-dependent drawables and colours switch at the same time. A separate dot view can be shown
 * or hidden on its own.
 */
package com.lanvifen.wisdom.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;

public class TabMainContainer extends FrameLayout {

    private View rootView;
    private ImageView indicatorView;
    private ImageView iconView;
    private TextView labelView;
    private View dotView;

    private boolean selected;

    public TabMainContainer(@NonNull Context context) {
        this(context, null);
    }

    public TabMainContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabMainContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabMainContainer);
        // Uses a default icon when no icon attribute is given; the label may be null.
        int iconRes = typedArray.getResourceId(R.styleable.TabMainContainer_mainTabIcon, R.drawable.main_tab_online);
        String label = typedArray.getString(R.styleable.TabMainContainer_mainTabText);
        selected = typedArray.getBoolean(R.styleable.TabMainContainer_mainTabSelected, false);
        typedArray.recycle();

        // The layout is attached to this view, so the view returned is this container itself.
        rootView = View.inflate(context, R.layout.layout_main_tab, this);
        indicatorView = rootView.findViewById(R.id.iv_indicator);
        iconView = rootView.findViewById(R.id.iv_tab);
        labelView = rootView.findViewById(R.id.tv_tab);
        dotView = rootView.findViewById(R.id.tab_dot);

        iconView.setImageResource(iconRes);
        labelView.setText(label);
        // Applies the selected state read from XML as soon as the views are bound.
        setTabSelected(selected);

        setClickable(true);
        setFocusable(true);
    }

    public void setTabSelected(boolean selected) {
        // INVISIBLE rather than GONE keeps the indicator's space, so the tab does not shift when
        // the selection changes.
        indicatorView.setVisibility(selected ? VISIBLE : INVISIBLE);
        rootView.setSelected(selected);
        iconView.setSelected(selected);
        labelView.setSelected(selected);
    }

    public void setDotVisible(boolean visible) {
        dotView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
