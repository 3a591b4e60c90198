/*
 * Tap-to-close tips popup with a fixed width, placed against an anchor at fixed offsets taken from
 * dimensions.
 */
package com.lanvifen.wisdom.teacher.view.popup;

import android.content.Context;
import android.view.View;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.view.base.BasePopup;

public class LanTipsPopup extends BasePopup<LanTipsPopup> {

    private Context context;

    public LanTipsPopup(Context context) {
        this.context = context;
    }

    @Override
    protected void initAttributes() {
        setContentView(context, R.layout.popup_lan_tips);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.dp_328));
    }

    @Override
    protected void initViews(View view, LanTipsPopup popup) {
        // A tap anywhere on the content closes the tips.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 展示固定位置的popup
     */
    public void showAtFixedOffset(View anchorView) {
        // The offsets are negated dimension sizes, moving the popup left by dp_35 and up by dp_2
        // from where the anchor gravities would put it.
        int xOffset = -context.getResources().getDimensionPixelSize(R.dimen.dp_35);
        int yOffset = -context.getResources().getDimensionPixelSize(R.dimen.dp_2);
        showAtAnchorView(anchorView, 0, 2, xOffset, yOffset);
    }
}
