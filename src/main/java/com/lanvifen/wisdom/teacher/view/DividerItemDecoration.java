/*
 * Draws a divider drawable between the items of a `RecyclerView`. `getItemOffsets` reserves the
 * drawable's intrinsic height below each item, or its intrinsic width to the right, and `onDraw`
 * paints the drawable into that reserved gap. In vertical mode the divider spans the list's padded
 * width minus `dividerInset` at each end. In horizontal mode it spans the padded height with no
 * inset.
 */
package com.lanvifen.wisdom.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only the vertical layout uses this inset; `drawHorizontal` ignores it.
     */
    public  int dividerInset;

    private Drawable divider;

    /**
     * Holds either `RecyclerView.HORIZONTAL` or `RecyclerView.VERTICAL`, as checked in
     * `setOrientation`.
     */
    private int orientation;

    /**
     *
     * @param orientation 分割线的方向
     * @param resId 分割线的颜色使用图片
     * @param insetResId 竖直列表中分割线两端的缩进使用dimen
     */
    public DividerItemDecoration(Context context,int orientation,int resId,int insetResId) {
        divider = ContextCompat.getDrawable(context,resId);
        dividerInset = context.getResources().getDimensionPixelSize(insetResId);
        setOrientation(orientation);
    }

    /**
     * 绘制分割线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // The divider covers the list's height between top and bottom padding.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight()-parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        // Only children currently attached to the list get a divider.
        for (int i = 0; i <childCount ; i++) {
            View childAt = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            // The divider starts after the child's right margin. For a child ending at 300 with a
            // 10 px margin and an 8 px wide drawable, it spans 310 to 318.
            int left = childAt.getRight()+lp.rightMargin;
            int right = left+divider.getIntrinsicWidth();
            divider.setBounds(left,top,right,bottom);
            divider.draw(c);
        }
    }

    private void drawVertical(Canvas c,RecyclerView parent){
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            // Both ends are inset by dividerInset. With a width of 1080, no padding and 30 px, the
            // divider spans 30..1050.
            divider.setBounds(left+dividerInset, top, right-dividerInset, bottom);
            divider.draw(c);
        }
    }

    private void setOrientation(int orientation){
        // Any other value fails construction with `IllegalArgumentException`.
        if (orientation!=RecyclerView.HORIZONTAL&&orientation!=RecyclerView.VERTICAL){
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * 每条item的尺寸
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(orientation == RecyclerView.VERTICAL){
            // Every item gets the gap, including the last one, so a divider also appears after the
            // final item.
            outRect.set(0,0,0,divider.getIntrinsicHeight());
        }else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == RecyclerView.VERTICAL){
            drawVertical(c,parent);
        }else{
            drawHorizontal(c,parent);
        }
    }
}
