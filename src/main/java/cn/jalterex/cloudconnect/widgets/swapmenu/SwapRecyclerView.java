/*
 * Routes the touch gestures of a pull-to-refresh list to its swipe-menu rows.
 * onInterceptTouchEvent records the down point and the row under it, closes an open menu when the
 * touch lands anywhere else, and claims the gesture once a move is mostly horizontal and passes
 * the touch slop. onTouchEvent then feeds the rest of that gesture to the row. touchView, openView
 * and the swiping and closing flags are shared between the two methods and are set on ACTION_DOWN;
 * gestures that are not claimed go to the parent for scrolling and refresh.
 */
package cn.jalterex.cloudconnect.widgets.swapmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;

/**
 * PullToRefreshRecycleView whose SwipeMenuLayout rows open their menu on a left swipe. A menu
 * reports the row's position in this view, where the refresh header is position 0. Touching
 * another row while a menu is open only closes that menu.
 */
public class SwapRecyclerView extends PullToRefreshRecycleView {

    /**
     * Distance in pixels a finger must travel sideways before a drag counts as a swipe, scaled to
     * the display by ViewConfiguration.
     */
    private final int touchSlop;
    /**
     * Row under the down point of the current gesture, or null when that child is not a
     * SwipeMenuLayout, such as the refresh header.
     */
    private SwipeMenuLayout touchView;
    /**
     * Row of the last finished swipe. It may have closed itself on release, so the down handler
     * also checks isOpen().
     */
    private SwipeMenuLayout openView;
    private float downX;
    private float downY;
    /**
     * True once a horizontal move has claimed the gesture for touchView.
     */
    private boolean swiping;
    /**
     * True when the gesture was claimed only to close a menu; onTouchEvent swallows that gesture
     * until it ends.
     */
    private boolean closing;

    public SwapRecyclerView(Context context) {
        this(context, null);
    }

    public SwapRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                closing = false;
                View child = findChildViewUnder(ev.getX(), ev.getY());
                touchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // The visible menu starts at getWidth() - getScrollX(). With width 1080 and scroll
                // 180, a touch on the same row below x 900 closes the menu, while a touch on the
                // buttons passes through to them.
                if (openView != null && openView.isOpen()
                        && (openView != touchView || ev.getX() < openView.getWidth() - openView.getScrollX())) {
                    openView.smoothCloseMenu();
                    openView = null;
                    closing = true;
                    // Returning true takes the whole gesture, so neither the row nor the list
                    // reacts to this touch.
                    return true;
                }
                if (touchView != null) {
                    // The position is set again on every down, so a later button tap reports the
                    // row's current adapter position even after rows are recycled.
                    touchView.getmMenuView().setPosition(getChildAdapterPosition(touchView));
                    // Passing the down lets the row store its start point and stop any running
                    // animation before moves arrive.
                    touchView.onSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A move becomes a swipe only when it is wider than the slop and more horizontal
                // than vertical. With dx 30 and dy 40 the gesture stays with the list for vertical
                // scrolling.
                if (touchView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event of a closing gesture is consumed; the flag clears on up or cancel so the
        // next gesture is handled normally.
        if (closing) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                closing = false;
            }
            return true;
        }
        if (swiping && touchView != null) {
            touchView.onSwipe(ev);
            int action = ev.getActionMasked();
            // On release the row chooses open or close by itself. Remembering it here lets the
            // next down close it.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
                openView = touchView;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Closes the menu of the row at this position (the refresh header counts as 0). */
    public void smoothCloseMenu(int position) {
        // Returns null when no view is laid out at that position, and then nothing happens.
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView instanceof SwipeMenuLayout) {
            SwipeMenuLayout layout = (SwipeMenuLayout) holder.itemView;
            if (layout.isOpen()) {
                layout.smoothCloseMenu();
            }
        }
    }
}
