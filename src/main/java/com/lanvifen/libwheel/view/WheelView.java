/*
 * Keeps one float offset in px as the scroll position; every row is drawn relative to it, and the
 * row nearest the centre band follows from offset divided by row height. Drags change offset
 * directly. Flings and tap scrolls run an OverScroller stepped by the scrollStep runnable on each
 * animation frame. When any motion ends, settle scrolls to the nearest whole row and then fixes
 * currentItem and calls the listener. A cyclic wheel lets offset run without bounds and wraps row
 * numbers into adapter indices; a non-cyclic one clamps offset to the first and last row.
 */
package com.lanvifen.libwheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.lanvifen.libwheel.adapter.WheelAdapter;
import com.lanvifen.libwheel.listener.OnItemSelectedListener;

/**
 * A picker wheel. The adapter's rows are drawn one above the other around a centre band marked by
 * two divider lines; the row in the band is the current item. A drag or fling scrolls the rows,
 * then the wheel settles on the nearest row and reports it to the listener. A tap on a row above
 * or below the band scrolls to that row. A cyclic wheel repeats its rows endlessly.
 */
public class WheelView extends View {

    /**
     * Duration in ms of both the final settle scroll and a tap scroll.
     */
    private static final int SETTLE_DURATION = 200;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    private boolean centerLabel = true;
    private String label;
    private float lineSpacingMultiplier = 1.6f;
    /**
     * Row count used for the height of a wrap_content wheel.
     */
    private int itemsVisible = 7;

    /**
     * Adapter index, kept within 0..count-1 (0 with no rows) whenever setCurrentItem or settle
     * sets it.
     */
    private int currentItem;
    /** Scroll position in px: row i sits in the centre band when offset is i * itemHeight. */
    private float offset;
    /** A fling, a tap scroll or the final settle is running. */
    private boolean moving;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset moves the scroller to the current frame time; the runnable
            // reposts itself every frame until the scroller ends.
            if (scroller.computeScrollOffset()) {
                offset = clampOffset(scroller.getCurrY());
                invalidate();
                postOnAnimation(this);
            } else if (moving) {
                moving = false;
                // After a fling or tap scroll the offset may sit between rows; settle then starts
                // a short scroll that runs this runnable again, or reports once aligned.
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(0xFF999999);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(0xFF333333);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintDivider.setColor(0xFFE7E7E7);
        // At least 1px, which is 1dp on screens with a density of 1 or more.
        paintDivider.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running motion, so the finger grabs the wheel where it is.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                moving = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old y minus the new y, so dragging up raises offset and brings
                // later rows into the band.
                offset = clampOffset(offset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int count = getItemsCount();
                int min = cyclic ? Integer.MIN_VALUE / 4 : 0;
                // A cyclic wheel gets bounds a quarter of the int range away; a non-cyclic one
                // stops at the first and last row, e.g. 10 rows of 51px give 0..459.
                int max = cyclic ? Integer.MAX_VALUE / 4 : (count - 1) * itemHeight();
                // Velocity is negated because a downward fling must lower offset; only y is flung.
                scroller.fling(0, Math.round(offset), 0, Math.round(-velocityY), 0, 0, min, max);
                startMoving();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Rows between the tap and the centre, e.g. a tap 110px below centre with 51px
                // rows gives round(2.16) = 2; a tap inside the band gives 0 and is left to
                // onTouchEvent.
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight());
                if (rows != 0) {
                    int start = Math.round(offset);
                    // Non-cyclic targets are clamped to the end rows; the settle after this scroll
                    // reports the row.
                    int target = Math.round(clampOffset((currentRow() + rows) * itemHeight()));
                    scroller.startScroll(0, start, 0, target - start, SETTLE_DURATION);
                    startMoving();
                }
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Applies the current item again, so it is clamped to the new row count and the offset
        // matches it.
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setCurrentItem(int item) {
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
        moving = false;
        int count = getItemsCount();
        // Clamped, e.g. 12 on a 10-row wheel becomes 9; with no rows it is 0.
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(item, count - 1));
        // Jumps without animation and without calling the listener.
        offset = currentItem * itemHeight();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * True draws the label once beside the centre row; false appends it to every row.
     */
    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void setTextSizePx(int size) {
        paintOuter.setTextSize(size);
        paintCenter.setTextSize(size);
        // Row height follows text size, so the offset is recomputed to keep the current item in
        // the band.
        sizeChanged();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        sizeChanged();
    }

    public void setDividerColor(int color) {
        paintDivider.setColor(color);
        invalidate();
    }

    public void setTextColorCenter(int color) {
        paintCenter.setColor(color);
        invalidate();
    }

    public void setTextColorCenter(int color, Typeface typeface) {
        paintCenter.setTypeface(typeface);
        setTextColorCenter(color);
    }

    public void setTextColorOut(int color) {
        paintOuter.setColor(color);
        invalidate();
    }

    /**
     * The number of rows a wrap_content wheel is tall.
     */
    public void setItemVisible(int count) {
        // At least one row.
        itemsVisible = Math.max(1, count);
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel does not take the touch, so it goes to the parent.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector has already handled this event, so a fling or tap scroll has set moving and
        // scrollStep will settle; a plain drag or a tap inside the band settles here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !moving) {
            settle();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the posted frame step so it does not run after the view leaves the window.
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least two text sizes wide; the widest row text wins, and one text size is added as
        // margin.
        float textWidth = paintCenter.getTextSize() * 2;
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, paintCenter.measureText(itemText(i)));
        }
        int width = Math.round(textWidth + paintCenter.getTextSize()) + getPaddingLeft() + getPaddingRight();
        // E.g. 16sp at density 2 is 32px, times 1.6 rounds to 51px rows, times 7 rows gives 357px
        // plus padding.
        int height = itemHeight() * itemsVisible + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The dividers mark the band edges and are drawn even when there are no rows.
        canvas.drawLine(0, centerY - height / 2f, getWidth(), centerY - height / 2f, paintDivider);
        canvas.drawLine(0, centerY + height / 2f, getWidth(), centerY + height / 2f, paintDivider);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int centerRow = currentRow();
        // Rows drawn on each side of the centre: half the height in rows plus one for rows partly
        // in view, e.g. centre 178.5 with 51px rows gives ceil(3.5) + 1 = 5.
        int half = (int) Math.ceil(centerY / height) + 1;
        for (int row = centerRow - half; row <= centerRow + half; row++) {
            // Without cycling, rows beyond the ends stay blank.
            if (!cyclic && (row < 0 || row >= count)) {
                continue;
            }
            // E.g. row 3 at offset 150 with 51px rows and centre 178.5 sits at 178.5 + 153 - 150 =
            // 181.5, inside the band.
            float rowCenter = centerY + row * height - offset;
            // Only a row whose centre lies within half a row of the view's centre uses the centre
            // paint.
            Paint paint = Math.abs(rowCenter - centerY) < height / 2f ? paintCenter : paintOuter;
            // indexOf wraps row numbers on a cyclic wheel, so row -1 of 10 shows item 9.
            String text = itemText(indexOf(row));
            if (label != null && !centerLabel) {
                text += label;
            }
            canvas.drawText(text, centerX, baseline(paint, rowCenter), paint);
        }
        if (label != null && centerLabel) {
            // Both texts are centre-aligned, so the label's centre goes half the row text plus
            // half the label to the right, with a quarter text size as gap.
            float x = centerX + paintCenter.measureText(itemText(indexOf(centerRow))) / 2
                    + paintCenter.measureText(label) / 2 + paintCenter.getTextSize() / 4;
            canvas.drawText(label, x, baseline(paintCenter, centerY), paintCenter);
        }
    }

    private static float baseline(Paint paint, float centerY) {
        // Moves from a row's centre to the text baseline so the glyphs sit vertically centred;
        // ascent is negative.
        return centerY - (paint.descent() + paint.ascent()) / 2;
    }

    /**
     * Removes any posted step first so only one frame loop runs.
     */
    private void startMoving() {
        moving = true;
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    /**
     * Scrolls to the nearest row, or, once on it, makes it the current item and reports it.
     */
    private void settle() {
        int height = itemHeight();
        int start = Math.round(offset);
        // E.g. offset 130 with 51px rows gives row floor(2.55 + 0.5) = 3 and target 153, so a 23px
        // scroll runs before anything is reported.
        int target = currentRow() * height;
        if (start != target) {
            scroller.startScroll(0, start, 0, target - start, SETTLE_DURATION);
            startMoving();
            return;
        }
        currentItem = indexOf(currentRow());
        // On a cyclic wheel the offset is put back into 0..(count-1) rows, so it does not grow
        // across settles.
        offset = currentItem * height;
        invalidate();
        // Called on every settle, even when the item did not change.
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(currentItem);
        }
    }

    private void sizeChanged() {
        offset = currentItem * itemHeight();
        requestLayout();
        invalidate();
    }

    private int itemHeight() {
        // At least 1px, so currentRow and the tap handler never divide by zero.
        return Math.max(1, Math.round(paintCenter.getTextSize() * lineSpacingMultiplier));
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The row nearest the centre band (not wrapped for a cyclic wheel). */
    private int currentRow() {
        // Rounds half up: offset 25.5 with 51px rows is row 1; on a cyclic wheel negative offsets
        // give negative rows.
        return (int) Math.floor(offset / itemHeight() + 0.5f);
    }

    private int indexOf(int row) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // The second modulo brings negatives into range, e.g. row -12 of 10: -12 % 10 = -2, plus
        // 10 is 8.
        return cyclic ? ((row % count) + count) % count : Math.max(0, Math.min(row, count - 1));
    }

    private float clampOffset(float value) {
        if (cyclic) {
            return value;
        }
        // With no rows the upper bound is negative and the result is always 0.
        return Math.max(0, Math.min(value, (getItemsCount() - 1) * itemHeight()));
    }

    private String itemText(int index) {
        String text = adapter == null ? null : adapter.getItem(index);
        // A null text from the adapter draws as an empty string.
        return text == null ? "" : text;
    }
}
