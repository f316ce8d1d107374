/*
 * Lays out a list row: the first main-type child fills the padded box, and menu children sit side
 * by side past its right edge. Opening the row scrolls the group's content by scrollX, clamped
 * between 0 and the menus' total width, either directly or animated by a Scroller that
 * computeScroll advances frame by frame. The row keeps no open flag; isOpen reads scrollX.
 * OnSwipeItemTouchListener is attached to a RecyclerView and decides per gesture whether to take
 * the touch. It remembers the row being dragged and the row it left open, feeds drags to
 * scrollMenu, and on release calls open or close.
 */
package com.aldaza.teacheredition.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;

/**
 * List row whose "main" child fills the row and whose "menu" children sit beyond its right edge;
 * dragging left (driven by OnSwipeItemTouchListener) slides the menu into view.
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * Values of the layout_itemType attribute; a child without it counts as main.
     */
    private static final int ITEM_TYPE_MAIN = 0;
    private static final int ITEM_TYPE_MENU = 1;

    /**
     * Milliseconds for each open or close animation.
     */
    private static final int ANIMATION_DURATION = 250;

    private final Scroller scroller;
    /**
     * Read directly by the listener; when false, drags on this row are ignored.
     */
    private boolean enableFling = true;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    /**
     * Turns swiping on or off; turning it off closes an open menu at once.
     */
    public void setEnableFling(boolean enableFling) {
        this.enableFling = enableFling;
        if (!enableFling) {
            closeImmediately();
        }
    }

    /**
     * Sums the measured widths of visible menu children, so it is valid only after measuring; for
     * example, menus of 80 and 120 give 200, the largest scrollX.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && ((LayoutParams) child.getLayoutParams()).itemType == ITEM_TYPE_MENU) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    /**
     * Any nonzero scroll counts as open, including a partial drag or a running animation.
     */
    private boolean isOpen() {
        return getScrollX() != 0;
    }

    private void scrollMenu(int dx) {
        // Clamps the new position; for example, with a menu width of 200 and scrollX 180, dx 50
        // gives 200, and a scroll below 0 stops at 0.
        int x = Math.max(0, Math.min(getMenuWidth(), getScrollX() + dx));
        scrollTo(x, 0);
    }

    private void smoothScrollTo(int x) {
        // startScroll only records the animation; the invalidation makes the next draw call
        // computeScroll, which moves the content.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, ANIMATION_DURATION);
        postInvalidateOnAnimation();
    }

    private void open() {
        smoothScrollTo(getMenuWidth());
    }

    private void close() {
        smoothScrollTo(0);
    }

    private void closeImmediately() {
        // The running animation is stopped first, otherwise computeScroll would keep moving the
        // row after the jump to 0.
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Repeats each frame until computeScrollOffset reports the animation done.
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A row detached while open is closed, so it comes back closed when reattached.
        closeImmediately();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).itemType == ITEM_TYPE_MAIN) {
                main = child;
                break;
            }
        }
        if (main == null) {
            // Measuring fails without a main child, because the row's size comes from it.
            throw new IllegalStateException("SwipeItemLayout needs a child with layout_itemType main");
        }

        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        // The row is the main child's size plus padding, resolved against the parent's limits.
        int width = resolveSize(main.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(main.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        // Main is measured again at exactly the content box, so it fills the row even if it asked
        // for less.
        main.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != main && child.getVisibility() != GONE) {
                // Each other child takes its own layout width, capped at the content width, and
                // exactly the content height.
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), 0,
                        child.getLayoutParams().width),
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int left = getPaddingLeft();
        // The first menu starts at the right padding edge, just outside the visible content, and
        // each next menu follows the previous one.
        int menuLeft = getWidth() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (((LayoutParams) child.getLayoutParams()).itemType == ITEM_TYPE_MAIN) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                child.layout(menuLeft, top, menuLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                menuLeft += child.getMeasuredWidth();
            }
        }
        // If the menus became narrower or were hidden, the scroll is pulled back so no blank strip
        // shows past them.
        if (getScrollX() > getMenuWidth()) {
            scrollTo(getMenuWidth(), 0);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // A child whose params fail this check is converted by generateLayoutParams(p), which
        // leaves itemType as main.
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public int itemType = ITEM_TYPE_MAIN;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.SwipeItemLayout_Layout);
            // An absent attribute falls back to main.
            itemType = array.getInt(R.styleable.SwipeItemLayout_Layout_layout_itemType, ITEM_TYPE_MAIN);
            array.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Drives the swipe rows of a RecyclerView: a horizontal drag on a row slides its menu, a fast
     * or far enough drag leaves it open, and touching anywhere but an open row's menu closes it.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int touchSlop;
        private final int minFlingVelocity;
        /**
         * The SwipeItemLayout under the finger at down, or null if the touched row is another
         * view.
         */
        private SwipeItemLayout touchedItem;
        /**
         * The row this listener last settled open; a down outside its menu closes it.
         */
        private SwipeItemLayout openItem;
        private VelocityTracker velocityTracker;
        private float downX;
        private float downY;
        private float lastX;
        private boolean dragging;
        /**
         * Set when a gesture has been used to close a row or has turned vertical; the rest of that
         * gesture is left to the list.
         */
        private boolean ignoreGesture;

        public OnSwipeItemTouchListener(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = lastX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    ignoreGesture = false;
                    // findChildViewUnder returns a direct child of the list, so only rows whose
                    // root is a SwipeItemLayout can swipe.
                    View child = rv.findChildViewUnder(downX, downY);
                    touchedItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    if (openItem != null && openItem.isOpen()) {
                        // The finger is on the menu when its x inside the row lies past width
                        // minus scrollX; for example, with width 1080 and scrollX 200, x beyond
                        // 880 hits the menu.
                        boolean onMenu = touchedItem == openItem
                                && downX - openItem.getLeft() > openItem.getWidth() - openItem.getScrollX();
                        if (!onMenu) {
                            // The tap only closes the open row; it does not reach the list.
                            openItem.close();
                            openItem = null;
                            ignoreGesture = true;
                            // Intercepting at down sends the rest of the gesture to onTouchEvent,
                            // which returns at once because ignoreGesture is set.
                            return true;
                        }
                    }
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(e);
                    // Not intercepting at down lets the row still receive clicks.
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(e);
                    }
                    if (ignoreGesture || touchedItem == null || !touchedItem.enableFling) {
                        return false;
                    }
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    // Movement beyond the slop that is mostly vertical belongs to the list's
                    // scrolling.
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        ignoreGesture = true;
                        return false;
                    }
                    if (Math.abs(dx) > touchSlop) {
                        dragging = true;
                        // Dragging starts from where the slop was crossed, so the row does not
                        // jump by the slop distance.
                        lastX = e.getX();
                        // Keeps the RecyclerView's ancestors from taking over the horizontal drag.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return false;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Intercepting the up of an ignored gesture makes the children get a cancel,
                    // so the tap that closed a row fires no click.
                    return ignoreGesture;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // Only drags claimed in onInterceptTouchEvent are handled here.
            if (ignoreGesture || !dragging || touchedItem == null) {
                return;
            }
            if (velocityTracker != null) {
                velocityTracker.addMovement(e);
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left gives a positive step that raises scrollX and opens
                    // the menu; for example, lastX 300 and x 290 give +10.
                    touchedItem.scrollMenu((int) (lastX - e.getX()));
                    lastX = e.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float velocityX = 0;
                    if (velocityTracker != null) {
                        // Velocity in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        velocityX = velocityTracker.getXVelocity();
                    }
                    boolean open;
                    // A fast release opens when flung left (negative velocity) and closes when
                    // flung right. A slower one opens if more than half the menu shows; for
                    // example, with a menu of 200, scrollX 120 opens.
                    if (Math.abs(velocityX) > minFlingVelocity) {
                        open = velocityX < 0;
                    } else {
                        open = touchedItem.getScrollX() > touchedItem.getMenuWidth() / 2;
                    }
                    if (open) {
                        touchedItem.open();
                        // Remembered so the next down elsewhere closes this row.
                        openItem = touchedItem;
                    } else {
                        touchedItem.close();
                    }
                    dragging = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
