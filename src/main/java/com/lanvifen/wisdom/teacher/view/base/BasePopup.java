/*
 * Builds the PopupWindow lazily: setters record options in fields and also push them into the
 * window once it exists, so they work both before and after apply(). Both show methods first check
 * that the anchor is attached and that an Activity context is not finishing. They then show the
 * window and lay a black overlay over the activity's root view. The popup registers itself as the
 * window's dismiss listener, so any dismissal, including a touch outside, removes that overlay
 * again.
 */
package com.lanvifen.wisdom.teacher.view.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow built from a layout. Subclasses set the layout and options in initAttributes and
 * find their views in initViews; both run once, in apply() (called by the show methods if the
 * subclass has not called it). Setters may be called before or after apply().
 */
public abstract class BasePopup<T extends BasePopup> implements PopupWindow.OnDismissListener {

    /** Vertical placement for showAtAnchorView. */
    public static final int CENTER = 0;
    /**
     * Vertical and horizontal constants share values (ABOVE and LEFT are both 1), so each is read
     * only by its own switch in showAtAnchorView.
     */
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;
    /** Horizontal placement for showAtAnchorView (CENTER as above). */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;

    /**
     * This is null until apply() runs, and every setter checks it before touching the window.
     */
    private PopupWindow popupWindow;
    private Context context;
    private View contentView;
    private int layoutId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * No setter changes this, so height stays WRAP_CONTENT and getHeight() always uses the
     * measured height.
     */
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    private float dimValue;
    /**
     * This is non-null exactly while the dim overlay is attached; dimBackground checks it so the
     * overlay is never added twice or removed when absent.
     */
    private ColorDrawable dimDrawable;

    protected abstract void initAttributes();

    protected abstract void initViews(View view, T popup);

    /**
     * The cast holds only if each subclass passes itself as T, which the chained setters rely on.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setContext(Context context) {
        this.context = context;
        return self();
    }

    /**
     * Clearing contentView makes apply() inflate the new layout, but only if the window has not
     * been built yet.
     */
    public T setContentView(int layoutId) {
        this.layoutId = layoutId;
        contentView = null;
        return self();
    }

    public T setContentView(Context context, int layoutId) {
        this.context = context;
        return setContentView(layoutId);
    }

    public T setWidth(int width) {
        this.width = width;
        if (popupWindow != null) {
            popupWindow.setWidth(width);
        }
        return self();
    }

    public T setFocusable(boolean focusable) {
        this.focusable = focusable;
        if (popupWindow != null) {
            popupWindow.setFocusable(focusable);
        }
        return self();
    }

    public T setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        if (popupWindow != null) {
            popupWindow.setOutsideTouchable(touchable);
        }
        return self();
    }

    /**
     * Whether the popup takes focus and closes on a touch outside it.
     */
    public T setFocusAndOutsideEnable(boolean enable) {
        setFocusable(enable);
        return setOutsideTouchable(enable);
    }

    /**
     * Dims the activity behind the popup while it shows: 0 none, 1 black.
     */
    public T setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return self();
    }

    /**
     * initAttributes runs before inflation so a subclass can set the context and layout there, and
     * context must be non-null by then. initViews runs last, once the window exists. Later calls
     * return at once.
     */
    public T apply() {
        if (popupWindow == null) {
            initAttributes();
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(layoutId, null);
            }
            popupWindow = new PopupWindow(contentView, width, height);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setFocusable(focusable);
            popupWindow.setOutsideTouchable(outsideTouchable);
            popupWindow.setOnDismissListener(this);
            initViews(contentView, self());
        }
        return self();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return contentView == null ? null : (V) contentView.findViewById(id);
    }

    /**
     * Measures the content at its natural size, for placing the popup before it shows.
     */
    public void measureContent() {
        apply();
        // A positive width is measured exactly. WRAP_CONTENT and MATCH_PARENT are both negative,
        // so they are measured unconstrained, and getWidth() then reports the natural width.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * The set width, or the content's measured width when the popup wraps its content.
     */
    public int getWidth() {
        // This returns 0 before apply() has inflated the content.
        return width > 0 ? width : contentView == null ? 0 : contentView.getMeasuredWidth();
    }

    private int getHeight() {
        // This relies on measureContent having run; showAtAnchorView calls it first.
        return height > 0 ? height : contentView.getMeasuredHeight();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        apply();
        // If the anchor is detached or the activity is finishing, nothing is shown and no dim is
        // applied.
        if (!canShow(parent)) {
            return;
        }
        popupWindow.showAtLocation(parent, gravity, x, y);
        dimBackground(true);
    }

    /**
     * Places the popup beside the anchor (vertGravity: CENTER, ABOVE, BELOW, ALIGN_TOP,
     * ALIGN_BOTTOM; horizGravity: CENTER, LEFT, RIGHT, ALIGN_LEFT, ALIGN_RIGHT), moved by x and y.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        // Example for CENTER and CENTER: an anchor of 100×40 and a popup of 60×80 give yOffset
        // -(40+80)/2 = -60, so the popup's top sits 20 px above the anchor's top and the two
        // centres line up. xOffset is (100-60)/2 = 20.
        measureContent();
        if (!canShow(anchor)) {
            return;
        }
        int popupWidth = getWidth();
        int popupHeight = getHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        // showAsDropDown puts the popup's top left at the anchor's bottom left.
        int yOffset;
        switch (vertGravity) {
            case ABOVE:
                yOffset = -anchorHeight - popupHeight;
                break;
            case BELOW:
                yOffset = 0;
                break;
            case ALIGN_TOP:
                yOffset = -anchorHeight;
                break;
            case ALIGN_BOTTOM:
                yOffset = -popupHeight;
                break;
            default:
                yOffset = -(anchorHeight + popupHeight) / 2;
                break;
        }
        int xOffset;
        switch (horizGravity) {
            case LEFT:
                xOffset = -popupWidth;
                break;
            case RIGHT:
                xOffset = anchorWidth;
                break;
            case ALIGN_LEFT:
                xOffset = 0;
                break;
            case ALIGN_RIGHT:
                xOffset = anchorWidth - popupWidth;
                break;
            default:
                xOffset = (anchorWidth - popupWidth) / 2;
                break;
        }
        // The caller's x and y are added after the gravity offsets.
        popupWindow.showAsDropDown(anchor, xOffset + x, yOffset + y);
        dimBackground(true);
    }

    public void dismiss() {
        // Dismissing the window triggers onDismiss, which removes the dim.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissPopup() {
        dismiss();
    }

    @Override
    public void onDismiss() {
        // PopupWindow calls this for every dismissal, including an outside touch, so the overlay
        // never outlives the popup.
        dimBackground(false);
    }

    private boolean canShow(View anchor) {
        // An anchor not yet attached to a window has no token, and the finishing check keeps the
        // popup off a page that is closing.
        return anchor != null && anchor.getWindowToken() != null
                && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    private void dimBackground(boolean dim) {
        // Dimming applies only with an Activity context and a positive dimValue; otherwise both
        // adding and removing are skipped.
        if (!(context instanceof Activity) || dimValue <= 0) {
            return;
        }
        ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
        if (dim && dimDrawable == null) {
            dimDrawable = new ColorDrawable(Color.BLACK);
            // The bounds are the root's size at the moment of showing.
            dimDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
            // Example: a dimValue of 0.5 gives alpha round(127.5) = 128, and values above 1 are
            // capped at 255.
            dimDrawable.setAlpha(Math.round(255 * Math.min(1f, dimValue)));
            root.getOverlay().add(dimDrawable);
        } else if (!dim && dimDrawable != null) {
            root.getOverlay().remove(dimDrawable);
            dimDrawable = null;
        }
    }
}
